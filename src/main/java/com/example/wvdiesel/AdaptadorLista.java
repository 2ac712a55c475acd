package com.example.wvdiesel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * What the app's list adapters share: the list they show, one row each, and their context. A click
 * on a row is passed, with the row's view, to the listener set with setOnClickListener.
 */
public abstract class AdaptadorLista<T, F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<F>
        implements View.OnClickListener {

    ArrayList<T> lista;
    Context context;
    View.OnClickListener listener;

    AdaptadorLista(ArrayList<T> lista, Context context) {
        this.lista = lista;
        this.context = context;
    }

    /** Inflates a row of the given layout, whose clicks go to the listener. */
    View fila(ViewGroup parent, int layout) {
        View vista = LayoutInflater.from(context).inflate(layout, parent, false);
        vista.setOnClickListener(this);
        return vista;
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
}
