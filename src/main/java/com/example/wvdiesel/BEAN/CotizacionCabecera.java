/*
 * Mutable holder with no logic of its own: each of its sixteen fields has a getter and a setter
 * that pass the value in and out unchanged, with no check for null, empty text or range. The
 * fields are package-private, so other classes in the BEAN package can read and write them without
 * going through these methods.
 */
package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for the header of a quotation: the internamiento's correlativo, the component
 * chosen (its name and its posicionComponente in the catalog) and the client and equipment texts.
 * The texts start as null, which tells that no header was confirmed yet.
 */
public class CotizacionCabecera {
    /**
     * An int, so it reads 0 before setCorrelativo is called, which looks the same as a correlativo
     * set to 0.
     */
    int correlativo;
    /**
     * Also 0 until set, so position 0 and no position chosen give the same value; the null texts,
     * not this field, show whether a header was set.
     */
    int posicionComponente;
    /**
     * Kept beside its position; nothing here checks that the name and the position agree.
     */
    String componente;
    String cliente;
    String atencion;
    String modelo;
    String motor;
    String modeloBomba;
    String marca;
    String aplicacion;
    String maquina;
    String bin;
    String inyector;
    String regulador;
    String numero;
    String anio;

    public int getCorrelativo() {
        return correlativo;
    }

    /**
     * Accepts any int, negative values included.
     */
    public void setCorrelativo(int correlativo) {
        this.correlativo = correlativo;
    }

    public int getPosicionComponente() {
        return posicionComponente;
    }

    /**
     * Takes any int; nothing checks it against the size of the catalog.
     */
    public void setPosicionComponente(int posicionComponente) {
        this.posicionComponente = posicionComponente;
    }

    public String getComponente() {
        return componente;
    }

    public void setComponente(String componente) {
        this.componente = componente;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getAtencion() {
        return atencion;
    }

    public void setAtencion(String atencion) {
        this.atencion = atencion;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getMotor() {
        return motor;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public String getModeloBomba() {
        return modeloBomba;
    }

    public void setModeloBomba(String modeloBomba) {
        this.modeloBomba = modeloBomba;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getAplicacion() {
        return aplicacion;
    }

    public void setAplicacion(String aplicacion) {
        this.aplicacion = aplicacion;
    }

    public String getMaquina() {
        return maquina;
    }

    public void setMaquina(String maquina) {
        this.maquina = maquina;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getInyector() {
        return inyector;
    }

    public void setInyector(String inyector) {
        this.inyector = inyector;
    }

    public String getRegulador() {
        return regulador;
    }

    public void setRegulador(String regulador) {
        this.regulador = regulador;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    /**
     * Kept as text, not a number, so it is stored exactly as given, without parsing.
     */
    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }
}
