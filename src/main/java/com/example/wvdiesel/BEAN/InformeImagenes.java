/*
 * Plain data holder for one image record: an int id, the int id of the internamiento it belongs
 * to, and a path string, each with an unchecked getter and setter.
 */
package com.example.wvdiesel.BEAN;

public class InformeImagenes {
    int id;
    int idInternamiento;
    String ruta;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdInternamiento() {
        return idInternamiento;
    }

    public void setIdInternamiento(int idInternamiento) {
        this.idInternamiento = idInternamiento;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }
}
