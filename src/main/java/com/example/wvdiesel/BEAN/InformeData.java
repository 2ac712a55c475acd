/*
 * Mutable holder with no logic: each setter stores its value unchanged and the few getters return
 * it. Eighteen of its twenty-four fields, such as idUser, modelo, fallas, status and tecnico, have
 * a setter but no getter. Code outside the BEAN package can write them but cannot read them back
 * through this class. Because the fields are package-private, classes in the same package can
 * still read them directly.
 */
package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for the internamiento a technical report is written for, as the server returns
 * it: its id, the user who took it in (idUser), the component and client data and its state.
 */
public class InformeData {
    int id;
    int idUser;
    String pc;
    String descripcion;
    String modelo;
    String inyector;
    String numero;
    String regulador;
    String otros;
    String faltantes;
    String trajo;
    String fallas;
    /**
     * Stored as given; nothing here joins it to a base address or checks it.
     */
    String ruta;
    String local;
    /**
     * Held as a String here, while Internamiento and CotizacionCabecera keep correlativo as an
     * int, so moving it between them needs a conversion.
     */
    String correlativo;
    /**
     * A String, so the date is kept in whatever format it arrives in, unparsed.
     */
    String fecha;
    String ruc;
    String placa;
    String vendedor;
    String seguimiento;
    String status;
    String tecnico;
    String observacion;
    String cliente;

    /**
     * Gives 0 when setId was never called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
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

    public void setRegulador(String regulador) {
        this.regulador = regulador;
    }

    public void setOtros(String otros) {
        this.otros = otros;
    }

    public void setFaltantes(String faltantes) {
        this.faltantes = faltantes;
    }

    public void setTrajo(String trajo) {
        this.trajo = trajo;
    }

    public void setFallas(String fallas) {
        this.fallas = fallas;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setCorrelativo(String correlativo) {
        this.correlativo = correlativo;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public void setSeguimiento(String seguimiento) {
        this.seguimiento = seguimiento;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTecnico(String tecnico) {
        this.tecnico = tecnico;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }
}
