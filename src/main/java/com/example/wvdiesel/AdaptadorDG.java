package com.example.wvdiesel;

import android.content.Context;
import android.view.LayoutInflater;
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
public class AdaptadorDG extends RecyclerView.Adapter<AdaptadorDG.Fila> implements View.OnClickListener {

    ArrayList<String> lista;
    Context context;
    View.OnClickListener listener;

    public AdaptadorDG(ArrayList<String> lista, Context context) {
        this.lista = lista;
        this.context = context;
    }

    @NonNull
    @Override
    public Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(context).inflate(R.layout.item_linea, parent, false);
        vista.setOnClickListener(this);
        return new Fila(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull Fila fila, int position) {
        fila.texto.setText(lista.get(position));
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    static class Fila extends RecyclerView.ViewHolder {
        TextView texto;

        Fila(View vista) {
            super(vista);
            texto = vista.findViewById(R.id.texto);
        }
    }
}
