/*
 * Mutable holder with no logic: setters store each value unchanged and getters return it. The id
 * has a setter but no getter, so only code in the BEAN package can read it, through the
 * package-private field. Every other field has both a getter and a setter.
 */
package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for the vehicle a component comes from: its id, placa, marca, modelo, aplicacion,
 * kilometres or hours (kmhora), lugar, altitude (msnm), motor and anio. The texts start empty.
 */
public class Vehiculo {
    /**
     * Reads 0 until setId is called.
     */
    int id;
    String placa = "";
    String marca = "";
    String modelo = "";
    String aplicacion = "";
    /**
     * Text rather than a number, so kilometres, hours and any units are kept exactly as typed;
     * nothing here parses them.
     */
    String kmhora = "";
    String lugar = "";
    /**
     * Also text, kept as given without parsing or a range check.
     */
    String msnm = "";
    String motor = "";
    String anio = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getAplicacion() {
        return aplicacion;
    }

    public void setAplicacion(String aplicacion) {
        this.aplicacion = aplicacion;
    }

    public String getKmhora() {
        return kmhora;
    }

    public void setKmhora(String kmhora) {
        this.kmhora = kmhora;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getMsnm() {
        return msnm;
    }

    public void setMsnm(String msnm) {
        this.msnm = msnm;
    }

    public String getMotor() {
        return motor;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }
}
