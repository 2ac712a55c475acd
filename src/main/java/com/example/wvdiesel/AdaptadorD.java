package com.example.wvdiesel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wvdiesel.BEAN.Materiales;

import java.util.ArrayList;

/**
 * Shows the lines of a quotation, one Materiales per row (item_linea): its descripcion, the quantity
 * quoted (its stock) and its precio. A click on a row is passed, with the row's view, to the
 * listener set with setOnClickListener.
 */
public class AdaptadorD extends RecyclerView.Adapter<AdaptadorD.Fila> implements View.OnClickListener {

    ArrayList<Materiales> lista;
    Context context;
    View.OnClickListener listener;

    public AdaptadorD(ArrayList<Materiales> lista, Context context) {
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
        Materiales material = lista.get(position);
        fila.texto.setText(material.getDescripcion() + "\nCANTIDAD : " + material.getStock()
                + "    PRECIO : " + material.getPrecio());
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
