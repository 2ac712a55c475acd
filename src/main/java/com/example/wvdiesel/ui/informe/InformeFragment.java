/*
 * Builds a technical report for a work order (OT). A search loads the order's data and its image
 * list from the server. The user then fills free text and four lists through dialogs: processes,
 * conclusions, suggestions and diagnostic entries backed by photos. A confirmed generate step
 * writes an A4 PDF with iText on a background thread, reads it back as Base64 and uploads it with
 * Volley. The lists, dataInforme and the last bound imagenDiagnostico are fields shared by the
 * dialogs, the camera and gallery callbacks and the PDF builder. Generating only becomes possible
 * after a search finds the order.
 */
package com.example.wvdiesel.ui.informe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.wvdiesel.AdaptadorDG;
import com.example.wvdiesel.AdaptadorDiagnostico;
import com.example.wvdiesel.BEAN.Diagnostico;
import com.example.wvdiesel.BEAN.InformeData;
import com.example.wvdiesel.BEAN.InformeImagenes;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import com.example.wvdiesel.surfaceView;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEvent;
import com.itextpdf.text.pdf.PdfWriter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All report state lives in fields of this fragment rather than in arguments. The dialogs add to
 * or edit these fields, and generarInformeTecnico reads them when it builds the PDF. Most fields
 * are assigned in onCreateView, so they belong to the current view and are recreated with it.
 */
public class InformeFragment extends Fragment {

    private InformeViewModel informeViewModel;
    /**
     * Picks a preset conclusion set. Its listener replaces listaConclusion and may rewrite
     * conclusionT.
     */
    Spinner conclusiones;
    EditText numeroOT;
    Button buscarOT;
    Button generarIT;
    /**
     * The open camera dialog. It is a field so that the picture callback can dismiss it after the
     * shot is taken.
     */
    AlertDialog cread;
    /**
     * Created from the view's context in onCreateView and stopped in onDestroyView. It carries the
     * search and the PDF upload requests.
     */
    RequestQueue queue;
    public View root;
    /**
     * Filled from the last row of the search response. The PDF reads the client, code, plate and
     * description from it, and the upload reads its id.
     */
    InformeData dataInforme;

    /**
     * The text in these fields goes into the PDF: the three intro paragraphs before the bullet
     * lists, plus the ATENCIÓN and REFERENCIA lines.
     */
    EditText sugerenciaT;
    EditText conclusionT;
    EditText procesoT;
    EditText atencionT;
    EditText referenciaT;

    //captura
    Camera camaraF;
    /**
     * Server images for the searched order. Each search appends to this list, and the PDF only
     * embeds the element at index 0.
     */
    ArrayList<InformeImagenes> imagenesInforme;

    //diagnostico
    ImageView imagenDiagnostico;

    /**
     * Each list below pairs a RecyclerView with its backing list and an add button. llenarRecycler
     * rebinds the view after every change to the list.
     */
    RecyclerView recyclerConclusion;
    ArrayList<String> listaConclusion;
    Button agregarConclusion;

    RecyclerView recyclerSugerencia;
    ArrayList<String> listaSugerencias;
    Button agregarSugerencia;

    RecyclerView recyclerProceso;
    ArrayList<String> listaProcesos;
    Button agregarProceso;

    RecyclerView recyclerDiagnostico;
    /**
     * Diagnostic entries in the order they were added. Each entry holds a heading, a description
     * and the absolute path of its photo file on external storage.
     */
    ArrayList<Diagnostico> listaDiagnostico;
    Button agregarDiagnostico;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        informeViewModel =
                ViewModelProviders.of(this).get(InformeViewModel.class);
        root = inflater.inflate(R.layout.fragment_informe, container, false);
        // One queue per created view. onDestroyView stops it, so replies to requests still in
        // flight after that are not delivered.
        queue = Volley.newRequestQueue(root.getContext());

        conclusiones = root.findViewById(R.id.conclusiones);
        sugerencias = root.findViewById(R.id.sugerencias);


        numeroOT = root.findViewById(R.id.numeroOT);
        buscarOT = root.findViewById(R.id.buscarOrdenes);
        generarIT = root.findViewById(R.id.generarIT);


        agregarSugerencia = root.findViewById(R.id.agregarSugerencia);
        agregarProceso = root.findViewById(R.id.agregarProceso);
        agregarDiagnostico = root.findViewById(R.id.agregarDiagnostico);
        agregarConclusion = root.findViewById(R.id.agregarConclusion);
        recyclerSugerencia = root.findViewById(R.id.recyclerSugerencia);
        recyclerConclusion = root.findViewById(R.id.recyclerConclusion);
        recyclerDiagnostico = root.findViewById(R.id.recyclerDiagnostico);
        recyclerProceso = root.findViewById(R.id.recyclerProceso);

        sugerenciaT = root.findViewById(R.id.sugerenciaT);
        conclusionT = root.findViewById(R.id.conclusionT);
        procesoT = root.findViewById(R.id.procesoT);
        atencionT = root.findViewById(R.id.atencionT);
        referenciaT = root.findViewById(R.id.referenciaT);

        // Fresh lists for each new view, so a recreated view starts with an empty report. The
        // entries' photo files are deleted with the old view in onDestroyView.
        imagenesInforme = new ArrayList<>();
        listaConclusion = new ArrayList<>();
        listaSugerencias = new ArrayList<>();
        listaProcesos = new ArrayList<>();
        dataInforme = new InformeData();
        listaDiagnostico = new ArrayList<>();



        // Position 0 is a placeholder. Positions 1 and 2 pick a preset, and the listeners below
        // test only for these two.
        conclusiones.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item,new String[]{"-- SELECCIONE --","BOMBA E INYECTORES","TURBO "}));
        sugerencias.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item,new String[]{"-- SELECCIONE --","BOMBA E INYECTORES","TURBO "}));
        // A spinner usually reports its first selection, position 0, once it is laid out. In that
        // case both lists stay unchanged and the recycler is bound empty.
        sugerencias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first preset replaces the whole suggestion list and clears the free
                // suggestion text, so any lines the user typed earlier are lost.
                if (sugerencias.getSelectedItemPosition()==1){
                    listaSugerencias.clear();
                    sugerenciaT.setText("");
                    listaSugerencias.add("Desechar el combustible almacenado en el tanque y abastecer combustible de garantía.");
                    listaSugerencias.add("Cambiar los filtros en general.");
                    listaSugerencias.add("Realizar limpieza al tanque de combustible cada 6 meses como mínimo.");
                    listaSugerencias.add("Abastecer combustible de garantía después de cada jornada de trabajo.");
                    listaSugerencias.add("Mantener el nivel de combustible de ¾ para arriba del tanque para evitar la condensación de agua.");
                }
                // The second preset also replaces the list and clears the text. It differs from
                // the first only in its lines.
                if (sugerencias.getSelectedItemPosition()==2){
                    sugerenciaT.setText("");
                    listaSugerencias.clear();
                    listaSugerencias.add("Reemplazar el aceite.");
                    listaSugerencias.add("Realizar correcta instalación de conexiones de entrada y salida de aceite.");
                    listaSugerencias.add("Cambio filtros en general.");
                    listaSugerencias.add("Apagar el motor en marcha mínima (esperar que el turbo alcance su menor rpm).");
                    listaSugerencias.add("Verificar la presión del aceite del motor.");
                    listaSugerencias.add("Sellar las entradas de admisión y escape correctamente para evitar el ingresos de partículas dañinas hacia el turbo.");
                }
                // Rebinds on every selection, including position 0, so the recycler always shows
                // the current state of listaSugerencias.
                llenarRecycler(recyclerSugerencia,root,listaSugerencias);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        conclusiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Preset 1 clears the intro paragraph and leaves a single conclusion line.
                if (conclusiones.getSelectedItemPosition()==1){
                    listaConclusion.clear();
                    conclusionT.setText("");
                    listaConclusion.add("El desgaste encontrado en la bomba mayormente son por tiempo de funcionamiento o de lo contrario sería el factor de la calidad de combustible, ya que si una bomba de inyección está en funcionamiento con un combustible contaminados presentaremos desgastes prematuros reduciendo la vida útil del componente.");
                }
                if (conclusiones.getSelectedItemPosition()==2){
                    // Preset 2 fills the intro paragraph. The three lines added after it are the
                    // factors that this paragraph announces.
                    conclusionT.setText("El desgaste es ocasionado por mala lubricación de aceite, viscosidad de aceite insuficiente o partículas extrañas en el aceite.  El turbo compresor es lubricado y enfriado por el aceite, al igual que diferentes piezas del motor, al no tener un aceite de calidad ocasiona desgaste prematuro de algunos componentes. \n" +
                            "El desgaste que se ha observado en los componentes del turbo compresor puede ser ocasionado por los siguientes factores:");
                    listaConclusion.clear();
                    listaConclusion.add("Deficiencia en la lubricación, puede haber conductos de aceite obstruidos.");
                    listaConclusion.add("Bomba de aceite presenta desgaste entre sus piñones, provocando que la presión de aceite no sea la correcta.");
                    listaConclusion.add("Vida útil de los componentes.");
                }
                // Rebinding after any selection keeps the recycler in step with listaConclusion.
                llenarRecycler(recyclerConclusion,root,listaConclusion);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        buscarOT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only OT sends no request and shows no message.
                if (numeroOT.getText().toString().trim().length()>0){
                    ProgressDialog cargando = new ProgressDialog(root.getContext());
                    cargando.setTitle("BUSCANDO");
                    cargando.setMessage("ESPERE...");
                    cargando.setCancelable(false);
                    cargando.show();
                    // POSTs the OT number with the logged-in user's credentials. The
                    // non-cancelable progress dialog blocks the screen until either listener
                    // dismisses it.
                    StringRequest request = new StringRequest(Request.Method.POST, MainActivity.url + "buscarOTIT", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            cargando.dismiss();
                            try {
                                // The response is a JSON object holding two arrays, "data" and
                                // "imagenes". A missing key or a type mismatch throws
                                // JSONException, which ends up in the toast below.
                                JSONObject json = new JSONObject(response);
                                JSONArray jsonA = json.getJSONArray("data");
                                JSONArray imagenesI = json.getJSONArray("imagenes");
                                // An empty "data" array means the order was not found. In that
                                // case the images are not read either.
                                if (jsonA.length() > 0) {
                                    // Image rows are stored with their server-relative ruta. The
                                    // PDF builder later puts MainActivity.url in front of the
                                    // first one to download it.
                                    for (int j = 0; j < imagenesI.length(); j++) {
                                        JSONObject jsonO = imagenesI.getJSONObject(j);
                                        InformeImagenes imagen = new InformeImagenes();
                                        imagen.setId(jsonO.getInt("id"));
                                        imagen.setIdInternamiento(jsonO.getInt("idInternamiento"));
                                        imagen.setRuta(jsonO.getString("ruta"));
                                        imagenesInforme.add(imagen);
                                    }
                                    // Every row overwrites the same dataInforme, so with several
                                    // rows the last one wins. For example, two rows whose pc is
                                    // "A" and then "B" leave atencionT showing "B".
                                    for (int i = 0; i < jsonA.length(); i++) {
                                        JSONObject jsonO = jsonA.getJSONObject(i);
                                        dataInforme.setId(jsonO.getInt("id"));
                                        dataInforme.setPc(jsonO.getString("pc"));
                                        dataInforme.setIdUser(jsonO.getInt("idUser"));
                                        dataInforme.setDescripcion(jsonO.getString("descripcion"));
                                        dataInforme.setModelo(jsonO.getString("modelo"));
                                        dataInforme.setInyector(jsonO.getString("inyector"));
                                        dataInforme.setNumero(jsonO.getString("numero"));
                                        dataInforme.setRegulador(jsonO.getString("regulador"));
                                        dataInforme.setOtros(jsonO.getString("otros"));
                                        dataInforme.setFaltantes(jsonO.getString("faltantes"));
                                        dataInforme.setTrajo(jsonO.getString("trajo"));
                                        dataInforme.setFallas(jsonO.getString("fallas"));
                                        dataInforme.setRuta(jsonO.getString("ruta"));
                                        dataInforme.setLocal(jsonO.getString("local"));
                                        dataInforme.setCorrelativo(jsonO.getString("correlativo"));
                                        dataInforme.setFecha(jsonO.getString("fecha"));
                                        dataInforme.setRuc(jsonO.getString("ruc"));
                                        dataInforme.setPlaca(jsonO.getString("placa"));
                                        dataInforme.setVendedor(jsonO.getString("vendedor"));
                                        dataInforme.setSeguimiento(jsonO.getString("seguimiento"));
                                        dataInforme.setStatus(jsonO.getString("status"));
                                        dataInforme.setTecnico(jsonO.getString("tecnico"));
                                        dataInforme.setObservacion(jsonO.getString("observacion"));
                                        dataInforme.setCliente(jsonO.getString("cliente"));
                                        // Prefills the editable ATENCIÓN and REFERENCIA fields.
                                        // The user can change them before generating, and the PDF
                                        // reads the fields, not dataInforme.
                                        atencionT.setText(dataInforme.getPc());
                                        referenciaT.setText(dataInforme.getDescripcion());
                                    }
                                    // Locking the OT field keeps the number used in the PDF and in
                                    // the upload equal to the one that was searched.
                                    numeroOT.setEnabled(false);
                                    generarIT.setEnabled(true);
                                    generarIT.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(root.getContext(), "LA OT NO FUE ENCONTRADA BUSQUE OTRA OT", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A malformed response only shows the parser message. The generate
                                // button stays as it was.
                                Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error the dialog is closed silently and
                            // nothing else changes.
                            cargando.dismiss();
                        }
                    }) {
                        @Nullable
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls this when it builds the request body, so the OT text is
                            // read at send time.
                            Map<String, String> parametros = new HashMap<>();
                            parametros.put("ot", numeroOT.getText().toString());
                            parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                            parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                            return parametros;
                        }
                    };
                    queue.add(request);
                }
            }
        });

        agregarDiagnostico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog for a new diagnostic entry. It is not cancelable, so it closes only
                // through cancelar or a successful agregar.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View vistaG = getLayoutInflater().inflate(R.layout.item_diagnostico,null);
                Button agregar = vistaG.findViewById(R.id.agregar);
                Button cancelar = vistaG.findViewById(R.id.cancelar);
                EditText apartado = vistaG.findViewById(R.id.apartado);
                EditText descripcion = vistaG.findViewById(R.id.descripcion);
                // Rebinds the shared field to this dialog's preview. The camera and gallery
                // results later render into whichever view the field holds.
                imagenDiagnostico = vistaG.findViewById(R.id.imagenDiagnostico);
                Button tomarFoto = vistaG.findViewById(R.id.tomarFoto);
                Button adjuntarFoto = vistaG.findViewById(R.id.adjuntarFoto);
                builder.setView(vistaG);
                // Forces the user through cancelar, which removes a photo written for an entry
                // that was never added.
                builder.setCancelable(false);
                AlertDialog creado = builder.create();
                creado.show();


                // Root folder for the photo paths. Every writer in this fragment builds its file
                // names under internamientoComponente inside it.
                File file = Environment.getExternalStorageDirectory();
                // The file is named after numeroApartado, which only grows, so a new photo never
                // takes the name of a listed entry's photo, even after an earlier entry was
                // deleted. The entry keeps this path in its imagen, and its edit dialog uses that.
                // The internamientoComponente folder must already exist, or every
                // FileOutputStream on this path throws FileNotFoundException.
                final File fC = new File(file.getAbsolutePath(), "/internamientoComponente/APARTADO" + numeroApartado + ".png");


                imagenDiagnostico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The editor needs a photo to draw on. Before a photo is taken or
                        // attached, tapping the preview only shows a hint.
                        if (fC.isFile()) {

                            Bitmap imagen = BitmapFactory.decodeFile(fC.getAbsolutePath());
                            // A one-element array lets the listeners below reach the current
                            // overlay, even after limpiar swaps in a new one, because anonymous
                            // classes can only capture effectively final locals.
                            Vista[] canD = {new Vista(root.getContext())};
                            // The stroke width is raised from the constructor's 3 to 5.
                            canD[0].cambiarTamaño(5);
                            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                            View vistaG = getLayoutInflater().inflate(R.layout.item_editar_imagen, null);
                            Button confirmar = vistaG.findViewById(R.id.confirmarE);
                            Button limpiar = vistaG.findViewById(R.id.limpiar);
                            Spinner colores = vistaG.findViewById(R.id.coloresPincel);
                            builder.setView(vistaG);
                            // The layout stacks the photo and the drawing overlay. Its rendered
                            // bitmap is the edited image.
                            final RelativeLayout layout = vistaG.findViewById(R.id.canvasA);
                            ImageView ie = layout.findViewById(R.id.imagenEditar);
                            ie.setImageBitmap(imagen);
                            // Added after the ImageView, so the overlay is drawn on top of the
                            // photo and receives the touches.
                            layout.addView(canD[0]);
                            final AlertDialog crear = builder.create();
                            crear.show();

                            // The order of the names matches the cases in Vista.cambiarColor: 0
                            // black, 1 red, 2 blue, 3 green and 4 white.
                            colores.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"NEGRO", "ROJO", "AZUL", "VERDE", "BLANCO",}));
                            colores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Recolours the whole current path, because Vista draws all of
                                    // its strokes with its one Paint.
                                    canD[0].cambiarColor(colores.getSelectedItemPosition());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            // Moving from the default position 0 to 1 fires the listener, so the
                            // brush starts red.
                            colores.setSelection(1);


                            confirmar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Captures the photo with the strokes on top, at the layout's
                                    // on-screen size.
                                    Bitmap bitmapL = getBitmapFromView(layout);
                                    File file = Environment.getExternalStorageDirectory();
                                    // The path is rebuilt from numeroApartado at click time. It
                                    // matches the preview's file because agregar, the only step
                                    // that changes the counter, also closes this dialog.
                                    final File fC = new File(file.getAbsolutePath(), "/internamientoComponente/APARTADO" + numeroApartado + ".png");
                                    try {
                                        OutputStream stream = new FileOutputStream(fC);
                                        // Overwrites the photo as lossless PNG at quality 100.
                                        // Later edits therefore draw on top of this result, not on
                                        // the original shot.
                                        bitmapL.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        stream.flush();
                                        stream.close();
                                        // NO_STORE skips Picasso's memory cache. The file name
                                        // stays the same across edits, so a cached bitmap would
                                        // show the old image.
                                        Picasso.with(root.getContext()).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenDiagnostico);
                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                    }
                                    // Closes the editor whether or not the save worked. After a
                                    // failure the file keeps its previous content.
                                    crear.dismiss();
                                }
                            });

                            limpiar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removing the overlay drops every stroke. The new Vista
                                    // starts with an empty path and the width 5 set again below.
                                    layout.removeView(canD[0]);
                                    canD[0] = new Vista(root.getContext());
                                    canD[0].cambiarTamaño(5);
                                    layout.addView(canD[0]);
                                    // Moving back to position 0 sets the new overlay to black. If
                                    // the selection is already 0, no event fires and the new
                                    // overlay keeps its default paint colour.
                                    colores.setSelection(0);
                                    Toast.makeText(root.getContext(), "LIMPIANDO...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(root.getContext(), "PRIMERO TOME UNA FOTO O ADJUNTELA", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                adjuntarFoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picked image arrives in onActivityResult with request code 1, which
                        // writes it to this entry's file name.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }
                });


                tomarFoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes this dialog's preview and context, so the photo shows in the
                        // dialog that asked for it.
                        abrirCamara2(imagenDiagnostico,vistaG.getContext());
                    }
                });
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog before removing the file, so the preview never loads a
                        // deleted file.
                        creado.dismiss();
                        // Cancelling an unsaved entry removes any photo already written for its
                        // name, so a stale file does not sit under the name the next new entry
                        // will use.
                        if (fC.isFile()){
                            fC.delete();
                        }
                    }
                });

                agregar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An entry is only added once its photo file exists. The PDF loop depends
                        // on this, because it reads every entry's image from disk.
                        if (fC.isFile()){
                            Diagnostico objetoD = new Diagnostico();
                            objetoD.setApartado(apartado.getText().toString());
                            objetoD.setDescripcion(descripcion.getText().toString());
                            // The entry keeps the absolute path. Later writes go through this
                            // path, not through numeroApartado.
                            objetoD.setImagen(fC.getAbsolutePath());
                            listaDiagnostico.add(objetoD);
                            // Raising the counter after the add points the next dialog at a new
                            // file name. For example, after entries 0 and 1 the next photo becomes
                            // APARTADO2.png.
                            numeroApartado++;
                            // Rebuilds the whole adapter so the new entry shows and gets the tap
                            // listener.
                            llenarDiagnostico();
                            creado.dismiss();
                        }
                        else{
                            Toast.makeText(root.getContext(),"TOME LA FOTO RESPECTIVA",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        agregarProceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Generic one-line text dialog. Only the add button closes it with a value, and
                // back or an outside tap closes it without one.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View vista = getLayoutInflater().inflate(R.layout.texto_general,null);
                EditText texto = vista.findViewById(R.id.textoGeneral);
                Button agregarTxt = vista.findViewById(R.id.agregarTexto);
                builder.setView(vista);
                AlertDialog creado = builder.create();
                creado.show();
                agregarTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimmed-empty input is rejected, but the untrimmed text is stored.
                        if (texto.getText().toString().trim().length()>0){
                            listaProcesos.add(texto.getText().toString());
                            creado.dismiss();
                            llenarRecycler(recyclerProceso, root, listaProcesos);
                        }
                        else{
                            Toast.makeText(root.getContext(),"DIGITE EL TEXTO A AGREGAR",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        agregarConclusion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same text dialog as for processes, but it appends to listaConclusion.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View vista = getLayoutInflater().inflate(R.layout.texto_general,null);
                EditText texto = vista.findViewById(R.id.textoGeneral);
                Button agregarTxt = vista.findViewById(R.id.agregarTexto);
                builder.setView(vista);
                AlertDialog creado = builder.create();
                creado.show();
                agregarTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rejects whitespace-only input, and a valid line is appended after any
                        // preset lines.
                        if (texto.getText().toString().trim().length()>0){
                            listaConclusion.add(texto.getText().toString());
                            creado.dismiss();
                            llenarRecycler(recyclerConclusion, root, listaConclusion);
                        }
                        else{
                            Toast.makeText(root.getContext(),"DIGITE EL TEXTO A AGREGAR",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        agregarSugerencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same text dialog, feeding listaSugerencias.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View vista = getLayoutInflater().inflate(R.layout.texto_general,null);
                EditText texto = vista.findViewById(R.id.textoGeneral);
                Button agregarTxt = vista.findViewById(R.id.agregarTexto);
                builder.setView(vista);
                AlertDialog creado = builder.create();
                creado.show();
                agregarTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank input leaves the dialog open with a hint. A valid line is appended
                        // and the recycler is rebound.
                        if (texto.getText().toString().trim().length()>0){
                            listaSugerencias.add(texto.getText().toString());
                            creado.dismiss();
                            llenarRecycler(recyclerSugerencia, root, listaSugerencias);
                        }
                        else{
                            Toast.makeText(root.getContext(),"DIGITE EL TEXTO A AGREGAR",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        generarIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first, because generating uploads the PDF for this OT.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setTitle("GENERAR INFORME TECNICO")
                        .setMessage("¿ ESTAS SEGURO DE GENERAR EL INFORME ?").setNegativeButton("no",null)
                        .setPositiveButton("si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // generarInformeTecnico only starts a thread and returns. Errors
                                // inside the thread are reported there, so this catch only covers
                                // the declared exception.
                                try {
                                    generarInformeTecnico();
                                } catch (FileNotFoundException e) {
                                    Toast.makeText(root.getContext(),"ERROR AL GENERAR EL PDF",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.show();

            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue first so that no response arrives into a view being torn down.
        queue.stop();
        // The diagnostic photos are deleted with the entries that show them, which go with this
        // view. Until then they stay, so that the report can be generated again.
        for (int i = 0; i <listaDiagnostico.size() ; i++) {
            File fC = new File(listaDiagnostico.get(i).getImagen());
            fC.delete();
        }
    }


    /**
     * Renders the view and its children into a new ARGB bitmap. The view must be laid out, because
     * Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable =view.getBackground();
        // Without a background the canvas is filled white, so clear areas of the saved PNG come
        // out white instead of transparent.
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }   else{
            canvas.drawColor(Color.WHITE);}
        // Draws the children in order, the photo first and then the stroke overlay.
        view.draw(canvas);
        return bitmap;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the new-diagnostic dialog, so it writes to the next new
        // entry's name, numeroApartado. Request code 2 comes from the edit dialog and writes to
        // the photo of posicionG, the row that was tapped. Both show the result in whichever
        // imagenDiagnostico was bound last.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
                // getBitmap decodes the picked image at full size before it is compressed.
                Uri path = data.getData();
                Bitmap imagen = MediaStore.Images.Media.getBitmap(root.getContext().getContentResolver(), path);
                File file = Environment.getExternalStorageDirectory();
                File fC = new File(file.getAbsolutePath(), "/internamientoComponente/APARTADO" + numeroApartado + ".png");
                OutputStream stream = new FileOutputStream(fC);
                // Saved as JPEG at quality 10 even though the name ends in .png. The same holds
                // for the camera paths, while only the editor writes real PNG data.
                imagen.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                stream.flush();
                stream.close();
                // Loads the file just written. NO_STORE keeps a cached bitmap of the same path
                // from showing the old image.
                Picasso.with(root.getContext()).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenDiagnostico);
            } catch (IOException e) {
                Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            try {
                Uri path = data.getData();
                Bitmap imagen = MediaStore.Images.Media.getBitmap(root.getContext().getContentResolver(), path);
                // posicionG is set when a row is tapped, and it still points there when the
                // gallery returns.
                File fC = new File(listaDiagnostico.get(posicionG).getImagen());
                OutputStream stream = new FileOutputStream(fC);
                imagen.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                stream.flush();
                stream.close();
                Picasso.with(root.getContext()).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenDiagnostico);
            } catch (IOException e) {
                Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Applies camera parameters until one attempt fails. After that, parametrosC stays false for
     * the fragment's life, so later calls, the flash toggles included, skip setParameters.
     */
    public void AplicarParametros (Camera camara, Camera.Parameters p){
        if (parametrosC){
            try {
                camara.setParameters(p);
            } catch (Exception e) {
                Toast.makeText(root.getContext(),"NO ACEPTA PARAMETROS",Toast.LENGTH_SHORT).show();
                parametrosC = false;
            }
        }
    }
    /**
     * Starts true and only AplicarParametros sets it to false, after the first rejected parameter
     * set.
     */
    boolean parametrosC = true;


    /**
     * Camera dialog for an existing diagnostic entry. It matches abrirCamara2 except that the shot
     * overwrites the file of the entry at posicion.
     */
    public void abrirCamara3 (ImageView imagenRecibida,Context contexto,int posicion){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
            View vistaAD = getLayoutInflater().inflate(R.layout.item_camara, null);
            FrameLayout camara = vistaAD.findViewById(R.id.camara);
            ImageView flash = vistaAD.findViewById(R.id.imageView3);
            ImageView logoP = vistaAD.findViewById(R.id.imageView2);
            // Camera.open throws if the camera cannot be opened. The outer catch then only shows a
            // toast and no dialog.
            camaraF = Camera.open(0);
            Camera.Parameters p = camaraF.getParameters();
            // Parameters go through AplicarParametros, so a device that rejects them still gets a
            // preview with its defaults.
            p.set("orientation","portrait");
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            AplicarParametros(camaraF,p);
            // Rotates the preview by 90 degrees for portrait display. It does not rotate the bytes
            // that takePicture delivers.
            camaraF.setDisplayOrientation(90);
            // The preview surface is added to the dialog's frame before the dialog is shown.
            camara.addView(new surfaceView(root.getContext(),camaraF));
            builder.setView(vistaAD);
            cread = builder.create();
            cread.show();
            // A one-element array so the anonymous listener can flip the flash state. Here 0 means
            // off and 1 means torch.
            final int [] tipoFlash = {0};
            flash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(tipoFlash[0] ==0){
                        flash.setImageResource(R.drawable.foquito_amarillo);
                        // Each toggle reads the current parameters again, sets the same
                        // orientation and focus, then sets the flash mode and restarts the
                        // preview.
                        Camera.Parameters p = camaraF.getParameters();
                        p.set("orientation","portrait");
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF,p);
                        camaraF.startPreview();
                        tipoFlash[0] =1;
                    }
                    else{
                        flash.setImageResource(R.drawable.foquito);
                        Camera.Parameters p = camaraF.getParameters();
                        p.set("orientation","portrait");
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        // Turning the torch off takes the same parameter path with FLASH_MODE_OFF.
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF,p);
                        camaraF.startPreview();
                        tipoFlash[0] =0;
                    }
                }
            });

            logoP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides and disables the shutter at once, so a second tap cannot call
                    // takePicture while a capture is running.
                    logoP.setEnabled(false);
                    logoP.setVisibility(View.INVISIBLE);
                    try {
                        // Only the JPEG callback is given. The shutter and raw callbacks are null.
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                try {
                                    // Dismisses the camera dialog before saving, so the entry
                                    // dialog behind it shows again.
                                    cread.dismiss();
                                    // The camera delivers JPEG bytes, and they are decoded so they
                                    // can be compressed again at quality 10.
                                    Bitmap imagen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    Bitmap nueva = rotateBitmap(imagen, 180);
                                    // This variant writes to the photo of the entry being edited,
                                    // not to the next new entry's name.
                                    File fC = new File(listaDiagnostico.get(posicion).getImagen());
                                    OutputStream stream = new FileOutputStream(fC);
                                    nueva.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                                    stream.flush();
                                    stream.close();
                                    // The preview is refreshed in the ImageView and with the
                                    // context that the caller passed in.
                                    Picasso.with(contexto).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenRecibida);
                                } catch (FileNotFoundException e) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure in building the dialog or opening the camera lands here.
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Camera dialog for a new diagnostic entry. The shot goes to the file the next added entry
     * will keep.
     */
    public void abrirCamara2 (ImageView imagenRecibida,Context contexto){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
            View vistaAD = getLayoutInflater().inflate(R.layout.item_camara, null);
            FrameLayout camara = vistaAD.findViewById(R.id.camara);
            ImageView flash = vistaAD.findViewById(R.id.imageView3);
            ImageView logoP = vistaAD.findViewById(R.id.imageView2);
            camaraF = Camera.open(0);
            Camera.Parameters p = camaraF.getParameters();
            p.set("orientation","portrait");
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            AplicarParametros(camaraF,p);
            camaraF.setDisplayOrientation(90);
            camara.addView(new surfaceView(root.getContext(),camaraF));
            builder.setView(vistaAD);
            cread = builder.create();
            cread.show();
            final int [] tipoFlash = {0};
            flash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(tipoFlash[0] ==0){
                        flash.setImageResource(R.drawable.foquito_amarillo);
                        Camera.Parameters p = camaraF.getParameters();
                        p.set("orientation","portrait");
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF,p);
                        camaraF.startPreview();
                        tipoFlash[0] =1;
                    }
                    else{
                        flash.setImageResource(R.drawable.foquito);
                        Camera.Parameters p = camaraF.getParameters();
                        p.set("orientation","portrait");
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF,p);
                        camaraF.startPreview();
                        tipoFlash[0] =0;
                    }
                }
            });

            logoP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoP.setEnabled(false);
                    logoP.setVisibility(View.INVISIBLE);
                    try {
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                try {
                                    cread.dismiss();
                                    Bitmap imagen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    Bitmap nueva = rotateBitmap(imagen, 180);
                                    File file = Environment.getExternalStorageDirectory();
                                    // This variant writes to numeroApartado, the name a new
                                    // entry will keep when agregar adds it.
                                    File fC = new File(file.getAbsolutePath(), "/internamientoComponente/APARTADO" + numeroApartado + ".png");
                                    OutputStream stream = new FileOutputStream(fC);
                                    nueva.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                                    stream.flush();
                                    stream.close();
                                    Picasso.with(contexto).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenRecibida);
                                } catch (FileNotFoundException e) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }
    }



/**
 * Spinner for the suggestion presets, used together with conclusiones in onCreateView.
 */
Spinner sugerencias;



    /**
     * Rebuilds the layout manager and the adapter on every call, so the list of diagnostics always
     * reflects listaDiagnostico in full.
     */
    public void llenarDiagnostico() {
        recyclerDiagnostico.setLayoutManager(new GridLayoutManager(root.getContext(), 1));
        final AdaptadorDiagnostico adp = new AdaptadorDiagnostico(listaDiagnostico,root.getContext());
        recyclerDiagnostico.setAdapter(adp);
        adp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's adapter index picks the entry that this edit dialog reads and
                // changes.
                final int pos = recyclerDiagnostico.getChildAdapterPosition(view);
                // Stored in a field because the gallery result arrives in onActivityResult, which
                // has no other way to know the row.
                posicionG = pos;
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View vistaG = getLayoutInflater().inflate(R.layout.iteme_diagnostico,null);
                builder.setView(vistaG);
                AlertDialog creado = builder.create();
                creado.show();
                final Button agregar = vistaG.findViewById(R.id.agregar);
                Button cancelar = vistaG.findViewById(R.id.cancelar);
                EditText apartado = vistaG.findViewById(R.id.apartado);
                EditText descripcion = vistaG.findViewById(R.id.descripcion);
                // Rebinds the shared preview to this edit dialog, so camera and gallery results
                // render here.
                imagenDiagnostico = vistaG.findViewById(R.id.imagenDiagnostico);
                Button tomarFoto = vistaG.findViewById(R.id.tomarFoto);
                Button adjuntarFoto = vistaG.findViewById(R.id.adjuntarFoto);
                // Prefills the fields from the entry. Changes are only written back when agregar
                // is pressed.
                apartado.setText(listaDiagnostico.get(pos).getApartado());
                descripcion.setText(listaDiagnostico.get(pos).getDescripcion());
                // Opening an existing entry reads the image back from the path it was given
                // when it was added.
                final File fC = new File(listaDiagnostico.get(pos).getImagen());
                // Loads the saved file without the memory cache, so earlier edits of the same path
                // show.
                Picasso.with(root.getContext()).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenDiagnostico);

                imagenDiagnostico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fC.isFile()) {
                            Bitmap imagen = BitmapFactory.decodeFile(fC.getAbsolutePath());
                            Vista[] canD = {new Vista(root.getContext())};
                            canD[0].cambiarTamaño(5);
                            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                            View vistaG = getLayoutInflater().inflate(R.layout.item_editar_imagen, null);
                            Button confirmar = vistaG.findViewById(R.id.confirmarE);
                            Button limpiar = vistaG.findViewById(R.id.limpiar);
                            Spinner colores = vistaG.findViewById(R.id.coloresPincel);
                            builder.setView(vistaG);
                            final RelativeLayout layout = vistaG.findViewById(R.id.canvasA);
                            ImageView ie = layout.findViewById(R.id.imagenEditar);
                            ie.setImageBitmap(imagen);
                            layout.addView(canD[0]);
                            final AlertDialog crear = builder.create();
                            crear.show();

                            colores.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"NEGRO", "ROJO", "AZUL", "VERDE", "BLANCO",}));
                            colores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    canD[0].cambiarColor(colores.getSelectedItemPosition());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            colores.setSelection(1);


                            confirmar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bitmap bitmapL = getBitmapFromView(layout);
                                    // Saves to the entry's own path, so editing row pos replaces
                                    // that entry's photo and no other.
                                    final File fC = new File(listaDiagnostico.get(pos).getImagen());
                                    try {
                                        OutputStream stream = new FileOutputStream(fC);
                                        bitmapL.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        stream.flush();
                                        stream.close();
                                        Picasso.with(root.getContext()).load(fC).resize(600, 600).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().into(imagenDiagnostico);
                                    } catch (FileNotFoundException e) {
                                        Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                    }
                                    crear.dismiss();
                                }
                            });

                            limpiar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    layout.removeView(canD[0]);
                                    canD[0] = new Vista(root.getContext());
                                    canD[0].cambiarTamaño(5);
                                    layout.addView(canD[0]);
                                    colores.setSelection(0);
                                    Toast.makeText(root.getContext(), "LIMPIANDO...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(root.getContext(), "PRIMERO TOME UNA FOTO O ADJUNTELA", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                adjuntarFoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        // Request code 2 sends the picked image to the entry at posicionG.
                        startActivityForResult(intent, 2);
                    }
                });
                tomarFoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes pos so that abrirCamara3 overwrites this entry's file.
                        abrirCamara3(imagenDiagnostico,vistaG.getContext(),pos);
                    }
                });

                agregar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the texts are written back. The photo path set when the entry was
                        // added stays the same.
                        listaDiagnostico.get(pos).setApartado(apartado.getText().toString());
                        listaDiagnostico.get(pos).setDescripcion(descripcion.getText().toString());
                        llenarDiagnostico();
                        creado.dismiss();
                    }
                });
                cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In this dialog cancelar deletes the entry and its photo file. Both
                        // branches remove the entry, and only the file deletion depends on the
                        // file existing.
                        File file = new File(listaDiagnostico.get(pos).getImagen());
                        if (file.isFile()) {
                            file.delete();
                            // Removing shifts later entries down by one, and the recycler is
                            // rebuilt right after.
                            listaDiagnostico.remove(pos);
                            llenarDiagnostico();
                            creado.dismiss();
                        } else {
                            listaDiagnostico.remove(pos);
                            llenarDiagnostico();
                            creado.dismiss();
                        }
                    }
                });

            }
        });
    }


    /**
     * Index of the diagnostic row last opened for editing, or -1 before any row has been tapped.
     */
    int posicionG = -1;
    // The number in the next new diagnostic's photo name, APARTADO<n>.png. It grows by one for
    // each entry added and never goes back.
    int numeroApartado = 0;
    /**
     * Runs the whole PDF build, the file read and the Base64 encoding on a new thread. Only the
     * upload and the error toast are posted back to the UI thread.
     */
    public void generarInformeTecnico () throws FileNotFoundException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept out here so that the finally block closes the PDF file even when building it
                // fails.
                FileOutputStream salidaPdf = null;
                try {
                    // A4 with 10-point margins on each side. The page border drawn in EventosPages
                    // sits at about the same inset.
                    Document documento = new Document(PageSize.A4);
                    documento.setMargins(10, 10, 10, 10);
                    // Fixed output name. Each generation overwrites the previous
                    // Internamiento.pdf.
                    String path = Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/Internamiento.pdf";
                    salidaPdf = new FileOutputStream(path);
                    PdfWriter writer = PdfWriter.getInstance(documento,salidaPdf);
                    // The page event draws the border rectangle at the end of every page.
                    writer.setPageEvent(new EventosPages());
                    documento.open();
                    //FORMAS DE LETRA
                    Font fuente = new Font();
                    fuente.setSize(12);
                    fuente.setStyle(Font.BOLD);
                    Font fuente3 = new Font();
                    fuente3.setSize(12);
                    fuente3.setStyle(Font.BOLD);
                    fuente3.setColor(BaseColor.BLUE);
                    Font fuente5 = new Font();
                    fuente5.setSize(12);
                    fuente5.setStyle(Font.BOLD);
                    fuente5.setColor(BaseColor.RED);
                    Font subTitulo = new Font();
                    subTitulo.setSize(10);
                    Font texto = new Font();
                    texto.setStyle(Font.BOLD);
                    texto.setSize(11);
                    Font textoC = new Font();
                    textoC.setStyle(Font.UNDERLINE);
                    textoC.setSize(11);
                    Font infe = new Font();
                    infe.setSize(7);
                    Font blanco = new Font();
                    blanco.setStyle(Font.BOLD);
                    blanco.setColor(BaseColor.WHITE);
                    blanco.setSize(10);
                    //CABECERA DEL DOCUMENTO
                    Bitmap iconoLogo = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo_fondo)).getBitmap();
                    ByteArrayOutputStream streamL = new ByteArrayOutputStream();
                    iconoLogo.compress(Bitmap.CompressFormat.PNG, 50, streamL);
                    Image imagenLogo = Image.getInstance(streamL.toByteArray());
                    // Forces a size of 170 by 50 points. At y 762 the logo reaches up to 812,
                    // below the A4 top edge at 842.
                    imagenLogo.scaleAbsoluteHeight(50);
                    imagenLogo.scaleAbsoluteWidth(170);
                    // The second logo is placed further right at the same height, sized 100 by 50.
                    imagenLogo.setAbsolutePosition(68, 762);
                    documento.add(imagenLogo);
                    Bitmap iconoB = ((BitmapDrawable)getResources().getDrawable(R.drawable.bosch)).getBitmap();
                    ByteArrayOutputStream streamB = new ByteArrayOutputStream();
                    iconoB.compress(Bitmap.CompressFormat.PNG, 50, streamB);
                    Image imagenB = Image.getInstance(streamB.toByteArray());
                    imagenB.scaleAbsoluteHeight(50);
                    imagenB.scaleAbsoluteWidth(100);
                    imagenB.setAbsolutePosition(427, 762);
                    documento.add(imagenB);
                    //FECHA ACTUAL
                    Calendar calendario = Calendar.getInstance();
                    String fecha ="",dia ="",mes ="",ano="";
                    // Pads the day to two digits. Day 7 becomes "07", while day 12 stays "12".
                    if (calendario.get(Calendar.DAY_OF_MONTH)<10){
                        dia = "0" + calendario.get(Calendar.DAY_OF_MONTH);
                    }
                    else{
                        dia = String.valueOf(calendario.get(Calendar.DAY_OF_MONTH));
                    }
                    // Calendar.MONTH counts from 0, so 1 is added before padding. For example,
                    // MONTH 10 gives 11 and MONTH 2 gives "03".
                    if ((calendario.get(Calendar.MONTH)+1)<10){
                        mes = "0" + (calendario.get(Calendar.MONTH)+1);
                    }
                    else{
                        mes = String.valueOf(calendario.get(Calendar.MONTH)+1);
                    }
                    ano = String.valueOf(calendario.get(Calendar.YEAR));
                    // Builds day/month/year, for example 07 and 11 give "07/11/" followed by the
                    // four-digit year.
                    fecha = dia + "/" + mes +"/" + ano;
                    // The leading newlines push the title below the absolutely placed logos, which
                    // the flowing text does not know about.
                    Paragraph titulo = new Paragraph(new Phrase("\n\n\n\n\nINFORME TÉCNICO",fuente));
                    titulo.setAlignment(Element.ALIGN_CENTER);
                    documento.add(titulo);
                    Paragraph vacio = new Paragraph(new Phrase("\n",fuente));
                    documento.add(vacio);
                    //PARTE I _____________________________________________________________________________________
                    //SALUDOS
                    PdfPTable cuadroI = new PdfPTable(4);
                    PdfPCell celdaPrimera = new PdfPCell(new Phrase("Fecha : "+fecha,texto));
                    celdaPrimera.setPadding(5);
                    celdaPrimera.setBorder(PdfPCell.NO_BORDER);
                    cuadroI.addCell(celdaPrimera);
                    PdfPCell celdaV = new PdfPCell();
                    celdaV.setBorder(PdfPCell.TOP | PdfPCell.LEFT);
                    celdaV.setBorder(PdfPCell.NO_BORDER);
                    cuadroI.addCell(celdaV);
                    cuadroI.addCell(celdaV);
                    // Reads the OT from the locked search field, so it matches the order whose
                    // data was loaded.
                    PdfPCell celdaSegunda = new PdfPCell(new Phrase("OT : "+numeroOT.getText().toString(),texto));
                    celdaSegunda.setBorder(PdfPCell.NO_BORDER);
                    cuadroI.addCell(celdaSegunda);
                    documento.add(cuadroI);
                    // A single-column, borderless table holds the addressee lines, the greeting
                    // and the first section.
                    PdfPTable cuadroII = new PdfPTable(1);
                    PdfPCell celdaTercera = new PdfPCell(new Phrase("SEÑORES : "+dataInforme.getCliente(),texto));
                    celdaTercera.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaTercera);
                    PdfPCell celdaCuarta = new PdfPCell(new Phrase("ATENCIÓN : "+atencionT.getText(),texto));
                    celdaCuarta.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaCuarta);
                    PdfPCell celdaQuinta = new PdfPCell(new Phrase("REFERENCIA : "+referenciaT.getText(),texto));
                    celdaQuinta.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaQuinta);
                    PdfPCell celdaSexta= new PdfPCell(new Phrase("CODIGO : "+dataInforme.getNumero(),texto));
                    celdaSexta.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaSexta);
                    PdfPCell celdaSeptima = new PdfPCell(new Phrase("PLACA : "+dataInforme.getPlaca(),texto));
                    celdaSeptima.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaSeptima);
                    PdfPCell celdaOctava = new PdfPCell(new Phrase("\n",texto));
                    celdaOctava.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaOctava);
                    PdfPCell celdaNovena= new PdfPCell(new Phrase("De nuestra Consideración:",texto));
                    celdaNovena.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaNovena);
                    PdfPCell celdaDecima = new PdfPCell(new Phrase("\n",subTitulo));
                    celdaDecima.setBorder(PdfPCell.NO_BORDER);
                    PdfPCell celdaOnceava = new PdfPCell(new Phrase("Nos dirigimos a Uds., a fin de saludarlos y agradeciendo la preferencia que nos otorgan, siendo ustedes nuestro compromiso cada día de prestarle un servicio de calidad." +
                            " A la vez informarle sobre el trabajo en referencia",subTitulo));
                    celdaOnceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaOnceava);
                    PdfPCell celdadoceava = new PdfPCell(new Phrase("_________________________________________________________________________________\n\n",subTitulo));
                    celdadoceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdadoceava);
                    PdfPCell celdatreceava= new PdfPCell(new Phrase("01 ANTECEDENTES :",texto));
                    celdatreceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdatreceava);
                    // The order description from the server starts the background sentence.
                    PdfPCell celdacatorceava= new PdfPCell(new Phrase(dataInforme.getDescripcion()+" ingresó al laboratorio para su diagnóstico.",subTitulo));
                    celdacatorceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdacatorceava);
                    PdfPCell celdaquinceava= new PdfPCell(new Phrase("\n\n",subTitulo));
                    celdaquinceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroII.addCell(celdaquinceava);
                    //SEGUNDA PARTE
                    documento.add(cuadroII);
                    // With no server images this step is skipped, and the diagnostic page follows
                    // straight after section 01.
                    if (imagenesInforme.size()>0){
                        PdfPTable cuadroImagen = new PdfPTable(1);
                        // Only the first server image is downloaded. descargarImagen does network
                        // I/O, which is allowed here because this runs off the UI thread.
                        Bitmap iconoB2 = descargarImagen(MainActivity.url+imagenesInforme.get(0).getRuta());
                        // A failed download gives null. It ends the report like any other error.
                        if (iconoB2 == null) throw new IOException("NO SE DESCARGO LA IMAGEN");
                        ByteArrayOutputStream streamB2 = new ByteArrayOutputStream();
                        // The downloaded bitmap is compressed again to PNG bytes, because iText's
                        // Image.getInstance here takes encoded bytes.
                        iconoB2.compress(Bitmap.CompressFormat.PNG, 100, streamB2);
                        Image imagenB2 = Image.getInstance(streamB2.toByteArray());
                        imagenB2.scaleAbsoluteWidth(100);
                        imagenB2.scaleAbsoluteHeight(60);
                        imagenB2.setAlignment(Element.ALIGN_CENTER);
                        // The true flag fits the image to the cell width.
                        PdfPCell cda =  new PdfPCell(imagenB2,true);
                        cda.setBorder(PdfPCell.NO_BORDER);
                        cda.setPadding(5);
                        cuadroImagen.addCell(cda);
                        documento.add(cuadroImagen);
                    }
                    //SEGUNDA PÁGINA
                    documento.newPage();
                    // The diagnostic section starts on a new page, after the first page's header,
                    // addressee and background.
                    PdfPTable cuadroIII = new PdfPTable(1);
                    PdfPCell celdadecimaQuinceava = new PdfPCell(new Phrase("\n02 DIAGNOSTICO:",texto));
                    celdadecimaQuinceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroIII.addCell(celdadecimaQuinceava);
                    PdfPCell celdaSeisceava = new PdfPCell(new Phrase("Se procedió con el desarmado para realizar una inspección visual de las piezas internas y se encontró lo siguiente:",subTitulo));
                    celdaSeisceava.setBorder(PdfPCell.NO_BORDER);
                    cuadroIII.addCell(celdaSeisceava);
                    PdfPCell celdaDiecisieteava = new PdfPCell(new Phrase("\n\n",subTitulo));
                    celdaDiecisieteava.setBorder(PdfPCell.NO_BORDER);
                    cuadroIII.addCell(celdaDiecisieteava);
                    // One heading, description and photo block per entry, in the order the entries
                    // were added.
                    for (int i = 0; i <listaDiagnostico.size() ; i++) {
                        // Headings are centered and underlined with textoC. The leading newlines
                        // separate them from the previous photo.
                        PdfPCell celdaDiecisieteava2 = new PdfPCell(new Phrase("\n\n"+listaDiagnostico.get(i).getApartado(),textoC));
                        celdaDiecisieteava2.setBorder(PdfPCell.NO_BORDER);
                        celdaDiecisieteava2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cuadroIII.addCell(celdaDiecisieteava2);
                        PdfPCell celdaDieciochoava = new PdfPCell(new Phrase("\n-"+listaDiagnostico.get(i).getDescripcion() + "\n\n",subTitulo));
                        celdaDieciochoava.setBorder(PdfPCell.NO_BORDER);
                        celdaDieciochoava.setHorizontalAlignment(Element.ALIGN_LEFT);
                        cuadroIII.addCell(celdaDieciochoava);
                        // Each diagnostic image is read from its file path here, so the file must
                        // still exist at this point. agregar only adds an entry when its photo
                        // file is present, and the file is deleted only with its entry.
                        Image logoC = Image.getInstance(listaDiagnostico.get(i).getImagen());
                        // Each photo is stretched to 300 by 200 points whatever its aspect ratio.
                        logoC.scaleAbsoluteWidth(300);
                        logoC.scaleAbsoluteHeight(200);
                        logoC.setAlignment(Element.ALIGN_CENTER);
                        // False keeps the scaled size instead of fitting the image to the cell
                        // width.
                        PdfPCell imagenP =  new PdfPCell(logoC,false);
                        imagenP.setHorizontalAlignment(Element.ALIGN_CENTER);
                        imagenP.setBorder(PdfPCell.NO_BORDER);
                        cuadroIII.addCell(imagenP);
                    }
                    documento.add(cuadroIII);

                    // Processes section: the free-text intro from procesoT followed by one bullet
                    // per line in listaProcesos.
                    PdfPTable cuadroIV = new PdfPTable(1);
                    PdfPCell celdaDiecinueveava = new PdfPCell(new Phrase("\n\n03 PROCESOS:",texto));
                    celdaDiecinueveava.setBorder(PdfPCell.NO_BORDER);
                    cuadroIV.addCell(celdaDiecinueveava);
                    // An empty procesoT still adds an empty cell, so the layout stays the same.
                    PdfPCell celdaVeinteava = new PdfPCell(new Phrase(procesoT.getText().toString(),subTitulo));
                    celdaVeinteava.setBorder(PdfPCell.NO_BORDER);
                    cuadroIV.addCell(celdaVeinteava);
                    PdfPCell celdaVeintiunava = new PdfPCell(new Phrase("\n",subTitulo));
                    celdaVeintiunava.setBorder(PdfPCell.NO_BORDER);
                    cuadroIV.addCell(celdaVeintiunava);
                    //PULETOS
                    for (int i = 0; i <listaProcesos.size() ; i++) {
                        // Each line is prefixed with "- " to act as a bullet. Lines keep the order
                        // of the list.
                        PdfPCell vieintiunava = new PdfPCell(new Phrase("- "+listaProcesos.get(i),subTitulo));
                        vieintiunava.setBorder(PdfPCell.NO_BORDER);
                        cuadroIV.addCell(vieintiunava);
                    }
                    documento.add(cuadroIV);
                    //PARTE CONCLUSION

                    PdfPTable cuadroV = new PdfPTable(1);
                    PdfPCell celdaCuatro = new PdfPCell(new Phrase("\n\n04 CONCLUSIÓN:",texto));
                    celdaCuatro.setBorder(PdfPCell.NO_BORDER);
                    cuadroV.addCell(celdaCuatro);
                    // Conclusion intro text, which preset 2 fills and preset 1 clears.
                    PdfPCell celdaCincuenta = new PdfPCell(new Phrase(conclusionT.getText().toString(),subTitulo));
                    celdaCincuenta.setBorder(PdfPCell.NO_BORDER);
                    cuadroV.addCell(celdaCincuenta);
                    PdfPCell celdaCincuentaUno = new PdfPCell(new Phrase("\n",subTitulo));
                    celdaCincuentaUno.setBorder(PdfPCell.NO_BORDER);
                    cuadroV.addCell(celdaCincuentaUno);
                    //PULETOS
                    for (int i = 0; i <listaConclusion.size() ; i++) {
                        // Bullets come from listaConclusion, covering preset lines and any the
                        // user added or edited.
                        PdfPCell celdaCinco = new PdfPCell(new Phrase("- "+listaConclusion.get(i),subTitulo));
                        celdaCinco.setBorder(PdfPCell.NO_BORDER);
                        cuadroV.addCell(celdaCinco);
                    }
                    documento.add(cuadroV);
                    // SUGERENCIAS
                    PdfPTable cuadroVI = new PdfPTable(1);
                    PdfPCell celdaCincuentaDos = new PdfPCell(new Phrase("\n\n05 SUGERENCIAS:",texto));
                    celdaCincuentaDos.setBorder(PdfPCell.NO_BORDER);
                    cuadroVI.addCell(celdaCincuentaDos);
                    // The suggestion intro comes from sugerenciaT, which either preset clears.
                    PdfPCell celdaCincuentaTres = new PdfPCell(new Phrase(sugerenciaT.getText().toString(),subTitulo));
                    celdaCincuentaTres.setBorder(PdfPCell.NO_BORDER);
                    cuadroVI.addCell(celdaCincuentaTres);
                    PdfPCell celdaCincuentaCuatro = new PdfPCell(new Phrase("\n",subTitulo));
                    celdaCincuentaCuatro.setBorder(PdfPCell.NO_BORDER);
                    cuadroVI.addCell(celdaCincuentaCuatro);
                    //PULETOS
                    for (int i = 0; i <listaSugerencias.size() ; i++) {
                        // Same bullet layout as the two sections before it.
                        PdfPCell celdaCincueta5 = new PdfPCell(new Phrase("- "+listaSugerencias.get(i),subTitulo));
                        celdaCincueta5.setBorder(PdfPCell.NO_BORDER);
                        cuadroVI.addCell(celdaCincueta5);
                    }
                    documento.add(cuadroVI);
                    PdfPTable cuadroVII = new PdfPTable(1);
                    PdfPCell celdaIdentificador = new PdfPCell(new Phrase("\n\n",texto));
                    celdaIdentificador.setBorder(PdfPCell.NO_BORDER);
                    cuadroVII.addCell(celdaIdentificador);
                    // Closing contact block, centered with padding inside a bordered cell.
                    PdfPCell celdaIdentificadorDos = new PdfPCell(new Phrase("Para cualquier consulta o información les agradeceremos dirigirse a nuestro\n" +
                            "Departamento de Servicio, o comunicarse al 999000111\n" +
                            "CARLOS MENDEZ RUIZ\n" +
                            "Técnico Especialista en Sistemas de Inyección Diésel",texto));
                    celdaIdentificadorDos.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaIdentificadorDos.setPadding(10);
                    // Its border is 3 points wide and uses the same colour as the page border in
                    // EventosPages.
                    celdaIdentificadorDos.setBorderWidth(3);
                    celdaIdentificadorDos.setBorderColor(new BaseColor(9, 48, 89));
                    cuadroVII.addCell(celdaIdentificadorDos);
                    documento.add(cuadroVII);
                    //FINALIZAMOS SU CREACIÓN
                    documento.close();
                    //PROCESO PARA SUBIR EL ARCHIVO
                    File archivo = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/Internamiento.pdf");
                    // The file length is cast to int to size the buffer. The whole PDF is held in
                    // memory, and then again as Base64 text.
                    final int tamanio = (int) archivo.length();
                    byte[] bytes = new byte[tamanio];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(archivo));
                    bis.read(bytes, 0, bytes.length);
                    bis.close();
                    // NO_WRAP gives one line with no breaks, so the whole file goes out as a
                    // single form field.
                    String informe = Base64.encodeToString(bytes,Base64.NO_WRAP);
                    // The upload creates a ProgressDialog, so it is handed back to the UI thread.
                    // A runnable posted to root never runs once the user has left the screen.
                    root.post(new Runnable() {
                        public void run(){
                            insertarPdf(informe);
                        }
                    });
                } catch (DocumentException | IOException e) {
                    // Nothing is uploaded, and the user is told on the UI thread.
                    root.post(new Runnable() {
                        public void run(){
                            Toast.makeText(root.getContext(),"ERROR AL GENERAR EL PDF",Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    try {
                        if (salidaPdf != null) salidaPdf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }).start();
    }
    /**
     * Page event handler. Only onEndPage does anything, and the other callbacks are required by
     * the interface.
     */
    public class EventosPages implements PdfPageEvent{

        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {

        }

        @Override
        public void onStartPage(PdfWriter writer, Document document) {

        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Draws straight onto the page's content layer, above the flowed content.
            PdfContentByte cabecera = writer.getDirectContent();
            // Corners at (10,10) and (586,835). On an A4 page of 595 by 842 points, this leaves 10
            // points at the left and bottom, 9 at the right and 7 at the top.
            Rectangle pagina = new Rectangle(10, 10, 586,835);
            // All four sides are enabled, so a full frame is drawn around each page.
            pagina.setBorder(Rectangle.LEFT | Rectangle.RIGHT |Rectangle.BOTTOM | Rectangle.TOP);
            pagina.setBorderWidth(2);
            pagina.setBorderColor(new BaseColor(9, 48, 89));
            // Variable borders let each side be drawn on its own with the given width and colour.
            pagina.setUseVariableBorders(true);
            pagina.rectangle(10,10);
            cabecera.rectangle(pagina);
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

    public Bitmap rotateBitmap(Bitmap bitmap, int rot) {

        return bitmap;
    }

    // 0 while no stroke is in progress, 1 once the path start point is set
    int com = 0;

    /**
     * Drawing overlay for the image editor. Touch events store the point and the action, and
     * onDraw extends one Path and draws all of it again with the single Paint.
     */
    class Vista extends View {
        /**
         * Last touch action, set to "down", "move" or "up". The start value matches none of these,
         * so onDraw adds nothing before the first touch.
         */
        String acion ="accion";
        Paint p;
        Path path = new Path();
        /**
         * x and y hold the last touch point. They stay 0 until the first touch, and onDraw skips
         * that case.
         */
        float x,y,x2,y2;
        public Vista(Context context) {
            super(context);
            p = new Paint();
            // This stroke width of 3 is replaced by cambiarTamaño right after construction in both
            // editors.
            p.setStrokeWidth(3);
        }
        public void cambiarTamaño (int tamaño){
            p.setStrokeWidth(tamaño);
        }
        /**
         * Values outside 0 to 4 leave the colour unchanged.
         */
        public void cambiarColor (int posicion){
            switch (posicion){
                case 0:
                    p.setColor(Color.BLACK);
                    break;
                case 1:
                    p.setColor(Color.RED);
                    break;
                case 2:
                    p.setColor(Color.BLUE);
                    break;
                case 3:
                    p.setColor(Color.GREEN);
                    break;
                case 4:
                    p.setColor(Color.WHITE);
                    break;
            }
        }
        @Override
        protected void onDraw(Canvas c) {
            // Stroke style draws the path as lines instead of filling the shapes it encloses.
            p.setStyle(Paint.Style.STROKE);
            // A touch exactly at (0,0) is ignored, the same as the state before any touch.
            if (!(x == 0.0f && y == 0.0f)) {
                // com is a fragment field, so the start-point flag is shared by every Vista
                // instance and not held per overlay.
                if (com == 0) {
                    path.moveTo(x, y);
                    com=1;
                }
                // A new press starts a new subpath at the touch point. Earlier strokes stay in the
                // Path and are drawn again.
                if (acion.equals("down")) {
                    path.moveTo(x, y);
                    c.drawPath(path,p);
                }
                // Each move adds a straight segment to the last point, so a drag becomes a
                // polyline.
                if (acion.equals("move")) {
                    path.lineTo(x, y);
                    c.drawPath(path,p);

                }
                // Lifting adds the final segment and resets com, so the next stroke's start point
                // is set again.
                if (acion.equals("up")) {
                    path.lineTo(x, y);
                    c.drawPath(path,p);
                    com=0;
                }
            }
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touch coordinates are relative to this view, which fills the editor layout over the
            // photo.
            x = event.getX();
            y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                acion = "down";
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                acion = "move";
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                acion = "up";
            }
            // Asks for a redraw, and onDraw applies the action stored just above.
            invalidate();
            // Returning true takes the whole gesture, so move and up events keep coming to this
            // view.
            return true;
        }
    }
    /**
     * Binds a string list to its RecyclerView and lets a tap on a row edit or delete that line.
     * Every change calls this method again, creating a new adapter with the listener attached.
     */
    public void llenarRecycler (final RecyclerView lista, final View vistaAux, final ArrayList<String> listaG){
        lista.setLayoutManager(new GridLayoutManager(vistaAux.getContext(),1));
        // The adapter is built on the list object itself, so any later change to listaG shows up
        // at the next rebind.
        final AdaptadorDG adp = new AdaptadorDG(listaG,root.getContext());
        lista.setAdapter(adp);
        adp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's index. The edit dialog reads the line at this index and writes
                // back to it.
                final int pos = lista.getChildAdapterPosition(view);
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View view1 = getLayoutInflater().inflate(R.layout.editar_linea, null);
                Button editar = view1.findViewById(R.id.editar);
                Button eliminar = view1.findViewById(R.id.eliminar);
                final EditText linea = view1.findViewById(R.id.linea);
                linea.setText(listaG.get(pos));
                builder.setView(view1);
                final AlertDialog creado = builder.create();
                creado.show();
                eliminar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing shifts later lines up by one. The rebind right after gives
                        // every row its current index.
                        listaG.remove(pos);
                        llenarRecycler (lista,vistaAux,listaG);
                        creado.dismiss();
                    }
                });
                editar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the line in place, keeping its position in the list and in the
                        // PDF.
                        listaG.set(pos,linea.getText().toString());
                        llenarRecycler (lista,vistaAux,listaG);
                        creado.dismiss();
                    }
                });
            }
        });
    }
    /**
     * Downloads and decodes one image over HTTP. It returns null if a connection or read throws
     * IOException, or if the bytes cannot be decoded.
     */
    private Bitmap descargarImagen (String urlD){
        Bitmap imagenb = null;
        try {
            URL url = new URL(urlD);
            // Does blocking network I/O, so it must run off the UI thread. Its one caller is the
            // report thread.
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            conexion.connect();
            InputStream entrada = conexion.getInputStream();
            // decodeStream reads the whole stream. A body that is not an image gives null instead
            // of an exception.
            imagenb = BitmapFactory.decodeStream(entrada);
            entrada.close();
            conexion.disconnect();
        } catch (IOException e) {
        }
        return imagenb;
    }
    /**
     * Uploads the Base64 PDF with the OT, the credentials and the order id. It shows a progress
     * dialog, so it must run on the UI thread, which is why the report thread posts it.
     */
    private String insertarPdf(final String informe){
        final ProgressDialog cargando = new ProgressDialog(root.getContext());
        cargando.setTitle("INSERTANDO PDF");
        cargando.setMessage("ESPERE...");
        cargando.setCancelable(false);
        // The dialog is not cancelable and stays up until one of the listeners dismisses it.
        cargando.show();
        StringRequest request = new StringRequest(Request.Method.POST, MainActivity.url + "informeTecnicoPDF", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all UI work when the fragment is no longer attached, for example after the
                // user has left the screen during the upload.
                if (!isAdded()) return;
                // Shows the server's reply text as it is, before the confirmation dialog.
                Toast.makeText(getContext(),response,Toast.LENGTH_LONG).show();
                cargando.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setCancelable(false);
                builder.setTitle("PDF INSERTADO")
                        .setMessage("SE INSERTO EL PDF DEL INFORME TECNICO DE LA OT : "+numeroOT.getText().toString()).setCancelable(false);
                builder.setPositiveButton("OK",null);
                builder.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                cargando.dismiss();
                // An error offers to send again. Each retry creates a new request with its own
                // progress dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setTitle("HUBO UN ERROR DE RED")
                        .setMessage("¿DESEA ENVIAR EL PDF DE NUEVO?")
                        .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retrying sends the same Base64 string again, so the PDF is not
                                // rebuilt.
                                insertarPdf(informe);
                            }
                        })
                        .setNegativeButton("CANCELAR",null);
                builder.setCancelable(false).show();
                Toast.makeText(root.getContext(), "ERROR AL INSERTAR EL PDF", Toast.LENGTH_SHORT).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these values at send time, so the OT comes from the locked search
                // field.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("ot",numeroOT.getText().toString());
                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                parametros.put("archivo", informe);
                // dataInforme's id comes from the last row of the search, linking the PDF to that
                // record.
                parametros.put("idInternamiento", String.valueOf(dataInforme.getId()));
                return parametros;
            }
        };
        // 60000 ms timeout with one retry. With Volley's default backoff multiplier of 1, the
        // retry waits 60000 + 60000 × 1 = 120000 ms, so a large PDF has two attempts before the
        // error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return informe;
    }
}
