package com.example.wvdiesel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
public class AdaptadorR extends AdaptadorLista<File, AdaptadorR.Fila> {

    public AdaptadorR(ArrayList<File> lista, Context context) {
        super(lista, context);
    }

    @NonNull
    @Override
    public Fila onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Fila(fila(parent, R.layout.item_foto));
    }

    @Override
    public void onBindViewHolder(@NonNull Fila fila, int position) {
        int lado = (int) (120 * context.getResources().getDisplayMetrics().density);
        fila.foto.setImageBitmap(miniatura(lista.get(position).getAbsolutePath(), lado));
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
