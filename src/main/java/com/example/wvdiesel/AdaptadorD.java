package com.example.wvdiesel;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.example.wvdiesel.BEAN.Materiales;

import java.util.ArrayList;

/**
 * Shows the lines of a quotation, one Materiales per row (item_linea): its descripcion, the quantity
 * quoted (its stock) and its precio. A click on a row is passed, with the row's view, to the
 * listener set with setOnClickListener. Its rows are AdaptadorDG's.
 */
public class AdaptadorD extends AdaptadorLista<Materiales, AdaptadorDG.Fila> {

    public AdaptadorD(ArrayList<Materiales> lista, Context context) {
        super(lista, context);
    }

    @NonNull
    @Override
    public AdaptadorDG.Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdaptadorDG.Fila(fila(parent, R.layout.item_linea));
    }

    @Override
    public void onBindViewHolder(@NonNull AdaptadorDG.Fila fila, int position) {
        Materiales material = lista.get(position);
        fila.texto.setText(material.getDescripcion() + "\nCANTIDAD : " + material.getStock()
                + "    PRECIO : " + material.getPrecio());
    }
}
