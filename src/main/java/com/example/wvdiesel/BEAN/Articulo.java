package com.example.wvdiesel.BEAN;

import java.util.ArrayList;

/**
 * Plain data holder for one catalog article: its id, its descripcion and the listaMateriales that
 * can be quoted for it.
 */
public class Articulo {
    int id;
    String descripcion;
    ArrayList<Materiales> listaMateriales;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ArrayList<Materiales> getListaMateriales() {
        return listaMateriales;
    }

    public void setListaMateriales(ArrayList<Materiales> listaMateriales) {
        this.listaMateriales = listaMateriales;
    }
}
