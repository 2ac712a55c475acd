package com.example.wvdiesel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows lines of text, one String per row (item_linea). A click on a row is passed, with the row's
 * view, to the listener set with setOnClickListener.
 */
public class AdaptadorDG extends AdaptadorLista<String, AdaptadorDG.Fila> {

    public AdaptadorDG(ArrayList<String> lista, Context context) {
        super(lista, context);
    }

    @NonNull
    @Override
    public Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Fila(fila(parent, R.layout.item_linea));
    }

    @Override
    public void onBindViewHolder(@NonNull Fila fila, int position) {
        fila.texto.setText(lista.get(position));
    }

    static class Fila extends RecyclerView.ViewHolder {
        TextView texto;

        Fila(View vista) {
            super(vista);
            texto = vista.findViewById(R.id.texto);
        }
    }
}
