package com.example.wvdiesel.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.wvdiesel.AdaptadorR;
import com.example.wvdiesel.BEAN.Cliente;
import com.example.wvdiesel.BEAN.Local;
import com.example.wvdiesel.BEAN.Vehiculo;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEvent;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * componentes holds one JSON object per component, each with an "imagenes" list of file paths that
 * the photo grids and DownloadImageTask keep in step.
 */
public class HomeFragment extends Fragment {

    View root;
    RequestQueue queue;

    ArrayList<Local> listaLocales;
    Spinner localesHabilitados;

    /**
     * generar_internamiento is visible and enabled only while all three flags are true.
     */
    boolean valorCliente = false;
    boolean valorUnidad = false;
    boolean valorComponente = false;

    Vehiculo vehiculo;
    Cliente clie;
    JSONArray componentes;
    Button generar_internamiento;

    /**
     * Cleared after the first rejected setParameters. From then on AplicarParametros does nothing
     * for this fragment.
     */
    boolean parametrosC = true;
    int com_2 = 0;

    ArrayList<File> listaGuia;

    /**
     * Shows the photos of the component at position in a two-column grid. Deleting one removes the
     * file, its list entry and the matching path in that component's "imagenes".
     */
    public void listadoFotosComp(RecyclerView reciclerPI, ArrayList<File> lista, int position) {
        reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
        AdaptadorR adaptadorR = new AdaptadorR(lista, root.getContext());
        reciclerPI.setAdapter(adaptadorR);
        adaptadorR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setTitle("ELIMINAR").setMessage("¿SEGURO QUE DESEA ELIMINAR?").setNegativeButton("CANCELAR", null)
                        .setPositiveButton("ELIMINAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Environment.getExternalStorageDirectory();
                                // The position is read when ELIMINAR is pressed. The same index
                                // removes the file from lista and the path from "imagenes", so
                                // both must stay in the same order.
                                int a = reciclerPI.getChildAdapterPosition(v);
                                File dir = new File(lista.get(a).getAbsolutePath());
                                dir.delete();
                                lista.remove(a);
                                try {
                                    JSONObject jsonObjectComponent =  componentes.getJSONObject(position);
                                    // The "imagenes" entry must hold an ArrayList<String>, as
                                    // saveImage stores it. A JSONArray there would fail this cast
                                    // with an exception the catch does not handle.
                                    ArrayList<String> jsonArrayImg = (ArrayList<String>) jsonObjectComponent.get("imagenes");
                                    jsonArrayImg.remove(a);
                                    componentes.getJSONObject(position).put("imagenes", jsonArrayImg);
                                    // Rebuilding the adapter re-attaches this listener with the
                                    // same list and component index.
                                    listadoFotosComp(reciclerPI, lista, position);
                                }catch (JSONException error){
                                    Toast.makeText(root.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                builder.show();
            }
        });
    }


    /**
     * Shows guide photos (opcion 1) or component photos (any other value) in a two-column grid and
     * deletes one after confirmation. Files are expected under internamientoComponente in external
     * storage, named GUIA or COMPONENTE plus a zero-based index.
     */
    public void mostrarFotos(RecyclerView reciclerPI, ArrayList<File> lista, int opcion){
        reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
        AdaptadorR adaptadorR = new AdaptadorR(lista, root.getContext());
        reciclerPI.setAdapter(adaptadorR);
        adaptadorR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setTitle("ELIMINAR").setMessage("¿SEGURO QUE DESEA ELIMINAR?").setNegativeButton("CANCELAR", null)
                        .setPositiveButton("ELIMINAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File sdCard = Environment.getExternalStorageDirectory();
                                int a = reciclerPI.getChildAdapterPosition(v);
                                File dir = new File(lista.get(a).getAbsolutePath());
                                dir.delete();
                                lista.remove(a);
                                String nombre = "COMPONENTE";
                                if (opcion == 1) {
                                    nombre = "GUIA";
                                }
                                // Renumber the remaining files so their names stay consecutive
                                for (int i = 0; i < lista.size(); i++) {
                                    // Ascending order matters. After deleting file 1 of
                                    // COMPONENTE0..3, file 2 becomes COMPONENTE1.png, a name the
                                    // delete just freed, and then 3 becomes 2, a name freed by the
                                    // step before. Going in reverse would rename onto names other
                                    // files still hold. This assumes the names were consecutive
                                    // before the delete.
                                    File archivo = new File(sdCard + "/internamientoComponente/" + nombre + i + ".png");
                                    lista.get(i).renameTo(archivo);
                                    lista.set(i, archivo);
                                }
                                mostrarFotos(reciclerPI, lista, opcion);
                            }
                        });
                builder.show();
            }
        });

    }

    public void AplicarParametros(Camera camera, Camera.Parameters parametros) {
        if (parametrosC) {
            try {
                camera.setParameters(parametros);
            } catch (Exception e) {
                // This toast shows at most once, because the flag stops later attempts.
                Toast.makeText(root.getContext(), "NO ACEPTA PARAMETROS", Toast.LENGTH_SHORT).show();
                parametrosC = false;
            }
        }
    }

    public void confirmarVehiculo(){
        // Re-evaluates the generate button from the three flags. This method changes none of them,
        // so callers set them first. The response body is ignored.
        toogleBotonInternador();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "confirmarVehiculo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL CONFIRMAR VEHICULO", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                parametros.put("placa", vehiculo.getPlaca());
                parametros.put("marca", vehiculo.getMarca());
                parametros.put("modelo", vehiculo.getModelo());
                parametros.put("aplicacion", vehiculo.getAplicacion());
                parametros.put("kmhora", vehiculo.getKmhora());
                parametros.put("lugar", vehiculo.getLugar());
                parametros.put("msnm", vehiculo.getMsnm());
                parametros.put("motor", vehiculo.getMotor());
                parametros.put("anio", vehiculo.getAnio());
                return parametros;
            }
        };
        queue.add(stringRequest);
    }

    public void confirmarCliente(){
        // As in confirmarVehiculo, the button reflects the flags as they stand, and only failures
        // are reported.
        toogleBotonInternador();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "confirmarCliente", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL CONFIRMAR CLIENTE", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                parametros.put("cliente", clie.getCliente());
                parametros.put("direccion", clie.getDireccion());
                parametros.put("ruc", clie.getRuc());
                parametros.put("email", clie.getEmail());
                parametros.put("telefono", clie.getTelefono());
                parametros.put("responsable", clie.getResponsable());
                parametros.put("idDepartamento", String.valueOf(clie.getIdDepartamento()));
                parametros.put("idProvincia", String.valueOf(clie.getIdProvincia()));
                parametros.put("idDistrito", String.valueOf(clie.getIdDistrito()));
                return parametros;
            }
        };
        queue.add(stringRequest);
    }

    public void toogleBotonInternador() {
        if (valorCliente && valorComponente && valorUnidad) {
            generar_internamiento.setVisibility(View.VISIBLE);
            generar_internamiento.setEnabled(true);
        } else {
            generar_internamiento.setVisibility(View.INVISIBLE);
            generar_internamiento.setEnabled(false);
        }
    }

    public void locales() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "localesHabilitados", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray listaLocales = new JSONArray(response);
                    // The local JSONArray shadows the field, hence HomeFragment.this. The field is
                    // cleared first, so a parse error midway leaves it partly filled and the
                    // spinner unchanged.
                    HomeFragment.this.listaLocales.clear();
                    for (int i = 0; i < listaLocales.length(); i++) {
                        JSONObject data = listaLocales.getJSONObject(i);
                        Local l = new Local();
                        l.setId(data.getInt("id"));
                        l.setLocal(data.getString("local"));
                        HomeFragment.this.listaLocales.add(l);
                    }
                    llenarSpiner();
                } catch (JSONException e) {
                    Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                parametros.put("id", String.valueOf(MainActivity.usuarioRegistado.getId()));
                return parametros;
            }
        };
        queue.add(stringRequest);
    }

    public void llenarSpiner(){
        String[] Local = new String[listaLocales.size()];
        for(int i = 0; i < Local.length;i++){
            // Names are copied in list order, so a spinner position indexes the same Local in
            // listaLocales.
            Local[i] = listaLocales.get(i).getLocal();
        }
        localesHabilitados.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_spinner_dropdown_item, Local));
    }
    public void ultimaVersion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "updateApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray updateString = new JSONArray(response);
                    // One non-cancelable dialog is shown for each entry newer than the installed
                    // version.
                    for (int i = 0; i < updateString.length(); i++) {
                        JSONObject data = updateString.getJSONObject(i);
                        double version = data.getDouble("version");
                        // getString throws JSONException when "ruta" is missing, so each entry
                        // needs that key even though its value is not kept.
                        data.getString("ruta");
                        PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        String miVersionAppActual = pInfo.versionName;
                        // versionName must parse as a double. Anything else throws
                        // NumberFormatException, which the catch below does not list. As doubles,
                        // "1.10" reads as 1.1 and compares lower than "1.9".
                        double miVersionApp = Double.parseDouble(miVersionAppActual);
                        if (version > miVersionApp) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                            builder.setTitle("NUEVA VERSION").setMessage("EXISTE UNA NUEVA VERSIÓN DE LA APLICACIÓN\nVERSION ACTUAL : " + miVersionAppActual + "\nNUEVA VERSION : " + version);
                            builder.setCancelable(false);
                            builder.setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.wvdieselapp.wvdiesel"));
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                return parametros;
            }

        };
        queue.add(stringRequest);
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws when the width or
     * height is 0.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    // Returns the bitmap unchanged; no rotation is applied
    public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        return bitmap;
    }

    class Vista extends View {
        String acion = "accion";
        Paint paint;
        Path path = new Path();
        float x;
        float x2;
        float y;
        float y2;

        public Vista(Context context) {
            super(context);
            paint = new Paint();
            paint.setStrokeWidth(3);
        }

        public void cambiarTamaño(int size) {
            paint.setStrokeWidth(size);
        }

        /**
         * One Paint draws the whole path, so a new color or width also changes the earlier strokes
         * on the next draw. Options outside 0 to 4 keep the current color.
         */
        public void cambiarColor(int opcion) {
            switch (opcion) {
                case 0:
                    paint.setColor(Color.BLACK);
                    break;
                case 1:
                    paint.setColor(Color.RED);
                    break;
                case 2:
                    paint.setColor(Color.BLUE);
                    break;
                case 3:
                    paint.setColor(Color.GREEN);
                    break;
                case 4:
                    paint.setColor(Color.WHITE);
                    break;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            // x and y start at 0, so nothing is drawn before the first touch. A touch exactly at
            // (0,0) is skipped as well.
            if (x != 0 || y != 0) {
                // com_2 is a field of the fragment, not of Vista, so every Vista instance shares
                // it. It is 0 when the next point opens a new subpath, and it returns to 0 on
                // "up".
                if (com_2 == 0) {
                    path.moveTo(x, y);
                    com_2 = 1;
                }
                if (acion.equals("down")) {
                    path.moveTo(x, y);
                    canvas.drawPath(path, paint);
                }
                if (acion.equals("move")) {
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                }
                if (acion.equals("up")) {
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                    com_2 = 0;
                }

            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            x = event.getX();
            y = event.getY();

            // Only plain DOWN, MOVE and UP match here. Other actions, such as CANCEL, keep the
            // previous action, but x and y are still updated.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                acion = "down";
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                acion = "move";
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                acion = "up";
            }
            invalidate();
            return true;
        }
    }

    /**
     * execute() takes four strings: the image URL, a path relative to external storage, a type
     * ("0" adds the file to a component's "imagenes", "1" adds it to listaGuia) and the component
     * index as text. Fewer arguments throw in doInBackground.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        String rutaImagen = "";
        String tipo = "";
        String posicion = "";
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            rutaImagen = urls[1];
            tipo = urls[2];
            posicion = urls[3];
            Bitmap mIcon11 = null;
            try {
                java.net.URL url = new java.net.URL(urldisplay);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream input = urlConnection.getInputStream();
                mIcon11 = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure while connecting or decoding yields null, and onPostExecute then saves
            // nothing.
            return mIcon11;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                saveImage(bitmap);
            }
        }
        private void saveImage(Bitmap bitmap) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), rutaImagen);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The file is already written at this point. A non-numeric posicion or an index
                // outside componentes throws and is only logged, which leaves the file on disk
                // with no list entry.
                if(tipo.equals("0")){
                    JSONObject jsonObjectComponent =  componentes.getJSONObject(Integer.valueOf(posicion));
                    ArrayList<String> jsonArrayImg = (ArrayList<String>) jsonObjectComponent.get("imagenes");
                    jsonArrayImg.add(file.getAbsolutePath());
                    jsonObjectComponent.put("imagenes", jsonArrayImg);
                    componentes.put(Integer.valueOf(posicion), jsonObjectComponent);
                }
                if(tipo.equals("1")){
                    listaGuia.add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a 2 pt border on every page as it ends. The other callbacks do nothing.
     */
    public class EventosPages implements PdfPageEvent {

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte content = writer.getDirectContent();
            // Corners are at (10,10) and (586,835) in points. On an A4 page (595 × 842) that
            // leaves 10 pt at the left and bottom, 9 pt at the right and 7 pt at the top.
            Rectangle rectangle = new Rectangle(10, 10, 586, 835);
            rectangle.setBorder(Rectangle.BOX);
            rectangle.setBorderWidth(2);
            rectangle.setBorderColor(new BaseColor(9, 48, 89));
            rectangle.setUseVariableBorders(true);
            rectangle.rectangle(10, 10);
            content.rectangle(rectangle);
        }

        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {
        }

        @Override
        public void onCloseDocument(PdfWriter writer, Document document) {
        }
        @Override
        public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onParagraphEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
        }

        @Override
        public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onSection(PdfWriter writer, Document document, float paragraphPosition, int depth, Paragraph title) {
        }

        @Override
        public void onSectionEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
        }

    }
}
