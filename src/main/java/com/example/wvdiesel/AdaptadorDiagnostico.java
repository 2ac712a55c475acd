package com.example.wvdiesel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wvdiesel.BEAN.Diagnostico;

import java.util.ArrayList;

/**
 * Shows the diagnostic entries of a report, one Diagnostico per row (item_diagnostico_fila): its
 * apartado, its descripcion and its photo, decoded at a reduced size. A click on a row is passed,
 * with the row's view, to the listener set with setOnClickListener.
 */
public class AdaptadorDiagnostico extends AdaptadorLista<Diagnostico, AdaptadorDiagnostico.Fila> {

    public AdaptadorDiagnostico(ArrayList<Diagnostico> lista, Context context) {
        super(lista, context);
    }

    @NonNull
    @Override
    public Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Fila(fila(parent, R.layout.item_diagnostico_fila));
    }

    @Override
    public void onBindViewHolder(@NonNull Fila fila, int position) {
        Diagnostico diagnostico = lista.get(position);
        fila.apartado.setText(diagnostico.getApartado());
        fila.descripcion.setText(diagnostico.getDescripcion());
        int lado = (int) (80 * context.getResources().getDisplayMetrics().density);
        fila.foto.setImageBitmap(diagnostico.getImagen() == null ? null : AdaptadorR.miniatura(diagnostico.getImagen(), lado));
    }

    static class Fila extends RecyclerView.ViewHolder {
        TextView apartado;
        TextView descripcion;
        ImageView foto;

        Fila(View vista) {
            super(vista);
            apartado = vista.findViewById(R.id.apartado);
            descripcion = vista.findViewById(R.id.descripcion);
            foto = vista.findViewById(R.id.foto);
        }
    }
}
