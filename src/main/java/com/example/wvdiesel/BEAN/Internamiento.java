/*
 * Mutable holder with no logic: each setter stores its value unchanged and each getter returns it.
 * Of its seventeen fields only local has a setter without a getter; the rest have both. The
 * setters accept null. A null replaces the empty default, so that default holds only until a
 * setter is given null.
 */
package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for one internamiento (a component taken in at the workshop): its id and
 * correlativo, the component's descriptions and data, what it came with, its faults, the client,
 * plate, local, date and the ruta of its PDF. The texts start empty, so they can be trimmed before
 * they are all filled.
 */
public class Internamiento {
    /**
     * 0 until setId is called; nothing here tells an unset id from an id of 0.
     */
    int id;
    /**
     * An int here, while InformeData keeps its correlativo as a String.
     */
    int correlativo;
    String descripcion = "";
    /**
     * A second description field beside descripcion; each is set and read on its own, with no link
     * between them.
     */
    String descripcionEspecial = "";
    String modelo = "";
    String inyector = "";
    String numero = "";
    String regulador = "";
    String otros = "";
    String trajo = "";
    String fallas = "";
    String faltantes = "";
    String cliente = "";
    String placa = "";
    /**
     * Has a setter but no getter, so code outside the BEAN package can write it but cannot read it
     * back through this class.
     */
    String local = "";
    String fecha = "";
    /**
     * Held as given; nothing here checks that the path exists.
     */
    String ruta = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCorrelativo() {
        return correlativo;
    }

    public void setCorrelativo(int correlativo) {
        this.correlativo = correlativo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcionEspecial() {
        return descripcionEspecial;
    }

    public void setDescripcionEspecial(String descripcionEspecial) {
        this.descripcionEspecial = descripcionEspecial;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getInyector() {
        return inyector;
    }

    public void setInyector(String inyector) {
        this.inyector = inyector;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getRegulador() {
        return regulador;
    }

    public void setRegulador(String regulador) {
        this.regulador = regulador;
    }

    public String getOtros() {
        return otros;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }

    public String getTrajo() {
        return trajo;
    }

    public void setTrajo(String trajo) {
        this.trajo = trajo;
    }

    public String getFallas() {
        return fallas;
    }

    public void setFallas(String fallas) {
        this.fallas = fallas;
    }

    public String getFaltantes() {
        return faltantes;
    }

    public void setFaltantes(String faltantes) {
        this.faltantes = faltantes;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }
}
