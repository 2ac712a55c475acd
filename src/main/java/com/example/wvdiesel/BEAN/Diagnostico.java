package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for one diagnostic entry of a technical report: its apartado, its descripcion and
 * the absolute path of its photo (imagen).
 */
public class Diagnostico {
    String apartado;
    String descripcion;
    String imagen;

    public String getApartado() {
        return apartado;
    }

    public void setApartado(String apartado) {
        this.apartado = apartado;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
}
