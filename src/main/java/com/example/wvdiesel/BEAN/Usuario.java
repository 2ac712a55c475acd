package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for the user the app works as: its id, its usuario name and its contra
 * (password), sent with every request.
 */
public class Usuario {
    int id;
    String usuario;
    String contra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getContra() {
        return contra;
    }

    public void setContra(String contra) {
        this.contra = contra;
    }
}
