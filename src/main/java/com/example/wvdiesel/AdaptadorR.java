package com.example.wvdiesel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows photo files in a RecyclerView, one image per row (item_foto), decoded at a reduced size.
 * A click on a row is passed, with the row's view, to the listener set with setOnClickListener.
 */
public class AdaptadorR extends RecyclerView.Adapter<AdaptadorR.Fila> implements View.OnClickListener {

    ArrayList<File> lista;
    Context context;
    View.OnClickListener listener;

    public AdaptadorR(ArrayList<File> lista, Context context) {
        this.lista = lista;
        this.context = context;
    }

    @NonNull
    @Override
    public Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(context).inflate(R.layout.item_foto, parent, false);
        vista.setOnClickListener(this);
        return new Fila(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull Fila fila, int position) {
        int lado = (int) (120 * context.getResources().getDisplayMetrics().density);
        fila.foto.setImageBitmap(miniatura(lista.get(position).getAbsolutePath(), lado));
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

    /**
     * Decodes the image at ruta, halving its size while both sides stay at least lado pixels. Gives
     * null when the file is missing or is not an image.
     */
    static Bitmap miniatura(String ruta, int lado) {
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ruta, opciones);
        int escala = 1;
        while (opciones.outWidth / (escala * 2) >= lado && opciones.outHeight / (escala * 2) >= lado) {
            escala *= 2;
        }
        opciones = new BitmapFactory.Options();
        opciones.inSampleSize = escala;
        return BitmapFactory.decodeFile(ruta, opciones);
    }

    static class Fila extends RecyclerView.ViewHolder {
        ImageView foto;

        Fila(View vista) {
            super(vista);
            foto = vista.findViewById(R.id.foto);
        }
    }
}
