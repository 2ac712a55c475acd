/*
 * Runs a delivery workflow for an OT inside one Fragment. The user enters an OT number, the server
 * returns its client, vehicle and component records, and dialogs let the user review them, take
 * component photos and draw two signatures. iText then builds an A4 PDF from that data, appends it
 * after the PDF already stored for the OT, uploads the merged file and offers to email it. Fields
 * such as clie, vehiculo, internamiento, listaComponente and valorOT carry the state shared
 * between the dialogs, the PDF builder and the network callbacks. The OT search must succeed
 * first: it reveals the generate button and starts the background download of
 * INTERNAMIENTO_OLD.pdf, which the later merge reads.
 */
package com.example.wvdiesel.ui.entrega;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.wvdiesel.AdaptadorR;
import com.example.wvdiesel.BEAN.Cliente;
import com.example.wvdiesel.BEAN.Internamiento;
import com.example.wvdiesel.BEAN.Local;
import com.example.wvdiesel.BEAN.Vehiculo;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import com.example.wvdiesel.SendMail;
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
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEvent;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose onCreateView wires the OT search button, the three data dialogs and the generate
 * button. The other methods are helpers called from those listeners or from background threads.
 * Vista draws signatures and EventosPages frames each generated page. Every Volley request goes
 * through the single queue field, and all code that runs off the main thread hands its UI work
 * back with root.post.
 */
public class EntregaFragment extends Fragment {
    private EntregaViewModel entregaViewModel;
    View root;
    EditText numeroOT;
    /**
     * generar_entrega starts disabled and invisible, and only a successful OT search turns it on.
     * busquedaOT starts that search, while datosCliente, datosUnidad and datosComponente each open
     * one editing dialog.
     */
    Button busquedaOT,datosCliente,datosUnidad,datosComponente,generar_entrega;
    /**
     * listaVendedores is rebuilt by obtenerVendedores with the placeholder "-- SELECCIONE --" at
     * index 0. personas_contacto is rebuilt by the OT search with "NINGUNO" at index 0, followed
     * by the contact names of the OT's client.
     */
    ArrayList<String> listaVendedores,personas_contacto;
    ArrayList<Local>listaLocales;
    /**
     * internamiento holds the component data of the found OT, including its ruta (the server path
     * of the stored PDF) and the normal or special description that the PDF prints.
     */
    Internamiento internamiento;
    /**
     * clie is the client shown in the client dialog and printed in the PDF. firmaCliente and
     * firmaR reuse Cliente only as holders for the two signers: the cliente field stores the typed
     * name, and the ruc field stores the DNI or the support technician text.
     */
    Cliente clie,firmaCliente,firmaR;
    /**
     * Both stay null until the matching dialog is confirmed. The PDF writes them into its
     * OBSERVACIÓN and FALLAS cells as they stand.
     */
    String fallaVehiculo,observacionCliente;
    Vehiculo vehiculo;
    Spinner localesHabilitados;
    RequestQueue queue;
    /**
     * camaraF is the camera opened by abrirCamara2, and cread is the camera dialog that
     * onPictureTaken dismisses. Both are overwritten each time the camera is opened again.
     */
    Camera camaraF;
    AlertDialog cread;
    /**
     * Set each time the component dialog opens, so it refers to the photo grid of the most recent
     * dialog.
     */
    RecyclerView recicladorG;
    /**
     * Fixed component types for the description spinner. Index 0 is the placeholder. The OT search
     * compares the server description with these entries to decide whether it is a normal or a
     * special description.
     */
    String[]listaDescripciones={"-- SELECCIONE --","TURBO","BOMBA DE INYECCION","BOMBA DE ALTA PRESION","INYECTORES MECANICOS","INYECTORES COMMON RAIL CRIN",
            "INYECTORES BOMBA","INYECTORES BOMBA HEUI","INYECTORES STH","INYECTORES PIEZO ELECTRICOS","ARRANCADOR","ALTERNADOR","VARIADOR DE AVANCE"};
    /**
     * Starts true and becomes false for the rest of the fragment's life after the first
     * setParameters failure. From then on, AplicarParametros no longer sends any parameters to the
     * camera.
     */
    boolean parametrosC=true;
    /**
     * Photo files taken for the component, in capture order. The file names track list positions
     * (COMPONENTE0, COMPONENTE1, ...), so the next capture's name is derived from the list size.
     */
    ArrayList<File>listaComponente;
    /**
     * True only after a search whose response had valor true. The client, unit and component
     * dialogs refuse to open while it is false.
     */
    boolean valorOT=false;
    /**
     * Path-start flag read and written by every Vista instance. Because it lives on the fragment,
     * a new signature canvas inherits whatever value the last one left.
     */
    int com_2=0;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        entregaViewModel =
                ViewModelProviders.of(this).get(EntregaViewModel.class);
        // The same root view supplies the Context for every dialog, toast and adapter below, and
        // it is the view that background threads post UI work to.
        root = inflater.inflate(R.layout.fragment_entrega, container, false);
        listaVendedores=new ArrayList<>();
        listaLocales=new ArrayList<>();
        internamiento=new Internamiento();
        clie=new Cliente();
        vehiculo=new Vehiculo();
        personas_contacto=new ArrayList<>();
        listaComponente=new ArrayList<>();
        firmaCliente=new Cliente();
        firmaR=new Cliente();
        // One queue for the fragment's whole view lifetime. onDestroyView stops it, so callbacks
        // for requests still queued are not dispatched after that.
        queue= Volley.newRequestQueue(root.getContext());
        datosCliente=(Button)root.findViewById(R.id.datosCliente);
        datosUnidad=(Button)root.findViewById(R.id.datosUnidad);
        busquedaOT=(Button)root.findViewById(R.id.busquedaOT);
        numeroOT=(EditText)root.findViewById(R.id.numeroOT);
        datosComponente=(Button)root.findViewById(R.id.datosComponente);
        generar_entrega=(Button)root.findViewById(R.id.generar_entrega);
        generar_entrega.setEnabled(false);
        generar_entrega.setVisibility(View.INVISIBLE);
        localesHabilitados=(Spinner)root.findViewById(R.id.localesHabilitados);
        // Both requests fire as soon as the view is created and fill their lists asynchronously. A
        // dialog opened before a response arrives sees an empty or stale list.
        locales();
        obtenerVendedores();
        // OT search: POSTs the typed number and, on valor true, loads the first client, unit and
        // component record into the shared fields. It then downloads the OT's stored PDF in the
        // background.
        busquedaOT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-cancelable, so it is dismissed explicitly on the success path, the JSON
                // error path and the network error path.
                final ProgressDialog cargando=new ProgressDialog(root.getContext());
                cargando.setTitle("BUSCANDO OT");
                cargando.setMessage("Espere...");
                cargando.setCancelable(false);
                cargando.show();
                StringRequest stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"buscarDataOT", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonIdentidad) {
                        try {
                            cargando.dismiss();
                            JSONObject object=new JSONObject(jsonIdentidad);
                            // getBoolean throws JSONException when valor is missing or not a
                            // boolean. That case falls into the catch below and shows the parser
                            // message instead of the not-found toast.
                            if(object.getBoolean("valor")){
                                generar_entrega.setEnabled(true);
                                generar_entrega.setVisibility(View.VISIBLE);
                                JSONArray arrayCliente=object.getJSONArray("cliente");
                                JSONArray arrayUnidad=object.getJSONArray("unidad");
                                JSONArray arrayComponente=object.getJSONArray("componente");
                                JSONObject jsonObjectC;
                                // Only index 0 of each array is read, and an empty array leaves
                                // the earlier contents of the target object untouched.
                                if(arrayComponente.length()>0){
                                    jsonObjectC=arrayComponente.getJSONObject(0);
                                    boolean auxDescripcion=false;
                                    // Example: descripcion "TURBO" matches an entry, so
                                    // descripcion becomes "TURBO" and descripcionEspecial becomes
                                    // "". A value found in no entry goes to descripcionEspecial
                                    // instead, with descripcion "". The PDF prints
                                    // descripcionEspecial whenever it is non-blank.
                                    for(int i=0;i<listaDescripciones.length;i++){
                                        if(listaDescripciones[i].equals(jsonObjectC.getString("descripcion"))){
                                            auxDescripcion=true;
                                            internamiento.setDescripcion(jsonObjectC.getString("descripcion"));
                                            internamiento.setDescripcionEspecial("");
                                            break;
                                        }
                                    }
                                    if(!auxDescripcion){
                                        internamiento.setDescripcion("");
                                        internamiento.setDescripcionEspecial(jsonObjectC.getString("descripcion"));
                                    }
                                    // ruta is the server-relative path that DescargarPDF later
                                    // appends to MainActivity.url.
                                    internamiento.setRuta(jsonObjectC.getString("ruta"));
                                    internamiento.setModelo(jsonObjectC.getString("modelo"));
                                    internamiento.setInyector(jsonObjectC.getString("inyector"));
                                    internamiento.setNumero(jsonObjectC.getString("numero"));
                                    internamiento.setRegulador(jsonObjectC.getString("regulador"));
                                    internamiento.setOtros(jsonObjectC.getString("otros"));
                                    internamiento.setFaltantes(jsonObjectC.getString("faltantes"));
                                    internamiento.setTrajo(jsonObjectC.getString("trajo"));
                                    internamiento.setFallas(jsonObjectC.getString("fallas"));
                                    internamiento.setLocal(jsonObjectC.getString("local"));
                                    internamiento.setFecha(jsonObjectC.getString("fecha"));
                                }
                                JSONObject jsonObjectU;
                                if(arrayCliente.length()>0){
                                    jsonObjectU=arrayCliente.getJSONObject(0);
                                    internamiento.setCliente(jsonObjectU.getString("cliente"));
                                    clie.setCliente(jsonObjectU.getString("cliente"));
                                    clie.setDireccion(jsonObjectU.getString("direccion"));
                                    clie.setRuc(jsonObjectU.getString("ruc"));
                                    clie.setEmail(jsonObjectU.getString("email"));
                                    clie.setTelefono(jsonObjectU.getString("telefono"));
                                    clie.setResponsable(jsonObjectU.getString("responsable"));
                                    clie.setVendedor(jsonObjectU.getString("vendedor"));
                                    JSONArray contactos=jsonObjectU.getJSONArray("pc");
                                    // Cleared and re-seeded so that a second search does not
                                    // append contacts to the first OT's list. "NINGUNO" stays at
                                    // index 0 as the default responsable choice.
                                    personas_contacto.clear();
                                    personas_contacto.add("NINGUNO");
                                    for(int i=0;i<contactos.length();i++){
                                        JSONObject pc=contactos.getJSONObject(i);
                                        personas_contacto.add(pc.getString("nombre"));
                                    }
                                }
                                JSONObject jsonObject;
                                if(arrayUnidad.length()>0){
                                    // The unit's placa is copied into both internamiento and
                                    // vehiculo so that they start out in agreement. Later, the
                                    // unit dialog's confirm button updates both of them together.
                                    jsonObject=arrayUnidad.getJSONObject(0);
                                    internamiento.setPlaca(jsonObject.getString("placa"));
                                    vehiculo.setPlaca(jsonObject.getString("placa"));
                                    vehiculo.setMarca(jsonObject.getString("marca"));
                                    vehiculo.setModelo(jsonObject.getString("modelo"));
                                    vehiculo.setAplicacion(jsonObject.getString("aplicacion"));
                                    vehiculo.setKmhora(jsonObject.getString("kmhora"));
                                    vehiculo.setLugar(jsonObject.getString("lugar"));
                                    vehiculo.setMsnm(jsonObject.getString("msnm"));
                                    vehiculo.setMotor(jsonObject.getString("motor"));
                                    vehiculo.setAnio(jsonObject.getString("anio"));
                                }
                                // Setting this before the download starts lets the dialogs open
                                // immediately. The PDF step, however, still needs the download
                                // thread to have finished writing INTERNAMIENTO_OLD.pdf.
                                valorOT=true;
                                Toast.makeText(root.getContext(), "OT ENCONTRADA EXITOSAMENTE", Toast.LENGTH_SHORT).show();
                                // Copied into a final local so the thread can use it. The download
                                // runs on a new thread because HttpURLConnection blocks, and
                                // Android forbids network I/O on the main thread.
                                final String ruta=internamiento.getRuta();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DescargarPDF(ruta);
                                    }
                                }).start();
                            }else{
                                // A failed search hides the generate button again and closes the
                                // dialogs. The shared objects keep whatever data an earlier
                                // successful search loaded.
                                generar_entrega.setEnabled(false);
                                generar_entrega.setVisibility(View.INVISIBLE);
                                valorOT=false;
                                Toast.makeText(root.getContext(), "NO SE ENCONTRÓ OT CON EL NÚMERO "+numeroOT.getText().toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            cargando.dismiss();
                            Toast.makeText(root.getContext(), "ERROR : "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cargando.dismiss();
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String,String>parametros=new HashMap<>();
                        // Every request in this class authenticates with the usuario and contra of
                        // MainActivity.usuarioRegistado.
                        parametros.put("usuario",MainActivity.usuarioRegistado.getUsuario());
                        parametros.put("contra",MainActivity.usuarioRegistado.getContra());
                        // getParams runs when Volley builds the request body, so it reads the OT
                        // field as it is at send time, not at click time.
                        parametros.put("ot",numeroOT.getText().toString());
                        return parametros;
                    }
                };
                queue.add(stringRequest);
            }
        });
        datosCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Client dialog: it shows clie's current values, lets the user re-look up the
                // client by RUC or name, add a contact person, and then confirm the edited values
                // back into clie.
                if(valorOT){
                    AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                    final View vistaCliente = getLayoutInflater().inflate(R.layout.vista_cliente, null);
                    builder.setView(vistaCliente);
                    AlertDialog creado = builder.create();
                    creado.show();
                    final EditText cliente = (EditText) vistaCliente.findViewById(R.id.cliente);
                    final EditText direccion = (EditText) vistaCliente.findViewById(R.id.direccion);
                    final EditText ruc = (EditText) vistaCliente.findViewById(R.id.ruc);
                    final EditText correo = (EditText) vistaCliente.findViewById(R.id.correo);
                    final EditText telefono = (EditText) vistaCliente.findViewById(R.id.telefono);
                    final EditText observacion=(EditText)vistaCliente.findViewById(R.id.observacion);
                    Button buscar_datos = (Button) vistaCliente.findViewById(R.id.validar_datos);
                    Button nuevo_responsable = (Button) vistaCliente.findViewById(R.id.agregar_asesor);
                    Button confirmar = (Button) vistaCliente.findViewById(R.id.confirmarDatos);
                    final Spinner vendedorS = (Spinner) vistaCliente.findViewById(R.id.vendedorS);
                    final Spinner responsableS = (Spinner) vistaCliente.findViewById(R.id.responsableS);
                    cliente.setText(clie.getCliente());
                    direccion.setText(clie.getDireccion());
                    ruc.setText(clie.getRuc());
                    telefono.setText(clie.getTelefono());
                    correo.setText(clie.getEmail());
                    observacion.setText(observacionCliente);
                    // The vendor adapter is built from a snapshot of listaVendedores taken now.
                    // Names that obtenerVendedores delivers later appear only when the dialog is
                    // reopened.
                    String[] itemsVendedores = new String[listaVendedores.size()];
                    for (int i = 0; i < itemsVendedores.length; i++) {
                        itemsVendedores[i] = listaVendedores.get(i);
                    }
                    vendedorS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, itemsVendedores));

                    if (valorOT) {
                        String[] respon = new String[personas_contacto.size()];
                        for (int i = 0; i < respon.length; i++) {
                            respon[i] = personas_contacto.get(i);
                        }
                        responsableS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, respon));
                        // Preselects the contact whose name equals clie's responsable. With no
                        // match, the spinner keeps its default first item, "NINGUNO".
                        for (int i = 0; i < personas_contacto.size(); i++) {
                            if (clie.getResponsable().equals(personas_contacto.get(i))) {
                                responsableS.setSelection(i);
                                break;
                            }
                        }
                        // Index 0 (the "-- SELECCIONE --" placeholder) stays selected when clie's
                        // vendedor is not in the list.
                        int posVendedor=0;
                        for (int i = 0; i < listaVendedores.size(); i++) {
                            if (clie.getVendedor().equals(listaVendedores.get(i))) {
                                posVendedor=i;
                                break;
                            }
                        }
                        vendedorS.setSelection(posVendedor);
                    } else {
                        responsableS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item,
                                new String[]{"NINGUNO"}));
                    }

                    nuevo_responsable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!valorOT){
                                Toast.makeText(root.getContext(), "DEBE BUSCAR EL CLIENTE O CREARLO PARA PODER AÑADIR UN ASESOR", Toast.LENGTH_LONG).show();
                            }else{
                                // Opens a second dialog to register a new contact for the client
                                // whose RUC is in clie. The contact spinner of the open client
                                // dialog is not refreshed afterwards.
                                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                                final View vistaNuevoResponsable = getLayoutInflater().inflate(R.layout.asesor, null);
                                builder.setView(vistaNuevoResponsable);
                                final AlertDialog asesorC=builder.create();
                                asesorC.show();
                                Button agregar = (Button) vistaNuevoResponsable.findViewById(R.id.agregarAsesor);
                                final Spinner tipoT = (Spinner) vistaNuevoResponsable.findViewById(R.id.tipoT);
                                String[] tiposTelefono = new String[]{"TELEFONO DE CASA", "CELULAR PERSONAL", "CELULAR CORPORATIVO"};
                                tipoT.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, tiposTelefono));
                                final EditText nombre = (EditText) vistaNuevoResponsable.findViewById(R.id.nombre);
                                final EditText cargo = (EditText) vistaNuevoResponsable.findViewById(R.id.cargo);
                                final EditText telefono = (EditText) vistaNuevoResponsable.findViewById(R.id.telefono);
                                final EditText correo = (EditText) vistaNuevoResponsable.findViewById(R.id.correo);
                                agregar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The progress dialog is shown before the name check,
                                        // which is why the empty-name branch has to dismiss it
                                        // again.
                                        final ProgressDialog cargando = new ProgressDialog(root.getContext());
                                        cargando.setCancelable(false);
                                        cargando.setTitle("AGREGANDO");
                                        cargando.setMessage("Espere...");
                                        cargando.show();
                                        // A trimmed name is the only required field, while cargo,
                                        // telefono and correo may be blank.
                                        if (nombre.getText().toString().trim().length() > 0) {
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "registrarPCAPP", new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // Any HTTP success counts as added, whatever the
                                                    // body says, and closes the contact dialog.
                                                    Toast.makeText(root.getContext(), "ASESOR AGREGADOR CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                                    cargando.dismiss();
                                                    asesorC.dismiss();
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                                                    cargando.dismiss();
                                                }
                                            }) {
                                                @Override
                                                protected Map<String, String> getParams() {
                                                    Map<String, String> parametros = new HashMap<>();
                                                    parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                                    parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                                    // The contact is tied to clie's stored RUC, not to
                                                    // the text currently in the RUC field.
                                                    parametros.put("ruc", clie.getRuc());
                                                    parametros.put("nombre", nombre.getText().toString());
                                                    parametros.put("cargo", cargo.getText().toString());
                                                    parametros.put("telefono", telefono.getText().toString());
                                                    parametros.put("correo", correo.getText().toString());
                                                    parametros.put("tipoTelefono", tipoT.getSelectedItem().toString());
                                                    return parametros;
                                                }
                                            };
                                            queue.add(stringRequest);
                                        } else {
                                            cargando.dismiss();
                                            Toast.makeText(root.getContext(), "DIGITE EL NOMBRE DEL ASESOR COMO MÍNIMO", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                        }
                    });
                    buscar_datos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // At least one of RUC or name must have two or more trimmed
                            // characters. Example: RUC "1" with an empty name is rejected, while
                            // an empty RUC with name "AB" passes.
                            if (ruc.getText().toString().trim().length() < 2 && cliente.getText().toString().trim().length() < 2) {
                                Toast.makeText(root.getContext(), "DIGITE EL RUC O EL NOMBRE DEL CLIENTE CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarCliente", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String jsonIdentidad) {
                                        try {
                                            JSONArray array = new JSONArray(jsonIdentidad);
                                            if (array.length() == 0) {
                                                Toast.makeText(root.getContext(), "NO SE ENCONTRÓ CLIENTE EN TU SISTEMA", Toast.LENGTH_SHORT).show();
                                                // When the local lookup finds nothing, the fallback
                                                // searches the RUC service with the RUC field's text
                                                // only, even if the user searched by name.
                                                buscarApiSunat(ruc.getText().toString(), cliente, direccion, ruc);
                                            } else {
                                                // Each result overwrites clie and the fields in
                                                // turn, so with two matches the dialog ends up
                                                // showing the second one.
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject jsonObjectU = array.getJSONObject(i);
                                                    clie.setCliente(jsonObjectU.getString("cliente"));
                                                    clie.setDireccion(jsonObjectU.getString("direccion"));
                                                    clie.setRuc(jsonObjectU.getString("ruc"));
                                                    clie.setTelefono(jsonObjectU.getString("telefono"));
                                                    clie.setEmail(jsonObjectU.getString("email"));
                                                    clie.setId(jsonObjectU.getInt("id"));
                                                    clie.setResponsable(jsonObjectU.getString("responsable"));
                                                    cliente.setText(clie.getCliente());
                                                    direccion.setText(clie.getDireccion());
                                                    ruc.setText(clie.getRuc());
                                                    telefono.setText(clie.getTelefono());
                                                    correo.setText(clie.getEmail());
                                                }
                                            }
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
                                    protected Map<String, String> getParams() {
                                        Map<String, String> parametros = new HashMap<>();
                                        parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                        parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                        parametros.put("ruc", ruc.getText().toString());
                                        parametros.put("cliente", cliente.getText().toString());
                                        return parametros;
                                    }
                                };
                                queue.add(stringRequest);
                            }
                        }
                    });
                    confirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Client, address and RUC must be non-blank after trimming. E-mail,
                            // phone and observation may be empty.
                            if (cliente.getText().toString().trim().length() > 0 && direccion.getText().toString().trim().length() > 0 && ruc.getText().toString().trim().length() > 0) {
                                // The vendor may still be the "-- SELECCIONE --" placeholder, and
                                // in that case that text is what the PDF prints.
                                clie.setVendedor(vendedorS.getSelectedItem().toString());
                                clie.setDireccion(direccion.getText().toString());
                                clie.setRuc(ruc.getText().toString());
                                clie.setCliente(cliente.getText().toString());
                                clie.setEmail(correo.getText().toString());
                                clie.setTelefono(telefono.getText().toString());
                                clie.setResponsable(responsableS.getSelectedItem().toString());
                                observacionCliente=observacion.getText().toString();
                                creado.dismiss();
                                Toast.makeText(root.getContext(), "CLIENTE CONFIRMADO", Toast.LENGTH_SHORT).show();
                                // The check icon only marks the button. Generating the delivery
                                // does not require this dialog to have been confirmed.
                                datosCliente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                            } else {
                                Toast.makeText(root.getContext(), "DATOS MINIMOS CLIENTE, DIRECCION, RUC", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else{
                    Toast.makeText(root.getContext(), "BUSQUE UNA OT A LA CUAL DESEAS REALIZAR ENTREGA", Toast.LENGTH_SHORT).show();
                }
            }
        });
        datosUnidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unit dialog: it shows vehiculo's values and the failure text, can reload the
                // vehicle by placa, and copies the edits back on confirm.
                if(valorOT){
                    AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                    final View vistaU=getLayoutInflater().inflate(R.layout.vista_unidad,null);
                    builder.setView(vistaU);
                    final AlertDialog creado=builder.create();
                    creado.show();
                    Button confirmar=(Button) vistaU.findViewById(R.id.confirmarDatos);
                    Button validar_datos=(Button) vistaU.findViewById(R.id.validar_datos);
                    final EditText placa=(EditText) vistaU.findViewById(R.id.placa);
                    final EditText aplicacion=(EditText)vistaU.findViewById(R.id.aplicacion);
                    final EditText marca=(EditText)vistaU.findViewById(R.id.marca);
                    final EditText modelo=(EditText)vistaU.findViewById(R.id.modelo);
                    final EditText kilometros_hora=(EditText)vistaU.findViewById(R.id.kilometros_hora);
                    final EditText lugarT=(EditText)vistaU.findViewById(R.id.lugarT);
                    final EditText msnm=(EditText)vistaU.findViewById(R.id.msnm);
                    final EditText motor=(EditText)vistaU.findViewById(R.id.motor);
                    final EditText anio=(EditText)vistaU.findViewById(R.id.anio);
                    final EditText falla=(EditText)vistaU.findViewById(R.id.falla);

                    placa.setText(vehiculo.getPlaca());
                    aplicacion.setText(vehiculo.getAplicacion());
                    marca.setText(vehiculo.getMarca());
                    modelo.setText(vehiculo.getModelo());
                    kilometros_hora.setText(vehiculo.getKmhora());
                    lugarT.setText(vehiculo.getLugar());
                    msnm.setText(vehiculo.getMsnm());
                    motor.setText(vehiculo.getMotor());
                    anio.setText(vehiculo.getAnio());
                    falla.setText(fallaVehiculo);

                    validar_datos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Lookup needs at least three trimmed characters. Example: "AB1" is
                            // accepted, "AB" is rejected.
                            if(placa.getText().toString().trim().length()<3){
                                Toast.makeText(root.getContext(), "DIGITE LA PLACA CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            StringRequest  stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"buscarVehiculo", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String jsonIdentidad) {
                                    try {
                                        JSONArray array=new JSONArray(jsonIdentidad);
                                        if(array.length()==0){
                                            Toast.makeText(root.getContext(), "NO SE ENCONTRÓ VEHICULO", Toast.LENGTH_SHORT).show();
                                        }else{
                                            // As in the client lookup, the last object in the
                                            // response array is the one left in vehiculo and in
                                            // the fields.
                                            for(int i=0;i<array.length();i++){
                                                JSONObject jsonObject=array.getJSONObject(i);
                                                vehiculo.setId(jsonObject.getInt("id"));
                                                vehiculo.setPlaca(jsonObject.getString("placa"));
                                                vehiculo.setMarca(jsonObject.getString("marca"));
                                                vehiculo.setModelo(jsonObject.getString("modelo"));
                                                vehiculo.setAplicacion(jsonObject.getString("aplicacion"));
                                                vehiculo.setKmhora(jsonObject.getString("kmhora"));
                                                vehiculo.setLugar(jsonObject.getString("lugar"));
                                                vehiculo.setMsnm(jsonObject.getString("msnm"));
                                                vehiculo.setMotor(jsonObject.getString("motor"));
                                                vehiculo.setAnio(jsonObject.getString("anio"));
                                                placa.setText(vehiculo.getPlaca());
                                                marca.setText(vehiculo.getMarca());
                                                modelo.setText(vehiculo.getModelo());
                                                aplicacion.setText(vehiculo.getAplicacion());
                                                kilometros_hora.setText(vehiculo.getKmhora());
                                                lugarT.setText(vehiculo.getLugar());
                                                msnm.setText(vehiculo.getMsnm());
                                                motor.setText(vehiculo.getMotor());
                                                anio.setText(vehiculo.getAnio());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                                }
                            }){
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String,String>parametros=new HashMap<>();
                                    parametros.put("usuario",MainActivity.usuarioRegistado.getUsuario());
                                    parametros.put("contra",MainActivity.usuarioRegistado.getContra());
                                    parametros.put("placa",placa.getText().toString());
                                    return parametros;
                                }
                            };
                            queue.add(stringRequest);
                        }
                    });

                    confirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm copies every field without validation. The placa goes into
                            // both internamiento and vehiculo so that the two stay in agreement.
                            internamiento.setPlaca(placa.getText().toString());
                            vehiculo.setPlaca(placa.getText().toString());
                            vehiculo.setAplicacion(aplicacion.getText().toString());
                            vehiculo.setMarca(marca.getText().toString());
                            vehiculo.setModelo(modelo.getText().toString());
                            vehiculo.setKmhora(kilometros_hora.getText().toString());
                            vehiculo.setLugar(lugarT.getText().toString());
                            vehiculo.setMsnm(msnm.getText().toString());
                            vehiculo.setMotor(motor.getText().toString());
                            vehiculo.setAnio(anio.getText().toString());
                            // The only place fallaVehiculo is set, and the PDF's FALLAS QUE
                            // PRESENTA cell prints it.
                            fallaVehiculo=falla.getText().toString();
                            datosUnidad.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check,0);
                            creado.dismiss();
                            Toast.makeText(root.getContext(), "DATOS DE VEHICULO CONFIRMADO", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    Toast.makeText(root.getContext(), "BUSQUE UNA OT A LA CUAL DESEAS REALIZAR ENTREGA", Toast.LENGTH_SHORT).show();
                }
            }
        });
        datosComponente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Component dialog: it shows the photo grid with delete-on-tap, opens the camera
                // for new photos and fills the description spinner and model field.
                if(valorOT){
                    AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                    final View vistaComponente=getLayoutInflater().inflate(R.layout.vista_componente,null);
                    builder.setView(vistaComponente);
                    AlertDialog creado=builder.create();
                    creado.show();

                    final Spinner descripciones=(Spinner)vistaComponente.findViewById(R.id.descripciones);
                    final Button foto=(Button)vistaComponente.findViewById(R.id.tomarFoto);
                    final EditText descripcionEspecial=(EditText)vistaComponente.findViewById(R.id.descripcionEspecial);
                    final Button confirmar=(Button) vistaComponente.findViewById(R.id.confirmarDatos);
                    final EditText modelo=(EditText) vistaComponente.findViewById(R.id.modelo);
                    final EditText inyector=(EditText) vistaComponente.findViewById(R.id.inyector);
                    final EditText numero=(EditText) vistaComponente.findViewById(R.id.numero);
                    final EditText regulador=(EditText) vistaComponente.findViewById(R.id.regulador);
                    final EditText otros=(EditText) vistaComponente.findViewById(R.id.otros);
                    final EditText faltantes=(EditText) vistaComponente.findViewById(R.id.faltantes);
                    final EditText trajo=(EditText) vistaComponente.findViewById(R.id.trajo);
                    final EditText falla=(EditText) vistaComponente.findViewById(R.id.falla);
                    final RecyclerView listaImagenes=(RecyclerView) vistaComponente.findViewById(R.id.listaImagenes);
                    // Kept in a field as well, so that the most recent grid can be reached outside
                    // this listener.
                    recicladorG=listaImagenes;
                    // Shows the photos taken so far and installs the delete-on-tap handler.
                    mostrarFotos(listaImagenes,listaComponente,0);
                    foto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Code 0 makes abrirCamara2 save the shot as COMPONENTE<n> into
                            // listaComponente and refresh this grid.
                            abrirCamara2(0,listaImagenes);
                        }
                    });

                    descripciones.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item,listaDescripciones));

                    // Only the model field is prefilled from internamiento.
                    modelo.setText(internamiento.getModelo());
                }else{
                    Toast.makeText(root.getContext(), "BUSQUE UNA OT A LA CUAL DESEAS REALIZAR ENTREGA", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Generation chain: client signature dialog, then receiver signature dialog, then a
        // request for a number, then a background thread that builds the PDF, merges it, uploads
        // it and opens the email dialog.
        generar_entrega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                final View firmavb=getLayoutInflater().inflate(R.layout.item_firma,null);
                TextView labelFirma=(TextView)firmavb.findViewById(R.id.labelFirma);
                final EditText nombre=(EditText)firmavb.findViewById(R.id.nombreCliente);
                final EditText dni=(EditText)firmavb.findViewById(R.id.dniCliente);
                // Prefilled from firmaCliente, so reopening the dialog after an earlier attempt
                // shows the previously typed name and DNI.
                nombre.setText(firmaCliente.getCliente());
                dni.setText(firmaCliente.getRuc());
                labelFirma.setText("FIRMA CLIENTE");
                final RelativeLayout panelFirma=(RelativeLayout)firmavb.findViewById(R.id.panelFirma);
                Button limpiar=(Button)firmavb.findViewById(R.id.limpiarFirma);
                Button confirmar=(Button)firmavb.findViewById(R.id.confirmarFirma);
                // A one-element array lets the listeners below swap in a fresh Vista, since
                // anonymous classes can only capture effectively final locals.
                final Vista[]canvasFirma={new Vista(firmavb.getContext())};
                panelFirma.addView(canvasFirma[0]);
                builder.setView(firmavb);
                AlertDialog vbC=builder.create();
                vbC.show();
                // Clearing replaces the canvas with a new Vista rather than resetting its Path,
                // which discards every stroke.
                limpiar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelFirma.removeAllViews();
                        canvasFirma[0] =new Vista(firmavb.getContext());
                        panelFirma.addView(canvasFirma[0]);
                    }
                });
                confirmar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the name is checked, and a blank DNI is still saved.
                        if(nombre.getText().toString().trim().length()>0){
                            try{
                                firmaCliente.setCliente(nombre.getText().toString());
                                firmaCliente.setRuc(dni.getText().toString());
                                // Renders the whole panel, with its background and the Vista
                                // child, into a bitmap the size of the panel.
                                Bitmap bitmap=getBitmapFromView(panelFirma);
                                File ruta_sd= Environment.getExternalStorageDirectory();
                                // Written on the main thread before the second dialog opens. The
                                // PDF thread later reads it back from the same path through
                                // ruta_sd.
                                File f=new File(ruta_sd.getAbsolutePath(),"/internamientoComponente/firma.png");
                                OutputStream fout=new FileOutputStream(f);
                                // PNG is lossless, so Android ignores the quality value of 50 for
                                // this format.
                                bitmap.compress(Bitmap.CompressFormat.PNG,50,fout);
                                fout.flush();
                                fout.close();
                                // The client dialog closes before the receiver dialog opens. Both
                                // dialogs use the item_firma layout, with different labels.
                                vbC.dismiss();
                                AlertDialog.Builder builder2=new AlertDialog.Builder(root.getContext());
                                final View firmavc=getLayoutInflater().inflate(R.layout.item_firma,null);
                                builder2.setView(firmavc);

                                final EditText nombreR=(EditText)firmavc.findViewById(R.id.nombreCliente);
                                final EditText dniR=(EditText)firmavc.findViewById(R.id.dniCliente);
                                TextView tit=(TextView) firmavc.findViewById(R.id.titR);
                                nombreR.setText(firmaR.getCliente());
                                dniR.setText(firmaR.getRuc());
                                // The second dialog reuses the DNI field for free text (the
                                // support technician), so the input type is changed to plain text.
                                dniR.setInputType(InputType.TYPE_CLASS_TEXT);
                                tit.setText("APOYO");
                                dniR.setHint("Tecnico Apoyo...");
                                TextView labelFirmaR=(TextView)firmavc.findViewById(R.id.labelFirma);
                                final RelativeLayout panelFirmaR=(RelativeLayout)firmavc.findViewById(R.id.panelFirma);
                                Button limpiarR=(Button)firmavc.findViewById(R.id.limpiarFirma);
                                Button confirmarR=(Button)firmavc.findViewById(R.id.confirmarFirma);
                                labelFirmaR.setText("RECIBIDO POR");
                                final AlertDialog vbR=builder2.create();
                                vbR.show();
                                // The same holder is reused for the receiver's canvas, so limpiarR
                                // can replace it just like the client's clear button.
                                canvasFirma[0] =new Vista(firmavc.getContext());
                                panelFirmaR.addView(canvasFirma[0]);
                                limpiarR.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        panelFirmaR.removeAllViews();
                                        canvasFirma[0] =new Vista(firmavc.getContext());
                                        panelFirmaR.addView(canvasFirma[0]);
                                    }
                                });
                                confirmarR.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both the receiver's name and the support text are
                                        // required here, unlike the first dialog.
                                        if(!(nombreR.getText().toString().trim().length()>0 && dniR.getText().toString().trim().length()>0))
                                        {
                                            Toast.makeText(root.getContext(), "DIGITE EL NOMBRE Y EL APOYO", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        firmaR.setRuc(dniR.getText().toString());
                                        firmaR.setCliente(nombreR.getText().toString());
                                        // The bitmap is taken before vbR is dismissed, while the
                                        // panel is still attached and laid out. It is written to
                                        // disk later on the worker thread.
                                        final Bitmap bitmapR=getBitmapFromView(panelFirmaR);
                                        vbR.dismiss();
                                        // The number request only sends the user's identification.
                                        // Its response's valor becomes num, which is passed on to
                                        // enviarCorreo.
                                        StringRequest  stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"numeroInternamiento", new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // File writes, PDF building, merging and Base64
                                                // encoding all run on this thread. Every UI change
                                                // from here on goes back through root.post.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONObject jsonObject=new JSONObject(response);
                                                            String num=jsonObject.getString("valor");
                                                            File ruta_sd_R= Environment.getExternalStorageDirectory();
                                                            // firmaCli.png must exist before the signature table
                                                            // below loads it by path, and writing it first on
                                                            // this same thread ensures that order.
                                                            File f=new File(ruta_sd_R.getAbsolutePath(),"/internamientoComponente/firmaCli.png");
                                                            OutputStream fout=new FileOutputStream(f);
                                                            bitmapR.compress(Bitmap.CompressFormat.PNG,50,fout);
                                                            fout.flush();
                                                            fout.close();

                                                            Document documentA4;
                                                            // A4 is 595 by 842 points. With 10-point margins the
                                                            // flowing content is almost full-page width, and the
                                                            // footer and header images are placed absolutely.
                                                            documentA4=new Document(PageSize.A4);
                                                            documentA4.setMargins(10,10,10,10);

                                                            String path=Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/"+"Internamiento.pdf";
                                                            PdfWriter write=PdfWriter.getInstance(documentA4,new FileOutputStream(path));
                                                            // EventosPages draws the border at the end of every
                                                            // page of this document only, not of the merged
                                                            // file.
                                                            EventosPages event=new EventosPages();
                                                            write.setPageEvent(event);
                                                            documentA4.open();
                                                            Font boldTitle=new Font();
                                                            boldTitle.setSize(12);
                                                            boldTitle.setStyle(Font.BOLD);
                                                            Font boldV=new Font();
                                                            boldV.setSize(12);
                                                            boldV.setStyle(Font.BOLD);
                                                            boldV.setColor(BaseColor.BLUE);
                                                            Font bV=new Font();
                                                            bV.setSize(12);
                                                            bV.setStyle(Font.BOLD);
                                                            bV.setColor(BaseColor.RED);
                                                            Font normalV=new Font();
                                                            normalV.setSize(10);
                                                            Font boldTitleSM=new Font();
                                                            boldTitleSM.setStyle(Font.BOLD);
                                                            boldTitleSM.setSize(10);
                                                            Font normal7=new Font();
                                                            normal7.setSize(7);
                                                            Font wChico=new Font();
                                                            wChico.setStyle(Font.BOLD);
                                                            wChico.setColor(BaseColor.WHITE);
                                                            wChico.setSize(10);
                                                            // Each drawable is re-encoded to PNG bytes because
                                                            // iText's Image.getInstance takes encoded image
                                                            // bytes, not an Android Bitmap.
                                                            Drawable draw = root.getResources().getDrawable(R.drawable.logo_fondo);
                                                            BitmapDrawable bitDw = ((BitmapDrawable) draw);
                                                            Bitmap bmp = bitDw.getBitmap();
                                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);
                                                            Image imagen = Image.getInstance(stream.toByteArray());
                                                            imagen.scaleAbsoluteHeight(50);
                                                            imagen.scaleAbsoluteWidth(170);
                                                            // Absolute positions are in points from the
                                                            // bottom-left corner. A y of 762 with a height of 50
                                                            // puts the logo's top at 812, near the top edge.
                                                            imagen.setAbsolutePosition(68,762);
                                                            documentA4.add(imagen);

                                                            Drawable draw2 = root.getResources().getDrawable(R.drawable.bosch);
                                                            BitmapDrawable bitDw2 = ((BitmapDrawable) draw2);
                                                            bmp = bitDw2.getBitmap();
                                                            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                                                            bmp.compress(Bitmap.CompressFormat.PNG, 50, stream2);
                                                            Image imagen2 = Image.getInstance(stream2.toByteArray());
                                                            imagen2.scaleAbsoluteHeight(50);
                                                            imagen2.scaleAbsoluteWidth(100);
                                                            imagen2.setAbsolutePosition(427,762);
                                                            documentA4.add(imagen2);

                                                            Calendar calendario= Calendar.getInstance();
                                                            // Day and month are zero-padded, and Calendar.MONTH
                                                            // is zero-based, hence the +1. Example: day 5 and
                                                            // MONTH 2 give "05/03/" followed by the year.
                                                            String fecha = (calendario.get(Calendar.DATE) < 10 ? "0" + calendario.get(Calendar.DATE) : calendario.get(Calendar.DATE)) + "" +
                                                                    "/" + (calendario.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendario.get(Calendar.MONTH) + 1) : (calendario.get(Calendar.MONTH) + 1)) +
                                                                    "/" + calendario.get(Calendar.YEAR);
                                                            // Four empty lines push the flowing content below
                                                            // the absolutely placed header images, which do not
                                                            // take up flow space.
                                                            documentA4.add(new Paragraph(new Phrase("\n\n\n\n",boldTitle)));
                                                            // Four columns with relative widths 1,1,1,1.2, so
                                                            // the right column gets 1.2/4.2, about 29% of the
                                                            // width. Each row has three borderless blanks and
                                                            // then the OT number, date or time cell.
                                                            PdfPTable t=new PdfPTable(4);
                                                            t.setWidths(new float[]{1f,1f,1f,1.2f});
                                                            PdfPCell vacioF=new PdfPCell();
                                                            vacioF.setBorder(PdfPCell.NO_BORDER);
                                                            t.addCell(vacioF);
                                                            t.addCell(vacioF);
                                                            t.addCell(vacioF);
                                                            PdfPCell numero=new PdfPCell(new Phrase("Nº "+numeroOT.getText().toString(),bV));
                                                            numero.setPadding(5f);
                                                            numero.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            t.addCell(numero);
                                                            PdfPCell vcF=new PdfPCell();
                                                            vcF.setBorder(PdfPCell.NO_BORDER);
                                                            t.addCell(vcF);
                                                            t.addCell(vcF);
                                                            t.addCell(vcF);
                                                            PdfPCell fechaC=new PdfPCell(new Phrase("FECHA : "+fecha,boldTitle));
                                                            fechaC.setBorder(PdfPCell.NO_BORDER);
                                                            fechaC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                                                            t.addCell(fechaC);

                                                            // Uses 24-hour time with zero padding. Example: 9 h
                                                            // 7 min gives "09:07".
                                                            String hora= (calendario.get(Calendar.HOUR_OF_DAY)<10?"0"+calendario.get(Calendar.HOUR_OF_DAY)
                                                                    :String.valueOf(calendario.get(Calendar.HOUR_OF_DAY)))+":"+(calendario.get(Calendar.MINUTE)<10?
                                                                    "0"+calendario.get(Calendar.MINUTE):String.valueOf(calendario.get(Calendar.MINUTE)));
                                                            PdfPCell vF=new PdfPCell();
                                                            vF.setBorder(PdfPCell.NO_BORDER);
                                                            t.addCell(vF);
                                                            t.addCell(vF);
                                                            t.addCell(vF);
                                                            PdfPCell horaC=new PdfPCell(new Phrase("HORA : "+hora,boldTitle));
                                                            horaC.setBorder(PdfPCell.NO_BORDER);
                                                            horaC.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                                                            t.addCell(horaC);

                                                            documentA4.add(t);
                                                            Paragraph detalles=new Paragraph(new Phrase("ENTREGA DE COMPONENTE",boldTitle));
                                                            detalles.setAlignment(PdfPCell.ALIGN_CENTER);
                                                            documentA4.add(detalles);
                                                            documentA4.add(new Paragraph(new Phrase("\n",boldTitle)));
                                                            // Section header pattern: one colored cell followed
                                                            // by borderless blanks, so the label fills only a
                                                            // fraction of the row (1/3 here, 1/2 for the
                                                            // two-column headers).
                                                            PdfPTable t2=new PdfPTable(3);
                                                            PdfPCell cliente=new PdfPCell(new Phrase("DATOS DEL CLIENTE",wChico));
                                                            cliente.setPadding(10f);
                                                            cliente.setBackgroundColor(new BaseColor(9,48,89));
                                                            t2.addCell(cliente);
                                                            PdfPCell vacio=new PdfPCell();
                                                            vacio.setBorder(PdfPCell.NO_BORDER);
                                                            t2.addCell(vacio);
                                                            vacio.setBorder(PdfPCell.NO_BORDER);
                                                            t2.addCell(vacio);
                                                            documentA4.add(t2);
                                                            PdfPTable t3=new PdfPTable(2);
                                                            // Relative widths 1 and 3 give the label 25% and the
                                                            // value 75% of the row.
                                                            t3.setWidths(new int[]{1,3});
                                                            PdfPCell nombreCliente=new PdfPCell(new Phrase("CLIENTE : ",normalV));
                                                            nombreCliente.setPadding(3f);
                                                            t3.addCell(nombreCliente);
                                                            PdfPCell nombreCliente2 =new PdfPCell(new Phrase(clie.getCliente(),normalV));
                                                            nombreCliente2.setPadding(3f);
                                                            t3.addCell(nombreCliente2);
                                                            PdfPCell direccionCliente=new PdfPCell(new Phrase("DIRECCION : ",normalV));
                                                            direccionCliente.setPadding(3f);
                                                            t3.addCell(direccionCliente);
                                                            PdfPCell direccionCliente2 =new PdfPCell(new Phrase(clie.getDireccion(),normalV));
                                                            direccionCliente2.setPadding(3f);
                                                            t3.addCell(direccionCliente2);
                                                            documentA4.add(t3);
                                                            PdfPTable t4=new PdfPTable(4);
                                                            t4.setWidths(new int[]{1,2,1,2});
                                                            // The document label depends on the trimmed length:
                                                            // 8 characters print DNI, 9 print CE., anything else
                                                            // prints RUC. Example: "12345678" gives "DNI : ".
                                                            String tipoDoc=(clie.getRuc().trim().length()==8?"DNI":"RUC");
                                                            String TIPOR=(clie.getRuc().trim().length()==9?"CE.":tipoDoc);
                                                            PdfPCell tDoc=new PdfPCell(new Phrase(TIPOR+" : ",normalV));
                                                            tDoc.setPadding(3f);
                                                            t4.addCell(tDoc);
                                                            PdfPCell rucCliente=new PdfPCell(new Phrase(clie.getRuc(),normalV));
                                                            rucCliente.setPadding(3f);
                                                            t4.addCell(rucCliente);
                                                            PdfPCell contactoCliente=new PdfPCell(new Phrase("CONTACTO : ",normalV));
                                                            contactoCliente.setPadding(3f);
                                                            t4.addCell(contactoCliente);
                                                            PdfPCell contactoCliente2=new PdfPCell(new Phrase(clie.getResponsable(),normalV));
                                                            contactoCliente2.setPadding(3f);
                                                            t4.addCell(contactoCliente2);
                                                            PdfPCell emailCliente=new PdfPCell(new Phrase("E-MAIL : ",normalV));
                                                            emailCliente.setPadding(3f);
                                                            t4.addCell(emailCliente);
                                                            PdfPCell emailCliente2=new PdfPCell(new Phrase(clie.getEmail(),normalV));
                                                            emailCliente2.setPadding(3f);
                                                            t4.addCell(emailCliente2);
                                                            PdfPCell telefonoCliente=new PdfPCell(new Phrase("TELÉFONOS : ",normalV));
                                                            telefonoCliente.setPadding(3f);
                                                            t4.addCell(telefonoCliente);
                                                            PdfPCell telefonoCliente2=new PdfPCell(new Phrase(clie.getTelefono(),normalV));
                                                            telefonoCliente2.setPadding(3f);
                                                            t4.addCell(telefonoCliente2);
                                                            documentA4.add(t4);
                                                            PdfPTable t5=new PdfPTable(2);
                                                            t5.setWidths(new int[]{1,3});
                                                            PdfPCell vendedor=new PdfPCell(new Phrase("VENDEDOR : ",normalV));
                                                            vendedor.setPadding(3f);
                                                            t5.addCell(vendedor);
                                                            PdfPCell vendedor2=new PdfPCell(new Phrase(clie.getVendedor(),normalV));
                                                            vendedor2.setPadding(3f);
                                                            t5.addCell(vendedor2);
                                                            PdfPCell observacionCl=new PdfPCell(new Phrase("OBSERVACIÓN : ",normalV));
                                                            observacionCl.setPadding(3f);
                                                            t5.addCell(observacionCl);
                                                            PdfPCell observacionCl2=new PdfPCell(new Phrase(observacionCliente,normalV));
                                                            observacionCl2.setPadding(3f);
                                                            t5.addCell(observacionCl2);
                                                            documentA4.add(t5);
                                                            documentA4.add(new Paragraph(new Phrase("\n",boldTitle)));
                                                            PdfPTable t6=new PdfPTable(2);
                                                            PdfPCell detalleO=new PdfPCell(new Phrase("DATOS DE LA UNIDAD O EQUIPO",wChico));
                                                            detalleO.setPadding(10f);
                                                            detalleO.setBackgroundColor(new BaseColor(9,48,89));
                                                            t6.addCell(detalleO);
                                                            PdfPCell vacio2=new PdfPCell();
                                                            vacio2.setBorder(PdfPCell.NO_BORDER);
                                                            t6.addCell(vacio2);
                                                            documentA4.add(t6);
                                                            PdfPTable t7=new PdfPTable(4);
                                                            // Widths 1,2,1,2 make each label column 1/6 and each
                                                            // value column 2/6 of the row.
                                                            t7.setWidths(new int[]{1,2,1,2});
                                                            PdfPCell placaU=new PdfPCell(new Phrase("PLACA Nº : ",normalV));
                                                            placaU.setPadding(3f);
                                                            t7.addCell(placaU);
                                                            PdfPCell placaU2=new PdfPCell(new Phrase(vehiculo.getPlaca(),normalV));
                                                            placaU2.setPadding(3f);
                                                            t7.addCell(placaU2);
                                                            PdfPCell aplicaU=new PdfPCell(new Phrase("APLICACIÓN : ",normalV));
                                                            aplicaU.setPadding(3f);
                                                            t7.addCell(aplicaU);
                                                            PdfPCell aplicaU2=new PdfPCell(new Phrase(vehiculo.getAplicacion(),normalV));
                                                            aplicaU2.setPadding(3f);
                                                            t7.addCell(aplicaU2);
                                                            PdfPCell marcaU=new PdfPCell(new Phrase("MARCA : ",normalV));
                                                            marcaU.setPadding(3f);
                                                            t7.addCell(marcaU);
                                                            PdfPCell marcaU2=new PdfPCell(new Phrase(vehiculo.getMarca(),normalV));
                                                            marcaU2.setPadding(3f);
                                                            t7.addCell(marcaU2);
                                                            PdfPCell modelo=new PdfPCell(new Phrase("MODELO : ",normalV));
                                                            modelo.setPadding(3f);
                                                            t7.addCell(modelo);
                                                            PdfPCell modelo2=new PdfPCell(new Phrase(vehiculo.getModelo(),normalV));
                                                            modelo2.setPadding(3f);
                                                            t7.addCell(modelo2);
                                                            PdfPCell km=new PdfPCell(new Phrase("KM/HORA : ",normalV));
                                                            km.setPadding(3f);
                                                            t7.addCell(km);
                                                            PdfPCell km2=new PdfPCell(new Phrase(vehiculo.getKmhora(),normalV));
                                                            km2.setPadding(3f);
                                                            t7.addCell(km2);
                                                            PdfPCell lugarDTrabajo=new PdfPCell(new Phrase("LUGAR DE TRABAJO : ",normalV));
                                                            lugarDTrabajo.setPadding(3f);
                                                            t7.addCell(lugarDTrabajo);
                                                            PdfPCell lugarDTrabajo2=new PdfPCell(new Phrase(vehiculo.getLugar(),normalV));
                                                            lugarDTrabajo2.setPadding(3f);
                                                            t7.addCell(lugarDTrabajo2);
                                                            PdfPCell msnmU=new PdfPCell(new Phrase("MSNM : ",normalV));
                                                            msnmU.setPadding(3f);
                                                            t7.addCell(msnmU);
                                                            PdfPCell msnmU2=new PdfPCell(new Phrase(vehiculo.getMsnm(),normalV));
                                                            msnmU2.setPadding(3f);
                                                            t7.addCell(msnmU2);
                                                            PdfPCell motorU=new PdfPCell(new Phrase("MOTOR : ",normalV));
                                                            motorU.setPadding(3f);
                                                            t7.addCell(motorU);
                                                            PdfPCell motorU2=new PdfPCell(new Phrase(vehiculo.getMotor(),normalV));
                                                            motorU2.setPadding(3f);
                                                            t7.addCell(motorU2);
                                                            PdfPCell anioU=new PdfPCell(new Phrase("AÑO : ",normalV));
                                                            anioU.setPadding(3f);
                                                            t7.addCell(anioU);
                                                            PdfPCell anioU2=new PdfPCell(new Phrase(vehiculo.getAnio(),normalV));
                                                            anioU2.setPadding(3f);
                                                            t7.addCell(anioU2);
                                                            // Nine label/value pairs make 18 cells, and these
                                                            // two empty cells bring the total to 20, five full
                                                            // rows of four.
                                                            PdfPCell vacio3=new PdfPCell(new Phrase("",normalV));
                                                            vacio3.setPadding(3f);
                                                            t7.addCell(vacio3);
                                                            PdfPCell vacio4=new PdfPCell(new Phrase("",normalV));
                                                            vacio4.setPadding(3f);
                                                            t7.addCell(vacio4);
                                                            documentA4.add(t7);
                                                            PdfPTable t8=new PdfPTable(2);
                                                            t8.setWidths(new int[]{2,3});
                                                            PdfPCell fallasU=new PdfPCell(new Phrase("FALLAS QUE PRESENTA :",normalV));
                                                            fallasU.setPadding(3f);
                                                            t8.addCell(fallasU);
                                                            PdfPCell fallasU2=new PdfPCell(new Phrase(fallaVehiculo,normalV));
                                                            fallasU2.setPadding(3f);
                                                            t8.addCell(fallasU2);
                                                            documentA4.add(t8);
                                                            documentA4.add(new Paragraph(new Phrase("\n",boldTitle)));
                                                            PdfPTable t9=new PdfPTable(3);
                                                            PdfPCell componente=new PdfPCell(new Phrase("DATOS DE COMPONENTE",wChico));
                                                            componente.setPadding(10f);
                                                            componente.setBackgroundColor(new BaseColor(9,48,89));
                                                            t9.addCell(componente);
                                                            PdfPCell vacio5=new PdfPCell();
                                                            vacio5.setBorder(PdfPCell.NO_BORDER);
                                                            t9.addCell(vacio5);
                                                            PdfPCell vacio6=new PdfPCell();
                                                            vacio6.setBorder(PdfPCell.NO_BORDER);
                                                            t9.addCell(vacio6);
                                                            documentA4.add(t9);
                                                            PdfPTable concat2=new PdfPTable(2);
                                                            // With an odd photo count one blank cell is added,
                                                            // so the two-column grid ends on a full row.
                                                            // Example: 3 photos plus 1 blank make 2 rows.
                                                            int resto=listaComponente.size()%2;
                                                            for(int i=0;i<listaComponente.size();i++){
                                                                Image imageC=Image.getInstance(listaComponente.get(i).getAbsolutePath());
                                                                imageC.scaleAbsoluteWidth(100f);
                                                                imageC.scaleAbsoluteHeight(60f);
                                                                imageC.setAlignment(Element.ALIGN_CENTER);
                                                                PdfPCell contenedor =new PdfPCell(imageC, true);
                                                                contenedor.setBorder(PdfPCell.NO_BORDER);
                                                                concat2.addCell(contenedor);
                                                            }
                                                            for(int x=0;x<resto;x++){
                                                                PdfPCell vacioImage=new PdfPCell();
                                                                vacioImage.setBorder(PdfPCell.NO_BORDER);
                                                                concat2.addCell(vacioImage);
                                                            }
                                                            documentA4.add(concat2);
                                                            // More than four photos means more than two grid
                                                            // rows, so the component details start on a new
                                                            // page.
                                                            if(listaComponente.size()>4){
                                                                documentA4.newPage();
                                                            }

                                                            PdfPTable t10_0=new PdfPTable(2);
                                                            t10_0.setWidths(new int[]{1,3});
                                                            PdfPCell descCliente=new PdfPCell(new Phrase("DESCRIPCIÓN :",normalV));
                                                            descCliente.setPadding(3f);
                                                            t10_0.addCell(descCliente);
                                                            PdfPCell descCliente2;
                                                            // The special description wins when non-blank,
                                                            // otherwise the normal one from listaDescripciones
                                                            // is printed. The OT search fills exactly one of the
                                                            // two.
                                                            if(internamiento.getDescripcionEspecial().trim().length()>0){
                                                                descCliente2=new PdfPCell(new Phrase(internamiento.getDescripcionEspecial(),normalV));
                                                            }else{
                                                                descCliente2=new PdfPCell(new Phrase(internamiento.getDescripcion(),normalV));
                                                            }
                                                            descCliente2.setPadding(3f);
                                                            t10_0.addCell(descCliente2);
                                                            documentA4.add(t10_0);

                                                            PdfPTable t10=new PdfPTable(4);
                                                            t10.setWidths(new int[]{1,2,1,2});
                                                            PdfPCell modeloI=new PdfPCell(new Phrase("MODELO :",normalV));
                                                            modeloI.setPadding(3f);
                                                            t10.addCell(modeloI);
                                                            PdfPCell modeloI2=new PdfPCell(new Phrase(internamiento.getModelo(),normalV));
                                                            modeloI2.setPadding(3f);
                                                            t10.addCell(modeloI2);
                                                            PdfPCell inyectorI=new PdfPCell(new Phrase("INYECTOR :",normalV));
                                                            inyectorI.setPadding(3f);
                                                            t10.addCell(inyectorI);
                                                            PdfPCell inyectorI2=new PdfPCell(new Phrase(internamiento.getInyector(),normalV));
                                                            inyectorI2.setPadding(3f);
                                                            t10.addCell(inyectorI2);
                                                            PdfPCell numeroI=new PdfPCell(new Phrase("NUMERO :",normalV));
                                                            numeroI.setPadding(3f);
                                                            t10.addCell(numeroI);
                                                            PdfPCell numeroI2=new PdfPCell(new Phrase(internamiento.getNumero(),normalV));
                                                            numeroI2.setPadding(3f);
                                                            t10.addCell(numeroI2);
                                                            PdfPCell reguladorI=new PdfPCell(new Phrase("REGULADOR :",normalV));
                                                            reguladorI.setPadding(3f);
                                                            t10.addCell(reguladorI);
                                                            PdfPCell reguladorI2=new PdfPCell(new Phrase(internamiento.getRegulador(),normalV));
                                                            reguladorI2.setPadding(3f);
                                                            t10.addCell(reguladorI2);
                                                            documentA4.add(t10);

                                                            PdfPTable t11=new PdfPTable(2);
                                                            t11.setWidths(new int[]{1,3});
                                                            PdfPCell otrosI=new PdfPCell(new Phrase("OTROS :",normalV));
                                                            otrosI.setPadding(3f);
                                                            t11.addCell(otrosI);
                                                            PdfPCell otrosI2 =new PdfPCell(new Phrase(internamiento.getOtros(),normalV));
                                                            otrosI2.setPadding(3f);
                                                            t11.addCell(otrosI2);
                                                            PdfPCell faltantesI=new PdfPCell(new Phrase("FALTANTES :",normalV));
                                                            faltantesI.setPadding(3f);
                                                            t11.addCell(faltantesI);
                                                            PdfPCell faltantesI2 =new PdfPCell(new Phrase(internamiento.getFaltantes(),normalV));
                                                            faltantesI2.setPadding(3f);
                                                            t11.addCell(faltantesI2);
                                                            PdfPCell trajoI=new PdfPCell(new Phrase("TRAJO :",normalV));
                                                            trajoI.setPadding(3f);
                                                            t11.addCell(trajoI);
                                                            PdfPCell trajoI2 =new PdfPCell(new Phrase(internamiento.getTrajo(),normalV));
                                                            trajoI2.setPadding(3f);
                                                            t11.addCell(trajoI2);
                                                            PdfPCell fallaI=new PdfPCell(new Phrase("FALLA QUE PRESENTA :",normalV));
                                                            fallaI.setPadding(3f);
                                                            t11.addCell(fallaI);
                                                            PdfPCell fallaI2 =new PdfPCell(new Phrase(internamiento.getFallas(),normalV));
                                                            fallaI2.setPadding(3f);
                                                            t11.addCell(fallaI2);
                                                            documentA4.add(t11);
                                                            documentA4.add(new Paragraph(new Phrase("\n\n\n",boldTitle)));
                                                            // A single-column box holding the delivery terms in
                                                            // 7-point text.
                                                            PdfPTable t12=new PdfPTable(1);
                                                            PdfPCell fallas=new PdfPCell(new Phrase("FALLAS QUE PRESENTAN :\n- Estimado cliente, su vehículo será entregado con la presentación de este único comprobante y solo dentro de las horas de trabajo.\n" +
                                                                    "- De pasar 04 día de tolerancia máxima el cliente no recoja el componente ni cancele el servicio estará incurriendo en mora debiendo asumir el pago de:\n" +
                                                                    "- Gastos de almacenaje por cada día de atraso, equivalente al cero punto cuatro porciento (0.4%) del valor presupuestado, hasta su retiro según sea el caso.\n" +
                                                                    "- En caso de ser un vehículo u equipo pasado los 04 día de avisado para el recojo, de no recogerlo se procederá al cobro de cochera a razón de $5.00 dólares americanos por día.\n" +
                                                                    "- Cuando no sea recogido el bien en un plazo de 90 día TALLER EJEMPLO S.A. está facultado expresamente por el cliente a proceder a su venta directa sin autorización de ninguna autoridad.",normal7));
                                                            fallas.setPadding(3f);
                                                            t12.addCell(fallas);
                                                            documentA4.add(t12);
                                                            documentA4.add(new Paragraph(new Phrase("\n",boldTitle)));
                                                            Paragraph detallesR=new Paragraph(new Phrase("EN ACEPTACIÓN A LAS CLAUSULAS PRECEDENTES, EL CLIENTE DECLARA SU ACEPTACIÓN AL SUSCRIBIR",boldTitleSM));
                                                            detallesR.setAlignment(PdfPCell.ALIGN_CENTER);
                                                            documentA4.add(detallesR);
                                                            documentA4.add(new Paragraph(new Phrase("\n",boldTitleSM)));
                                                            // Two-column signature block: headings, the two
                                                            // signature images, lines, names, then the DNI and
                                                            // support texts from firmaCliente and firmaR.
                                                            PdfPTable t13=new PdfPTable(2);
                                                            PdfPCell clienteFirma=new PdfPCell(new Phrase("CLIENTE",boldTitleSM));
                                                            clienteFirma.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            clienteFirma.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(clienteFirma);
                                                            PdfPCell recibido=new PdfPCell(new Phrase("RECIBIDO POR",boldTitleSM));
                                                            recibido.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            recibido.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(recibido);
                                                            // ruta_sd is the storage root captured from the
                                                            // first signature step. The file read here is the
                                                            // one written before the receiver dialog opened.
                                                            Image firmaC= Image.getInstance(ruta_sd+"/internamientoComponente/"+"firma.png");
                                                            firmaC.scaleAbsoluteWidth(100);
                                                            firmaC.scaleAbsoluteHeight(100);
                                                            firmaC.setAlignment(Image.ALIGN_CENTER);
                                                            PdfPCell firma=new PdfPCell(firmaC,false);
                                                            firma.setPaddingTop(10f);
                                                            firma.setBorder(PdfPCell.NO_BORDER);
                                                            firma.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            t13.addCell(firma);
                                                            Image firmaRecibido= Image.getInstance(ruta_sd+"/internamientoComponente/"+"firmaCli.png");
                                                            firmaRecibido.scaleAbsoluteWidth(100);
                                                            firmaRecibido.scaleAbsoluteHeight(100);
                                                            firmaRecibido.setAlignment(Image.ALIGN_CENTER);
                                                            PdfPCell firma2=new PdfPCell(firmaRecibido,false);
                                                            firma2.setBorder(PdfPCell.NO_BORDER);
                                                            firma2.setPaddingTop(10f);
                                                            firma2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            t13.addCell(firma2);
                                                            PdfPCell columna1F =new PdfPCell(new Phrase("____________________"));
                                                            columna1F.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            columna1F.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(columna1F);
                                                            PdfPCell columna2F =new PdfPCell(new Phrase("____________________"));
                                                            columna2F.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            columna2F.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(columna2F);
                                                            PdfPCell nombre=new PdfPCell(new Phrase("NOMBRE : "+firmaCliente.getCliente()));
                                                            nombre.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            nombre.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(nombre);
                                                            PdfPCell nombre2=new PdfPCell(new Phrase("NOMBRE : "+firmaR.getCliente()));
                                                            nombre2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            nombre2.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(nombre2);
                                                            PdfPCell dnC=new PdfPCell(new Phrase("DNI : "+firmaCliente.getRuc()));
                                                            dnC.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            dnC.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(dnC);
                                                            PdfPCell dnR=new PdfPCell(new Phrase("TEC. APOYO : "+firmaR.getRuc()));
                                                            dnR.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                                                            dnR.setBorder(PdfPCell.NO_BORDER);
                                                            t13.addCell(dnR);
                                                            documentA4.add(t13);

                                                            Drawable drawPie = root.getResources().getDrawable(R.drawable.footer);
                                                            BitmapDrawable bitDwPie = ((BitmapDrawable) drawPie);
                                                            Bitmap bmpPie = bitDwPie.getBitmap();
                                                            ByteArrayOutputStream streamPie = new ByteArrayOutputStream();
                                                            bmpPie.compress(Bitmap.CompressFormat.PNG, 50, streamPie);
                                                            Image FondoPie= Image.getInstance(streamPie.toByteArray());
                                                            // A width of 597 points at x 0 spans the full A4
                                                            // width of 595 points. The image sits at the bottom
                                                            // of the last page.
                                                            FondoPie.scaleAbsoluteHeight(170);
                                                            FondoPie.scaleAbsoluteWidth(597);
                                                            FondoPie.setAbsolutePosition(0,0);
                                                            documentA4.add(FondoPie);
                                                            // The document must be closed so that
                                                            // Internamiento.pdf is fully written before it is
                                                            // opened again for the merge.
                                                            documentA4.close();
                                                            List<InputStream> pdfs=new ArrayList<InputStream>();
                                                            File fileR=new File(ruta_sd.getAbsolutePath(),"/internamientoComponente/INTERNAMIENTO_OLD.pdf");
                                                            File fileN=new File(ruta_sd.getAbsolutePath(),"/internamientoComponente/Internamiento.pdf");
                                                            File fileConcat=new File(ruta_sd.getAbsolutePath(),"/internamientoComponente/MERGE.pdf");
                                                            // Merge order is the OT's earlier PDF first, then
                                                            // the new delivery pages. Opening fileR throws
                                                            // FileNotFoundException, an IOException, if the
                                                            // search-time download has not created it, and the
                                                            // catch below then reports a PDF error.
                                                            pdfs.add(new FileInputStream(fileR));
                                                            pdfs.add(new FileInputStream(fileN));
                                                            OutputStream output=new FileOutputStream(fileConcat);
                                                            // concatPDFs closes output itself, so MERGE.pdf is
                                                            // complete when it returns.
                                                            concatPDFs(pdfs,output,true);
                                                            File rutaPDFEntero=new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/"+"MERGE.pdf");
                                                            // The whole merged file is read into memory, sized
                                                            // by its length in bytes, to be Base64-encoded for
                                                            // the POST body.
                                                            int size=(int)rutaPDFEntero.length();
                                                            byte[]bytes=new byte[size];
                                                            BufferedInputStream buff=new BufferedInputStream(new FileInputStream(rutaPDFEntero));
                                                            buff.read(bytes,0,size);
                                                            buff.close();
                                                            // NO_WRAP yields one unbroken Base64 line with no
                                                            // newline characters inside the form parameter.
                                                            final String encoded = Base64.encodeToString(bytes,Base64.NO_WRAP);

                                                            // The upload and the dialogs must be created on the
                                                            // main thread, so they are posted to root.
                                                            root.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The upload and the email dialog start together.
                                                                    // The email attaches MERGE.pdf from disk, so it does
                                                                    // not wait for the upload.
                                                                    insertarPdf(encoded);
                                                                    AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                                                                    final View correo_vb=getLayoutInflater().inflate(R.layout.item_correo,null);
                                                                    EditText correoT=(EditText) correo_vb.findViewById(R.id.correo);
                                                                    Button enviar=(Button) correo_vb.findViewById(R.id.enviar);
                                                                    Button cerrar=(Button) correo_vb.findViewById(R.id.cerrar);
                                                                    builder.setView(correo_vb);
                                                                    builder.setCancelable(false);
                                                                    // Prefilled with the client's e-mail. The dialog is
                                                                    // not cancelable and closes only through cerrar.
                                                                    correoT.setText(clie.getEmail());
                                                                    final AlertDialog cread=builder.create();
                                                                    cread.show();
                                                                    cerrar.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            cread.dismiss();
                                                                        }
                                                                    });
                                                                    enviar.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try{
                                                                                // Any trimmed address longer than five characters is
                                                                                // accepted. After sending, the field is cleared
                                                                                // while the dialog stays open for another recipient.
                                                                                if(correoT.getText().toString().trim().length()>5){
                                                                                    enviarCorreo(root.getContext(),correoT.getText().toString(),num);
                                                                                    correoT.setText("");
                                                                                }else{
                                                                                    Toast.makeText(root.getContext(), "DIGITE EL CORREO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }catch (Exception e){
                                                                                Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                        } catch (IOException | DocumentException | JSONException e) {
                                                            // Any failure in signature saving, PDF building,
                                                            // merging or encoding ends the chain here with one
                                                            // toast, and nothing is uploaded.
                                                            System.out.println(e.getMessage());
                                                            root.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(root.getContext(), "ERROR AL GENERAR EL PDF", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // The number request failed, so no PDF is built.
                                                Toast.makeText(root.getContext(), "ERROR AL CONFIRMAR VEHICULO", Toast.LENGTH_SHORT).show();
                                            }
                                        }){
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String,String>parametros=new HashMap<>();
                                                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                                parametros.put("contra",MainActivity.usuarioRegistado.getContra());
                                                return parametros;
                                            }
                                        };
                                        queue.add(stringRequest);
                                    }
                                });


                            }catch (IOException e) {
                                Toast.makeText(root.getContext(), "ERROR AL GUARDAR LA FIRMA", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(root.getContext(), "LLENE EL NOMBRE Y EL DNI DEL CLIENTE", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue so that its callbacks do not run against a view that no longer exists.
        queue.stop();
    }

    /**
     * Loads the vendor names for the client dialog. It is called once from onCreateView.
     */
    public void obtenerVendedores(){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"buscarVendedoresApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonIdentidad) {
                try {
                    // Cleared before parsing. If parsing fails midway, the list keeps the
                    // placeholder and the names read so far.
                    listaVendedores.clear();
                    JSONArray array=new JSONArray(jsonIdentidad);
                    listaVendedores.add("-- SELECCIONE --");
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        listaVendedores.add(jsonObject.getString("vendedor"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES "+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>parametros=new HashMap<>();
                parametros.put("usuario",MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra",MainActivity.usuarioRegistado.getContra());
                return parametros;
            }
        };
        queue.add(stringRequest);
    }


    /**
     * Uploads the Base64 PDF for the OT currently typed in numeroOT, and returns the same encoded
     * string unchanged.
     */
    private String insertarPdf(final String encoded) {
        final ProgressDialog cargando=new ProgressDialog(root.getContext());
        cargando.setTitle("INSERTANDO PDF");
        cargando.setMessage("ESPERE...");
        cargando.setCancelable(false);
        cargando.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"entrega", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonIdentidad) {
                // The server's response body is shown as-is in a long toast before the
                // confirmation dialog.
                Toast.makeText(root.getContext(), jsonIdentidad, Toast.LENGTH_LONG).show();
                cargando.dismiss();
                AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                builder.setCancelable(false);
                builder.setTitle("PDF INSERTADO")
                        .setMessage("SE INSERTO EL PDF DE ENTREGA DEL CLIENTE : "+clie.getCliente())
                        .setCancelable(false);
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cargando.dismiss();
                AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                // On a network error the user may resend. ENVIAR calls this method again with the
                // same encoded string, so each retry builds a new request.
                builder.setTitle("HUBO UN ERROR DE RED").setMessage("¿DESEA ENVIAR EL PDF DE NUEVO?")
                        .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                insertarPdf(encoded);
                            }
                        })
                        .setNegativeButton("CANCELAR",null);
                builder.setCancelable(false).show();
                Toast.makeText(root.getContext(), "ERROR AL INSERTAR EL PDF", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>parametros=new HashMap<>();
                parametros.put("usuario",MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra",MainActivity.usuarioRegistado.getContra());
                parametros.put("archivo",encoded);
                parametros.put("ot",numeroOT.getText().toString());
                return parametros;
            }
        };
        // 60000 ms timeout per attempt, 1 retry, and a backoff multiplier of 1. The retry waits
        // the same 60000 ms, so a failing upload can take about two minutes before the error
        // dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,1));
        queue.add(stringRequest);
        return encoded;
    }
    /**
     * Writes the pages of each input PDF, in list order, into one new document on outputStream,
     * each page imported as a template at its source size. Any exception comes out as an
     * IOException, and outputStream is closed in every case.
     */
    public static void concatPDFs(List<InputStream>streamOfPDFFiles,OutputStream outputStream,boolean paginar) throws IOException{
        Document documento=new Document();
        try{
            List<InputStream>pdfs=streamOfPDFFiles;
            // Every input is parsed into a PdfReader before the writer opens, so an unreadable
            // input fails before anything is written.
            List<PdfReader>readers=new ArrayList<>();
            Iterator iterator=pdfs.iterator();
            while (iterator.hasNext()){
                InputStream pdf=(InputStream)iterator.next();
                PdfReader pdfReader=new PdfReader(pdf);
                readers.add(pdfReader);
                int numberOfPages=pdfReader.getNumberOfPages();
            }
            PdfWriter writer=PdfWriter.getInstance(documento,outputStream);
            documento.open();
            PdfContentByte cb=writer.getDirectContent();
            PdfImportedPage page;
            Rectangle rect;
            int pageOfCurrentReaderPDF=0;
            Iterator listIterator=readers.iterator();
            while (listIterator.hasNext()){
                PdfReader pdfReader=(PdfReader) listIterator.next();
                pageOfCurrentReaderPDF=0;
                // The counter is incremented before getImportedPage because iText page numbers
                // start at 1. Example: a three-page reader imports pages 1, 2 and 3.
                while(pageOfCurrentReaderPDF<pdfReader.getNumberOfPages()){
                    rect=pdfReader.getPageSizeWithRotation(1);
                    // The page size must be set before newPage, since iText applies it to the page
                    // that newPage starts.
                    documento.setPageSize(rect);
                    documento.newPage();
                    pageOfCurrentReaderPDF++;
                    page=writer.getImportedPage(pdfReader,pageOfCurrentReaderPDF);
                    // The affine matrix depends on the rotation, in degrees, of the reader's first
                    // page. The 90 and 270 cases swap axes and shift by that page's height or
                    // width, 180 flips both axes, and any other value places the page as is.
                    switch (rect.getRotation()){
                        case 90:
                            cb.addTemplate(page,0,-1f,1f,0,0,pdfReader.getPageSizeWithRotation(1).getHeight());
                            break;
                        case 180:
                            cb.addTemplate(page,-1f,0,0,-1f,0,0);
                            break;
                        case 270:
                            cb.addTemplate(page,0,1f,-1f,0,pdfReader.getPageSizeWithRotation(1).getWidth(),0);
                            break;
                        default:
                            cb.addTemplate(page,1f,0,0,1f,0,0);
                            break;
                    }
                    if(paginar){
                        cb.beginText();
                        Rectangle pagesize=cb.getPdfDocument().getPageSize();
                        cb.endText();
                    }
                }
            }
            // The document is closed before the stream so that iText can write the trailer. The
            // finally block then closes them again only when needed.
            outputStream.flush();
            documento.close();
            outputStream.close();
        }catch (Exception e){
            throw new IOException(e);
        }finally {
            if(documento.isOpen()){
                documento.close();
            }
            try{
                if(outputStream!=null){
                    outputStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Blocking download run on a worker thread. It saves the OT's stored PDF, found at
     * MainActivity.url plus path, as INTERNAMIENTO_OLD.pdf for the later merge.
     */
    public void DescargarPDF(String path){
        try {
            URL url = new URL(MainActivity.url+path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            String PATH = Environment.getExternalStorageDirectory() + "/download/";
            Log.v("PdfManager", "PATH: " + PATH);
            File file = new File(PATH);
            file.mkdirs();
            File outputFile = null;
            File ruta_sd= Environment.getExternalStorageDirectory();
            File f=new File(ruta_sd.getAbsolutePath(),"/internamientoComponente/INTERNAMIENTO_OLD.pdf");
            outputFile = f;
            // try-with-resources closes both the file and the connection stream, even when a read
            // or write fails.
            try (FileOutputStream fos = new FileOutputStream(outputFile); InputStream is = connection.getInputStream()) {
                // The stream is copied in 702-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[702];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            }
        } catch (IOException e) {
            Log.d("PdfManager", "Error: " + e);
            // The method runs off the main thread, so the error toast is posted to root.
            root.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(root.getContext(), "ERROR AL DESCARGAR EL PDF DEL INTERNAMIENTO", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Page event handler attached only to the delivery document. onEndPage is the one callback
     * that does anything, and the rest are empty because PdfPageEvent requires them.
     */
    public class EventosPages implements PdfPageEvent{
        @Override
        public void onStartPage(PdfWriter writer, Document document) {

        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb=writer.getDirectContent();
            // The border runs from (10,10) to (586,835), 10 points in from the left and bottom and
            // about 7 to 9 points from the right and top of the 595 by 842 point A4 page. It is
            // drawn with a 2-point colored line as each page finishes.
            Rectangle rect=new Rectangle(10,10,586,835);
            rect.setBorder(Rectangle.LEFT|Rectangle.BOTTOM|Rectangle.TOP|Rectangle.RIGHT);
            rect.setBorderWidth(2f);
            rect.setBorderColor(new BaseColor(9,48,89));
            rect.setUseVariableBorders(true);
            rect.rectangle(10,10);
            cb.rectangle(rect);
        }

        /**
         * Empty callbacks that exist only to satisfy the PdfPageEvent interface.
         */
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
    /**
     * Builds a SendMail with the recipient, a subject naming the client and MERGE.pdf as the
     * attachment, then starts it with execute().
     */
    public void enviarCorreo(Context c,String correo,String num)throws Exception{
        SendMail sender=new SendMail(c,correo,"INTERNAMIENTO Y ENTREGA DE COMPONENTE "+clie.getCliente(),"MENSAJE",
                new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/"+"MERGE.pdf"),"INTERNAMIENTO Y ENTREGA DE COMPONENTE "+clie.getCliente()+".pdf");
        sender.execute();

    }
    /**
     * The view must already be laid out. createBitmap throws IllegalArgumentException for a zero
     * width or height, so a panel that was never measured cannot be captured.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }
    /**
     * Freehand signature canvas. Touch events store the latest point and action, and onDraw
     * extends one Path that holds every stroke, redrawing all of it each frame.
     */
    class Vista extends View{

        /**
         * x and y hold the latest touch point and stay 0 until the first touch.
         */
        float x,y,x2,y2;
        Paint paint;
        /**
         * A single Path accumulates every stroke, so redrawing it each frame keeps the earlier
         * strokes visible.
         */
        Path path=new Path();
        /**
         * The initial value matches none of down, move or up, so no drawing branch runs before a
         * touch.
         */
        String acion="accion";

        public Vista(Context context) {
            super(context);
            paint=new Paint();
            // Default pen width is 3 pixels. The color is Paint's default, black, until
            // cambiarColor changes it.
            paint.setStrokeWidth(3);
        }
        public void cambiarTamaño(int t){
            paint.setStrokeWidth(t);
        }
        /**
         * Codes 0 to 4 select black, red, blue, green or white. Any other value leaves the current
         * color.
         */
        public void cambiarColor(int color){
            switch (color){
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
            // STROKE style draws only the outline of the path, the only style that shows an open
            // line.
            paint.setStyle(Paint.Style.STROKE);

            // Skips drawing until there is a non-zero touch point.
            if(x!=0 || y!=0){
                // When com_2 is 0 the path first moves to the current point, so the next segment
                // does not join the previous stroke's end. An up event resets it to 0.
                if(com_2==0){
                    path.moveTo(x,y);
                    com_2=1;
                }
                // Down starts a new sub-path at the touch point without adding a line.
                if(acion.equals("down")){
                    path.moveTo(x,y);
                    canvas.drawPath(path,paint);

                }
                if(acion.equals("move")){
                    path.lineTo(x,y);
                    canvas.drawPath(path,paint);
                }
                // Up adds the last segment and clears the flag, so the next touch begins a
                // separate stroke.
                if(acion.equals("up")){
                    path.lineTo(x,y);
                    canvas.drawPath(path,paint);
                    com_2=0;
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            x=event.getX();
            y=event.getY();
            if(event.getAction()== MotionEvent.ACTION_DOWN)
                acion="down";
            if(event.getAction()== MotionEvent.ACTION_MOVE)
                acion="move";
            if(event.getAction()== MotionEvent.ACTION_UP)
                acion="up";
            // invalidate schedules onDraw, which then uses the point and action just stored.
            invalidate();
            // Returning true claims the gesture. Android sends the following move and up events
            // only to a view that consumed the down event.
            return true;
        }
    }
    /**
     * Opens a full camera dialog. The lamp icon toggles the torch and the second icon takes one
     * picture, which is saved and added to the grid. Only code 0 is handled, which saves the photo
     * as a component image.
     */
    public void abrirCamara2(final int entero, final RecyclerView reciclerPI){
        try{
            AlertDialog.Builder b=new AlertDialog.Builder(root.getContext());
            View  vista=getLayoutInflater().inflate(R.layout.item_camara,null);
            FrameLayout frame=(FrameLayout) vista.findViewById(R.id.camara);
            final ImageView foquito=(ImageView) vista.findViewById(R.id.imageView3);
            final ImageView logoP=(ImageView) vista.findViewById(R.id.imageView2);
            int cam=0;
            // Opens camera 0. Any failure from here on, such as the camera being in use, lands in
            // the outer catch and shows "INTENTE DE NUEVO".
            camaraF=Camera.open(cam);
            Camera.Parameters params=camaraF.getParameters();
            params.set("orientation","portrait");
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            // Goes through AplicarParametros so that a device rejecting these settings is reported
            // once and is not sent parameters again.
            AplicarParametros(camaraF,params);
            // Rotates the preview by 90 degrees for portrait display.
            camaraF.setDisplayOrientation(90);
            // The preview surface is given the open camera and placed inside the dialog's frame.
            surfaceView mysurface=new surfaceView(root.getContext(),camaraF);
            frame.addView(mysurface);
            b.setView(vista);
            cread=b.create();
            cread.show();
            // A one-element array lets the click listener flip the torch state between 0 (off) and
            // 1 (on).
            final int[]flash={0};
            foquito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each toggle rebuilds the whole parameter set with the new flash mode,
                    // applies it and restarts the preview.
                    if(flash[0] ==0){
                        foquito.setImageResource(R.drawable.foquito_amarillo);
                        Camera.Parameters params=camaraF.getParameters();
                        params.set("orientation","portrait");
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF,params);
                        camaraF.startPreview();
                        flash[0] =1;
                    }else{
                        foquito.setImageResource(R.drawable.foquito);
                        Camera.Parameters params=camaraF.getParameters();
                        params.set("orientation","portrait");
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF,params);
                        camaraF.startPreview();
                        flash[0] =0;
                    }
                }
            });
            logoP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shutter icon is hidden and disabled at once, so a second tap cannot
                    // start another capture while this one is in progress.
                    logoP.setEnabled(false);
                    logoP.setVisibility(View.INVISIBLE);
                    try{
                        // Only the JPEG callback is given. The shutter and raw callbacks are null.
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                                try{
                                    // The dialog closes as soon as the picture data arrives,
                                    // before it is decoded and saved.
                                    cread.dismiss();
                                    Bitmap bit=BitmapFactory.decodeByteArray(data,0,data.length);
                                    bit=rotateBitmap(bit,180);
                                    File ruta_sd= Environment.getExternalStorageDirectory();
                                    File f2=null;
                                    OutputStream fout=null;
                                    switch (entero){
                                        case 0:
                                            // The name uses the list size before adding. Example:
                                            // with two photos stored, the new file is COMPONENTE2
                                            // and becomes index 2.
                                            f2=new File(ruta_sd.getAbsolutePath(),"/internamientoComponente/"+"COMPONENTE"+listaComponente.size()+".png");
                                            fout=new FileOutputStream(f2);
                                            // Saved as JPEG at quality 18, which keeps the files
                                            // small for the PDF and the Base64 upload.
                                            bit.compress(Bitmap.CompressFormat.JPEG,18,fout);
                                            fout.flush();
                                            fout.close();
                                            listaComponente.add(f2);
                                            reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(),2));
                                            AdaptadorR adapter=new AdaptadorR(listaComponente,root.getContext());
                                            reciclerPI.setAdapter(adapter);
                                            // mostrarFotos replaces the adapter just set, so the
                                            // new grid also has the delete-on-tap handler.
                                            mostrarFotos(reciclerPI,listaComponente,0);
                                            break;
                                    }
                                }catch (FileNotFoundException e){
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }catch (IOException e){
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }catch (Exception e){
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }catch (Exception e){
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Applies the parameters only while parametrosC is true. The first exception turns it off, and
     * later calls become no-ops.
     */
    public void AplicarParametros(Camera c, Camera.Parameters p){
        if(parametrosC){
            try{
                c.setParameters(p);
            }catch (Exception e){
                Toast.makeText(root.getContext(), "NO ACEPTA PARAMETROS", Toast.LENGTH_SHORT).show();
                parametrosC=false;
            }
        }
    }
    /**
     * Shows the files in a two-column grid. Tapping an item asks for confirmation, deletes that
     * file, and renames the remaining files so that their names match their new positions.
     */
    public void mostrarFotos(final RecyclerView reciclerPI, final ArrayList<File> lista, final int opcion){
        reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(),2));
        AdaptadorR adapter=new AdaptadorR(lista,root.getContext());
        reciclerPI.setAdapter(adapter);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(root.getContext());
                builder.setTitle("ELIMINAR").setMessage("¿SEGURO QUE DESEA ELIMINAR?")
                        .setNegativeButton("CANCELAR", null)
                        .setPositiveButton("ELIMINAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File ruta_f= Environment.getExternalStorageDirectory();
                                // The tapped item's adapter position selects both the file to
                                // delete and the list entry to remove.
                                int pos=reciclerPI.getChildAdapterPosition(v);
                                File f=lista.get(pos);
                                f.delete();
                                lista.remove(pos);
                                // Option 1 names files GUIA, and any other option names them
                                // COMPONENTE.
                                String nombre=(opcion==1?"GUIA":"COMPONENTE");
                                // Renaming keeps the names in a row. Example: after deleting index
                                // 1 of COMPONENTE0..2, the old COMPONENTE2 becomes COMPONENTE1, so
                                // the next capture, named from size 2, gets COMPONENTE2 without
                                // clashing.
                                for(int i=0;i<lista.size();i++){
                                    lista.get(i).renameTo(new File(ruta_f+"/internamientoComponente/"+nombre+i+".png"));
                                    File fn=new File(ruta_f+"/internamientoComponente/"+nombre+i+".png");
                                    lista.set(i,fn);
                                }
                                // The grid is rebuilt with a new adapter and handler over the
                                // shortened list.
                                mostrarFotos(reciclerPI,lista,opcion);
                            }
                        });
                builder.show();
            }
        });
    }
    /**
     * Looks the number up in the SUNAT RUC service through the server. It fills clie and the three
     * dialog fields from the response's result object, and shows a not-found toast when that
     * object or a field is missing.
     */
    public void buscarApiSunat(String busqueda, final EditText razon_social, final EditText direccion, final EditText numDoc){
        final ProgressDialog loadingCreate=new ProgressDialog(root.getContext());
        loadingCreate.setTitle("BUSCANDO EN SUNAT");
        loadingCreate.setMessage("Espere...");
        loadingCreate.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"vendor/jossmp/sunatphp/RUC.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObjectR=new JSONObject(response);
                    JSONObject jsonObjectRe=jsonObjectR.getJSONObject("result");
                    clie.setRuc(jsonObjectRe.getString("ruc"));
                    clie.setCliente(jsonObjectRe.getString("razon_social"));
                    clie.setDireccion(jsonObjectRe.getString("direccion"));
                    razon_social.setText(clie.getCliente());
                    numDoc.setText(clie.getRuc());
                    direccion.setText(clie.getDireccion());
                    loadingCreate.dismiss();
                } catch (JSONException e) {
                    Toast.makeText(root.getContext(), "TAMPOCO SE ENCONTRÓ EN SUNAT", Toast.LENGTH_SHORT).show();
                    loadingCreate.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                loadingCreate.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>parametros=new HashMap<>();
                // Only the number is sent, with no user identification, unlike the other requests.
                parametros.put("ruc",busqueda);
                return parametros;
            }
        };
        queue.add(stringRequest);

    }
    /**
     * Loads the locales the current user may use, sending the user's id, and fills the
     * localesHabilitados spinner once the response is parsed.
     */
    public void locales(){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, MainActivity.url+"localesHabilitados", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonIdentidad) {
                try {
                    JSONArray array=new JSONArray(jsonIdentidad);
                    // The list is cleared only after the array parses, so a malformed response
                    // leaves the previous locales in place.
                    listaLocales.clear();
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        Local l=new Local();
                        l.setId(jsonObject.getInt("id"));
                        l.setLocal(jsonObject.getString("local"));
                        listaLocales.add(l);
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
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>parametros=new HashMap<>();
                parametros.put("usuario",MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra",MainActivity.usuarioRegistado.getContra());
                parametros.put("id", String.valueOf(MainActivity.usuarioRegistado.getId()));
                return parametros;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * Builds the spinner items from the local names in list order, so spinner position i matches
     * listaLocales index i.
     */
    public void llenarSpiner(){
        String[]items=new String[listaLocales.size()];
        for(int i=0;i<items.length;i++){
            items[i]=listaLocales.get(i).getLocal();
        }
        localesHabilitados.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item,items));
    }
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        return source;
    }
}
