package com.example.wvdiesel.BEAN;

/**
 * Plain data holder for one material: its id, the idPadre of the article it belongs to, its
 * descripcion, precio and stock. On a quotation line stock is the quantity quoted, disponible the
 * stock seen when the line was picked and codigo the code typed for it.
 */
public class Materiales {
    int id;
    int idPadre;
    String descripcion;
    int stock;
    double precio;
    int disponible;
    String codigo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdPadre() {
        return idPadre;
    }

    public void setIdPadre(int idPadre) {
        this.idPadre = idPadre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public int getDisponible() {
        return disponible;
    }

    public void setDisponible(int disponible) {
        this.disponible = disponible;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
