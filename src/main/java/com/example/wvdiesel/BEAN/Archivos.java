package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for one stored file found by a search: its nombre, its fecha and the ruta it is
 * opened from, relative to the server's base address.
 */
public class Archivos {
    String fecha;
    String nombre;
    String ruta;

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }
}
