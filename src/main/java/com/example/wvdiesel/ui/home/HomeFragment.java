/*
 * Runs the intake of a component into the workshop: dialogs collect the client, the vehicle or
 * unit, one component with photos and an optional remission guide, then the client and receiver
 * sign and a PDF is built, uploaded as Base64 and offered by email. The dialogs share state
 * through fields: clie, vehiculo, the componentes JSON array, the listaComponente and listaGuia
 * photo files, and the valor* flags that toogleBotonInternador reads to show the generate button.
 * Every network call goes through one Volley queue, and most of them post the logged-in user's
 * usuario and contra from MainActivity. Searching an existing OT fills the same fields from the
 * server and sets otEdit, so the PDF and the upload carry the typed OT number instead of the
 * number the server hands out. Signatures are drawn on Vista views and saved as PNG files, which
 * the PDF step then reads back from external storage.
 */
package com.example.wvdiesel.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.AuthFailureError;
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
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEvent;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All intake state lives in fields of this instance, so it survives dialogs being closed and
 * reopened. Each run of onCreateView replaces the model objects and lists with new empty ones, so
 * a half-finished intake is lost when the view is rebuilt.
 */
public class HomeFragment extends Fragment {
    /**
     * datosCliente, datosUnidad, datosComponente and guiaRemision each open a capture dialog and
     * get a check icon when their data is confirmed; buscarOT loads an existing OT;
     * generar_internamiento starts the signature and PDF flow and is shown only through
     * toogleBotonInternador.
     */
    Button datosCliente, datosUnidad, guiaRemision, generar_internamiento, datosComponente, buscarOT;
    private HomeViewModel homeViewModel;
    View root;
    /**
     * A single queue serves every request on this screen; onDestroyView stops it, so requests
     * still waiting at that point are not dispatched.
     */
    RequestQueue queue;
    /**
     * Holds the OT number the user types. After a successful search it is disabled, and its text
     * then replaces the server correlative in the PDF header and is sent as correlativoOT.
     */
    EditText numeroOT;
    Vehiculo vehiculo;
    /**
     * clie holds the client printed in the PDF and sent on confirmation and upload. firmaCliente
     * and firmaR reuse Cliente only as holders for the two signers: getCliente is the signer's
     * name, and getRuc is the client's DNI or, for firmaR, the support technician's name.
     */
    Cliente clie, firmaCliente,firmaR;
    Internamiento internamiento;
    /**
     * departamento, provincia and distrito are the full lists from cargarLocalidades. Each *Select
     * array holds only the entries shown in its spinner, in the same order, so a spinner position
     * indexes straight into it. Each componentes entry carries descripcion or descripcionEspecial,
     * the text fields and imagenes, an ArrayList of file paths.
     */
    JSONArray departamento, provincia, distrito, departamentoSelect, provinciaSelect, distritoSelect, componentes;
    Spinner localesHabilitados;
    /**
     * listaVendedores gets the "-- SELECCIONE --" placeholder at index 0 once loaded.
     * imagenesComponenteB64 is filled during PDF generation with Base64 text of the first
     * component's photos, and insertarPdf reads it.
     */
    ArrayList<String> listaVendedores, imagenesComponenteB64;
    /**
     * listaComponente holds the photos of the component being added or edited; it is cleared and
     * refilled whenever a component dialog opens. listaGuia holds the guide photos, named
     * GUIA0.png, GUIA1.png and so on.
     */
    ArrayList<File> listaComponente, listaGuia;
    /**
     * Filled by locales; llenarSpiner copies the names into localesHabilitados in the same order,
     * and the selected name is what the upload sends as local.
     */
    ArrayList<Local> listaLocales;
    /**
     * otEdit turns true after a successful OT search. valorCliente, valorUnidad and
     * valorComponente together decide whether the generate button shows; valorGuia only decides
     * whether a guide PDF is built, uploaded and attached to the email.
     */
    boolean otEdit = false, valorCliente = false, valorUnidad = false, valorComponente = false, valorGuia = false;
    /**
     * Text kept outside the model objects: the client observation, the vehicle fault, the guide
     * number, and the names of the chosen department, province and district, which are what the
     * PDF prints in place of the ids.
     */
    String
            observacionCliente = "", fallaVehiculo = "", numeroRemision = "",
            departamentoG = "", provinciaG = "", distritoG = "";
    /**
     * Turns false the first time Camera.setParameters throws. From then on AplicarParametros skips
     * every change, torch toggling included, for the life of this fragment.
     */
    boolean parametrosC = true;
    boolean acceso = true;
    public RecyclerView recicladorG;
    /**
     * Component types offered in the description spinner. Index 0 is a placeholder that the
     * confirm and update handlers reject, and busquedaOT treats a match on it as a special
     * description.
     */
    String[] listaDescripciones = {"-- SELECCIONE --", "TURBO", "BOMBA DE INYECCION", "BOMBA DE ALTA PRESION",
            "INYECTORES MECANICOS", "INYECTORES COMMON RAIL CRIN", "INYECTORES BOMBA",
            "INYECTORES BOMBA HEUI", "INYECTORES STH", "INYECTORES PIEZO ELECTRICOS",
            "ARRANCADOR", "ALTERNADOR", "VARIADOR DE AVANCE"};
    /**
     * The camera opened last by abrirCamara2 or abrirCamaraComp. Each call opens camera 0 and
     * overwrites this field, and the torch and shutter handlers act on whatever it holds.
     */
    Camera camaraF;
    /**
     * Belongs to the fragment, so all Vista instances share it: 0 means the next drawn point
     * starts the path with moveTo; onDraw sets it to 1 after that and back to 0 when the finger
     * lifts.
     */
    int com_2 = 0;


    /**
     * The camera dialog shown last; the picture callback dismisses it as soon as a photo arrives.
     */
    AlertDialog cread;


    /**
     * Returns null, with nothing wired, when the access check fails. Otherwise it resets all
     * state, starts the lookup requests, attaches every dialog handler and returns the inflated
     * view.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        // Kept in a field because every dialog, toast and request callback takes its context from
        // root, and the PDF worker thread uses root.post to get back to the main thread.
        root = inflater.inflate(R.layout.fragment_home, container, false);

        // Runs before the queue and the fields are created, so on failure the fragment has no view
        // and none of the handlers below exist.
        if (!MainActivity.isAccesible(root.getContext()))
            return null;

        queue = Volley.newRequestQueue(root.getContext());
        // Every collection and model object starts empty here. This is why toogleBotonInternador
        // keeps the generate button off until each section is confirmed again.
        componentes = new JSONArray();
        listaVendedores = new ArrayList();
        imagenesComponenteB64=new ArrayList<>();
        listaComponente = new ArrayList();
        listaGuia = new ArrayList();
        clie = new Cliente();
        firmaCliente=new Cliente();
        firmaR=new Cliente();
        vehiculo = new Vehiculo();
        internamiento = new Internamiento();
        localesHabilitados = root.findViewById(R.id.localesHabilitados);
        buscarOT = root.findViewById(R.id.buscarOT);
        numeroOT = root.findViewById(R.id.numeroOT);
        datosCliente = root.findViewById(R.id.datosCliente);
        datosUnidad = root.findViewById(R.id.datosUnidad);
        datosComponente = root.findViewById(R.id.datosComponente);
        guiaRemision = root.findViewById(R.id.guiaRemision);
        generar_internamiento = root.findViewById(R.id.generar_internamiento);
        // Starts hidden and disabled; only toogleBotonInternador shows it, once client, unit and
        // component are all confirmed.
        generar_internamiento.setEnabled(false);
        generar_internamiento.setVisibility(View.INVISIBLE);
        listaLocales = new ArrayList<>();
        // These requests run on the queue without waiting for each other. They fill data that
        // later dialogs read: the store spinner that the upload reads, and the vendor list for the
        // client dialog; ultimaVersion may only show an update dialog.
        ultimaVersion();
        locales();
        obtenerVendedores();

        buscarOT.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // An empty OT field stops here with a toast, so busquedaOT never sends an empty ot
                // parameter.
                if(numeroOT.getText().toString().isEmpty()){
                    Toast.makeText(root.getContext(),"DIGITE EL NÚMERO DE OT",Toast.LENGTH_LONG).show();
                    return;
                }
                busquedaOT();
            }
        });


        // Two signature dialogs run in sequence. The first captures the client's name, DNI and
        // signature; the second captures the receiver and the support technician. Only then is a
        // correlative requested and the PDF built.
        generar_internamiento.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(root.getContext());
                // Both fields are prefilled from firmaCliente, so reopening the flow after a
                // failure shows the last name and DNI typed.
                View firmavb = getLayoutInflater().inflate(R.layout.item_firma, null);
                TextView t = firmavb.findViewById(R.id.labelFirma);
                EditText nombreCliente = firmavb.findViewById(R.id.nombreCliente);
                EditText dniCliente = firmavb.findViewById(R.id.dniCliente);
                nombreCliente.setText(firmaCliente.getCliente());
                dniCliente.setText(firmaCliente.getRuc());
                t.setText("FIRMA CLIENTE");

                RelativeLayout panelFirma = firmavb.findViewById(R.id.panelFirma);
                Button limpiarFirma = firmavb.findViewById(R.id.limpiarFirma);
                Button confirmarFirma = firmavb.findViewById(R.id.confirmarFirma);

                // A one-element array lets the inner listeners swap in a new drawing view. Each
                // Vista owns its Path, so a new instance starts with a blank signature.
                Vista[] miFirma = new Vista[1];
                miFirma[0] = new Vista(firmavb.getContext());

                panelFirma.addView(miFirma[0]);
                dialog.setView(firmavb);
                // Created before the buttons are wired, so confirming can dismiss this exact
                // dialog once the signature file is written.
                final AlertDialog firmaDialg = dialog.create();
                firmaDialg.show();
                // Clearing removes the old drawing view and adds a fresh Vista. Nothing is written
                // to disk until confirm.
                limpiarFirma.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        panelFirma.removeAllViews();
                        miFirma[0] = new Vista(firmavb.getContext());

                        panelFirma.addView(miFirma[0]);
                    }
                });
                confirmarFirma.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Only the name is required here; an empty DNI is accepted and printed as
                        // "DNI : " with no number.
                        if(nombreCliente.getText().toString().trim().isEmpty()){
                            Toast.makeText(root.getContext(),"LLENE EL NOMBRE Y EL DNI DEL CLIENTE",Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        try {
                            // The name and DNI are stored before the file is written, so they stay
                            // filled in firmaCliente even if saving the signature throws.
                            firmaCliente.setCliente(nombreCliente.getText().toString());
                            firmaCliente.setRuc(dniCliente.getText().toString());
                            // Needs the panel to be laid out, because createBitmap rejects a zero
                            // width or height. The capture is the panel's background, or white,
                            // with the Vista strokes on top.
                            Bitmap firma = getBitmapFromView(panelFirma);
                            // If the folder does not exist or cannot be written, FileOutputStream
                            // throws. The catch at the end of this block then shows a toast and
                            // leaves the first dialog open.
                            File folder2 = Environment.getExternalStorageDirectory();
                            // The PDF step loads this same path back with Image.getInstance, so
                            // the two names must match.
                            File archivo = new File(folder2.getAbsolutePath(), "/internamientoComponente/firma.png");
                            OutputStream x = new FileOutputStream(archivo);
                            // PNG is lossless, so the quality argument 50 has no effect here.
                            firma.compress(Bitmap.CompressFormat.PNG, 50, x);
                            x.flush();
                            x.close();
                            // The first dialog closes only after the file is written. If writing
                            // throws, it stays open for another try.
                            firmaDialg.dismiss();
                            // The second dialog reuses the item_firma layout; its local names
                            // shadow the first dialog's fields, so the handlers below only touch
                            // the new views.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(root.getContext());
                            View firmavbl = getLayoutInflater().inflate(R.layout.item_firma, null);
                            dialog.setView(firmavbl);
                            EditText nombreCliente = firmavbl.findViewById(R.id.nombreCliente);
                            EditText dniCliente = firmavbl.findViewById(R.id.dniCliente);
                            TextView t = firmavbl.findViewById(R.id.titR);
                            // Prefilled from firmaR, so a repeated run shows the last receiver and
                            // technician.
                            nombreCliente.setText(firmaR.getCliente());
                            dniCliente.setText(firmaR.getRuc());
                            // The second field holds the support technician's name, so it is
                            // switched to plain text input.
                            dniCliente.setInputType(InputType.TYPE_CLASS_TEXT);
                            t.setText("APOYO");
                            dniCliente.setHint("Tecnico Apoyo...");
                            TextView labelFirma = firmavbl.findViewById(R.id.labelFirma);
                            RelativeLayout panelFirma = firmavbl.findViewById(R.id.panelFirma);
                            Button limpiarFirma = firmavbl.findViewById(R.id.limpiarFirma);
                            Button confirmarFirma = firmavbl.findViewById(R.id.confirmarFirma);
                            labelFirma.setText("RECIBIDO POR");
                            final AlertDialog firmaCli= dialog.create();
                            firmaCli.show();
                            // The new Vista replaces the first dialog's view in miFirma, and from
                            // here on the clear button works on this panel.
                            miFirma[0] = new Vista(firmavbl.getContext());
                            panelFirma.addView(miFirma[0]);
                            limpiarFirma.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    panelFirma.removeAllViews();
                                    miFirma[0] = new Vista(firmavbl.getContext());
                                    panelFirma.addView(miFirma[0]);
                                }
                            });
                            confirmarFirma.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Unlike the first step, both the receiver name and the
                                    // support technician are required.
                                    if(nombreCliente.getText().toString().trim().isEmpty() || dniCliente.getText().toString().trim().isEmpty()){
                                        Toast.makeText(root.getContext(),"DIGITE EL NOMBRE Y EL APOYO",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    firmaR.setRuc(dniCliente.getText().toString());
                                    firmaR.setCliente(nombreCliente.getText().toString());
                                    // The bitmap is captured while the panel is still on screen.
                                    // The worker thread writes it to firmaCli.png later, after the
                                    // dialog is gone.
                                    Bitmap firmaC = getBitmapFromView(panelFirma);
                                    firmaCli.dismiss();
                                    // The server replies with a JSON object whose "valor" is the
                                    // next correlative. If this request fails, both dialogs are
                                    // already closed and the flow has to be started again from the
                                    // generate button.
                                    StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "numeroInternamiento", new Response.Listener<String>() {
                                        public void onResponse(final String response) {

                                            // PDF and file work runs on a plain background thread
                                            // to keep it off the UI thread. Everything that
                                            // touches views is posted back through root.post
                                            // below.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject jso = new JSONObject(response);
                                                        // While editing an OT, the typed number overwrites
                                                        // the server's value, so the PDF header shows the OT
                                                        // being edited.
                                                        if(otEdit){
                                                            jso.put("valor",numeroOT.getText().toString());
                                                        }
                                                        // Printed in the header as "Nº <correlative>" and
                                                        // passed to enviarCorreo for the subject line.
                                                        final String numeroCorrelativo = jso.getString("valor");
                                                        File folder2 = Environment.getExternalStorageDirectory();

                                                        String ruta_sd = folder2.getAbsolutePath();

                                                        // The receiver signature lands next to firma.png;
                                                        // both files must exist before the signature table
                                                        // below loads them.
                                                        File archivo = new File(ruta_sd, "/internamientoComponente/firmaCli.png");
                                                        OutputStream x = new FileOutputStream(archivo);
                                                        firmaC.compress(Bitmap.CompressFormat.PNG, 50, x);
                                                        x.flush();
                                                        x.close();
                                                        // A4 with 10-point margins on every side.
                                                        // EventosPages draws the page border each time a
                                                        // page ends.
                                                        Document document = new Document(PageSize.A4);
                                                        document.setMargins(10, 10, 10, 10);

                                                        String url = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/Internamiento.pdf";

                                                        // The PDF is written to the same path that is read
                                                        // back and encoded after document.close.
                                                        PdfWriter pw = PdfWriter.getInstance(document, new FileOutputStream(url));
                                                        pw.setPageEvent(new EventosPages());
                                                        document.open();
                                                        // Fonts used below: cuerpo, 12 bold, for titles and
                                                        // spacing; textoCOT, red, for the number; texto, 10,
                                                        // for table values; textoB, 10 bold, for the closing
                                                        // text and signature headers; textoBS, 7, for the
                                                        // conditions; textoH, white bold, for the dark
                                                        // section bars.
                                                        Font cuerpo = new Font();
                                                        cuerpo.setSize(12);
                                                        cuerpo.setStyle(Font.BOLD);

                                                        Font textoC = new Font();
                                                        textoC.setSize(12);
                                                        textoC.setStyle(Font.BOLD);
                                                        textoC.setColor(BaseColor.BLUE);

                                                        Font textoCOT = new Font();
                                                        textoCOT.setSize(12);
                                                        textoCOT.setStyle(Font.BOLD);
                                                        textoCOT.setColor(BaseColor.RED);

                                                        Font texto = new Font();
                                                        texto.setSize(10);

                                                        Font textoB = new Font();
                                                        textoB.setStyle(Font.BOLD);
                                                        textoB.setSize(10);

                                                        Font textoBS = new Font();
                                                        textoBS.setSize(7);

                                                        Font textoH = new Font();
                                                        textoH.setStyle(Font.BOLD);
                                                        textoH.setColor(BaseColor.WHITE);
                                                        textoH.setSize(10);


                                                        // The drawable is encoded to PNG bytes because
                                                        // Image.getInstance takes bytes here. The logo is
                                                        // placed at x 68, y 762 in points from the
                                                        // bottom-left corner, 50 high, so its top is at 812,
                                                        // 30 points below the top of an 842-point A4 page.
                                                        Bitmap fondo = ((BitmapDrawable) root.getResources().getDrawable(R.drawable.logo_fondo)).getBitmap();
                                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                        fondo.compress(Bitmap.CompressFormat.PNG, 50, bos);
                                                        Image imagen = Image.getInstance(bos.toByteArray());
                                                        imagen.scaleAbsoluteHeight(50);
                                                        imagen.scaleAbsoluteWidth(170);
                                                        imagen.setAbsolutePosition(68, 762);
                                                        document.add(imagen);

                                                        // The second logo is 100 wide at x 427, so its right
                                                        // edge is at 527. That leaves 595 − 527 = 68 points
                                                        // to the page edge, the same gap as the left logo.
                                                        Bitmap bosch = ((BitmapDrawable) root.getResources().getDrawable(R.drawable.bosch)).getBitmap();
                                                        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                                                        bosch.compress(Bitmap.CompressFormat.PNG, 50, bos2);
                                                        Image boschImg = Image.getInstance(bos2.toByteArray());
                                                        boschImg.scaleAbsoluteHeight(50);
                                                        boschImg.scaleAbsoluteWidth(100);
                                                        boschImg.setAbsolutePosition(427, 762);
                                                        document.add(boschImg);

                                                        String fecha;
                                                        String hora;
                                                        Calendar c = Calendar.getInstance();

                                                        // Builds dd/MM/yyyy with zero padding.
                                                        // Calendar.MONTH counts from 0, so one is added:
                                                        // month index 2 becomes "03", and day 5 becomes
                                                        // "05".
                                                        fecha = (c.get(Calendar.DATE) < 10 ? "0" + c.get(Calendar.DATE) : String.valueOf(c.get(Calendar.DATE))) + "/" + ((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1)) + "/" + c.get(Calendar.YEAR);
                                                        // Images placed at absolute positions take no space
                                                        // in the text flow, so these blank lines push the
                                                        // header table down below the two logos.
                                                        Phrase saltos3 = new Phrase("\n\n\n\n", cuerpo);
                                                        document.add(new Paragraph(saltos3));
                                                        // Four columns weighted 1:1:1:1.2, so the last one
                                                        // takes 1.2/4.2, about 29% of the width. Each row
                                                        // has three blank borderless cells and then the
                                                        // content cell, which puts the boxed number, the
                                                        // date and the time in the right-hand column.
                                                        PdfPTable tablasEncabezado = new PdfPTable(4);
                                                        tablasEncabezado.setWidths(new float[]{1, 1, 1, 1.2f});
                                                        PdfPCell c1 = new PdfPCell();
                                                        c1.setBorder(Rectangle.NO_BORDER);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        // The only bordered cell in the header: the
                                                        // correlative in red, centered in a box.
                                                        Phrase fix = new Phrase("Nº " + numeroCorrelativo, textoCOT);
                                                        PdfPCell celdaGO = new PdfPCell(fix);
                                                        celdaGO.setPadding(5);
                                                        celdaGO.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        tablasEncabezado.addCell(celdaGO);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        Phrase fecha2 = new Phrase("FECHA : " + fecha, cuerpo);
                                                        PdfPCell celdaFecha = new PdfPCell(fecha2);
                                                        celdaFecha.setBorder(Rectangle.NO_BORDER);
                                                        celdaFecha.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                                        tablasEncabezado.addCell(celdaFecha);
                                                        // 24-hour HH:mm, padded the same way as the date:
                                                        // hour 9 and minute 5 give "09:05".
                                                        hora = (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : String.valueOf(c.get(Calendar.HOUR_OF_DAY))) + ":" + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : String.valueOf(c.get(Calendar.MINUTE)));
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        Phrase hora2 = new Phrase("HORA : " + hora, cuerpo);
                                                        PdfPCell celdaHora = new PdfPCell(hora2);
                                                        celdaHora.setBorder(Rectangle.NO_BORDER);
                                                        celdaHora.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                                        tablasEncabezado.addCell(celdaHora);
                                                        document.add(tablasEncabezado);

                                                        Phrase titulo = new Phrase("INTERNAMIENTO DE COMPONENTE", cuerpo);
                                                        Paragraph parrafo = new Paragraph(titulo);
                                                        parrafo.setAlignment(Paragraph.ALIGN_CENTER);
                                                        document.add(parrafo);

                                                        Phrase saltos = new Phrase("\n", cuerpo);
                                                        document.add(new Paragraph(saltos));

                                                        // A three-column table with one dark blue cell and
                                                        // two borderless fillers, so the section bar spans a
                                                        // third of the width.
                                                        PdfPTable tramo = new PdfPTable(3);
                                                        Phrase tramoTexto = new Phrase("DATOS DEL CLIENTE", textoH);
                                                        PdfPCell tramoC = new PdfPCell(tramoTexto);
                                                        tramoC.setPadding(10);
                                                        tramoC.setBackgroundColor(new BaseColor(9, 48, 89));
                                                        tramo.addCell(tramoC);
                                                        PdfPCell celdasSinBordes = new PdfPCell();
                                                        celdasSinBordes.setBorder(Rectangle.NO_BORDER);
                                                        tramo.addCell(celdasSinBordes);
                                                        c1.setBorder(Rectangle.NO_BORDER);
                                                        tramo.addCell(c1);

                                                        document.add(tramo);

                                                        // Label and value columns in a 1:3 ratio, so labels
                                                        // take 25% of the width.
                                                        PdfPTable t5 = new PdfPTable(2);
                                                        t5.setWidths(new int[]{
                                                                1, 3
                                                        });
                                                        Phrase labelCliente = new Phrase("CLIENTE : ", texto);
                                                        PdfPCell labelClienteText = new PdfPCell(labelCliente);
                                                        labelClienteText.setPadding(3);
                                                        t5.addCell(labelClienteText);
                                                        // Values come from clie as last confirmed or loaded;
                                                        // nothing here checks that the client dialog was
                                                        // confirmed beyond the button being visible.
                                                        Phrase cliente = new Phrase(clie.getCliente(), texto);
                                                        PdfPCell clienteText = new PdfPCell(cliente);
                                                        clienteText.setPadding(3);
                                                        t5.addCell(clienteText);

                                                        Phrase labelDepartamento = new Phrase("DEPARTAMENTO : ", texto);
                                                        PdfPCell labelDepartamentoText = new PdfPCell(labelDepartamento);
                                                        labelDepartamentoText.setPadding(3);
                                                        t5.addCell(labelDepartamentoText);
                                                        // The PDF prints the location names kept in
                                                        // departamentoG, provinciaG and distritoG, not
                                                        // clie's ids. Those names are set by the client
                                                        // confirm or by busquedaOT.
                                                        Phrase departamento = new Phrase(departamentoG, texto);
                                                        PdfPCell departamentoText = new PdfPCell(departamento);
                                                        departamentoText.setPadding(3);
                                                        t5.addCell(departamentoText);

                                                        Phrase labelProvincia = new Phrase("PROVINCIA : ", texto);
                                                        PdfPCell labelProvinciaText = new PdfPCell(labelProvincia);
                                                        labelProvinciaText.setPadding(3);
                                                        t5.addCell(labelProvinciaText);
                                                        Phrase provincia = new Phrase(provinciaG, texto);
                                                        PdfPCell provinciaText = new PdfPCell(provincia);
                                                        provinciaText.setPadding(3);
                                                        t5.addCell(provinciaText);

                                                        Phrase labelDistrito = new Phrase("DISTRITO : ", texto);
                                                        PdfPCell labelDistritoText = new PdfPCell(labelDistrito);
                                                        labelDistritoText.setPadding(3);
                                                        t5.addCell(labelDistritoText);
                                                        Phrase distrito = new Phrase(distritoG, texto);
                                                        PdfPCell distritoText = new PdfPCell(distrito);
                                                        distritoText.setPadding(3);
                                                        t5.addCell(distritoText);

                                                        Phrase labelDireccion = new Phrase("DIRECCION : ", texto);
                                                        PdfPCell labelDireccionText = new PdfPCell(labelDireccion);
                                                        labelDireccionText.setPadding(3);
                                                        t5.addCell(labelDireccionText);
                                                        Phrase direccion = new Phrase(clie.getDireccion(), texto);
                                                        PdfPCell direccionText = new PdfPCell(direccion);
                                                        direccionText.setPadding(3);
                                                        t5.addCell(direccionText);

                                                        document.add(t5);

                                                        // Four columns 1:2:1:2 hold two label-value pairs
                                                        // per row; four pairs fill exactly two rows.
                                                        PdfPTable t2 = new PdfPTable(4);
                                                        t2.setWidths(new int[]{
                                                                1, 2, 1, 2
                                                        });
                                                        // Chooses the id label from the trimmed length: 8
                                                        // characters print "DNI : ", 9 print "CE. : ", and
                                                        // any other length, such as an 11-digit number,
                                                        // keeps "RUC : ".
                                                        String labelR = "RUC : ";
                                                        if (clie.getRuc().trim().length() == 8)
                                                            labelR = "DNI : ";
                                                        if (clie.getRuc().trim().length() == 9)
                                                            labelR = "CE. : ";
                                                        Phrase labelRuc = new Phrase(labelR, texto);
                                                        PdfPCell labelRucText = new PdfPCell(labelRuc);
                                                        labelRucText.setPadding(3);
                                                        t2.addCell(labelRucText);
                                                        Phrase ruc = new Phrase(clie.getRuc(), texto);
                                                        PdfPCell rucText = new PdfPCell(ruc);
                                                        rucText.setPadding(3);
                                                        t2.addCell(rucText);

                                                        Phrase labelResponsable = new Phrase("CONTACTO : ", texto);
                                                        PdfPCell labelResponsableText = new PdfPCell(labelResponsable);
                                                        labelResponsableText.setPadding(3);
                                                        t2.addCell(labelResponsableText);
                                                        Phrase responsable = new Phrase(clie.getResponsable(), texto);
                                                        PdfPCell responsableText = new PdfPCell(responsable);
                                                        responsableText.setPadding(3);
                                                        t2.addCell(responsableText);

                                                        Phrase labelEmail = new Phrase("E-MAIL : ", texto);
                                                        PdfPCell labelRucEmail = new PdfPCell(labelEmail);
                                                        labelRucEmail.setPadding(3);
                                                        t2.addCell(labelRucEmail);
                                                        Phrase email = new Phrase(clie.getEmail(), texto);
                                                        PdfPCell emailText = new PdfPCell(email);
                                                        emailText.setPadding(3);
                                                        t2.addCell(emailText);

                                                        Phrase labelTelefono = new Phrase("TELÉFONOS : ", texto);
                                                        PdfPCell labelRucTelefono = new PdfPCell(labelTelefono);
                                                        labelRucTelefono.setPadding(3);
                                                        t2.addCell(labelRucTelefono);
                                                        Phrase telefono = new Phrase(clie.getTelefono(), texto);
                                                        PdfPCell telefonoText = new PdfPCell(telefono);
                                                        telefonoText.setPadding(3);
                                                        t2.addCell(telefonoText);
                                                        document.add(t2);

                                                        // Same 1:3 layout as the address table, for vendor,
                                                        // attention type and observation.
                                                        PdfPTable t3 = new PdfPTable(2);
                                                        t3.setWidths(new int[]{
                                                                1, 3
                                                        });
                                                        Phrase labelVendedor = new Phrase("VENDEDOR : ", texto);
                                                        PdfPCell labelVendedorText = new PdfPCell(labelVendedor);
                                                        labelVendedorText.setPadding(3);
                                                        t3.addCell(labelVendedorText);
                                                        Phrase vendedor = new Phrase(clie.getVendedor(), texto);
                                                        PdfPCell vendedorText = new PdfPCell(vendedor);
                                                        vendedorText.setPadding(3);
                                                        t3.addCell(vendedorText);

                                                        Phrase labelTAtencion = new Phrase("TIPO DE ATENCIÓN : ", texto);
                                                        PdfPCell labelTipoAtencionText = new PdfPCell(labelTAtencion);
                                                        labelTipoAtencionText.setPadding(3);
                                                        t3.addCell(labelTipoAtencionText);
                                                        Phrase tipoAtencion = new Phrase(clie.getTipoAtencion(), texto);
                                                        PdfPCell tipoAtencionText = new PdfPCell(tipoAtencion);
                                                        tipoAtencionText.setPadding(3);
                                                        t3.addCell(tipoAtencionText);

                                                        Phrase labelObservacion = new Phrase("OBSERVACIÓN : ", texto);
                                                        PdfPCell labelObservacionText = new PdfPCell(labelObservacion);
                                                        labelObservacionText.setPadding(3);
                                                        t3.addCell(labelObservacionText);
                                                        // The observation is the free text from the client
                                                        // dialog or from the OT search, not a Cliente field.
                                                        Phrase observacion = new Phrase(observacionCliente, texto);
                                                        PdfPCell observacionText = new PdfPCell(observacion);
                                                        observacionText.setPadding(3);
                                                        t3.addCell(observacionText);
                                                        document.add(t3);

                                                        Phrase saltos2 = new Phrase("\n", cuerpo);
                                                        document.add(new Paragraph(saltos2));
                                                        // Two columns, so this section bar spans half the
                                                        // width, unlike the client bar, which spans a third.
                                                        PdfPTable tablaUnidades = new PdfPTable(2);
                                                        Phrase tramoUnidad = new Phrase("DATOS DE LA UNIDAD O EQUIPO", textoH);
                                                        PdfPCell unidadC = new PdfPCell(tramoUnidad);
                                                        unidadC.setPadding(10);
                                                        unidadC.setBackgroundColor(new BaseColor(9, 48, 89));
                                                        tablaUnidades.addCell(unidadC);
                                                        PdfPCell celdasSinBordesUnidades = new PdfPCell();
                                                        celdasSinBordesUnidades.setBorder(Rectangle.NO_BORDER);
                                                        tablaUnidades.addCell(celdasSinBordesUnidades);
                                                        document.add(tablaUnidades);

                                                        // Nine label-value pairs make 18 cells. iText's
                                                        // PdfPTable leaves out a last row that is not
                                                        // complete, so the two blank cells below bring the
                                                        // count to 20, exactly 5 rows of 4, and the AÑO pair
                                                        // is printed.
                                                        PdfPTable t1 = new PdfPTable(4);
                                                        t1.setWidths(new int[]{
                                                                1, 2, 1, 2
                                                        });
                                                        Phrase labelPlaca = new Phrase("PLACA Nº : ", texto);
                                                        PdfPCell labelPlacaText = new PdfPCell(labelPlaca);
                                                        labelPlacaText.setPadding(3);
                                                        t1.addCell(labelPlacaText);
                                                        Phrase placa = new Phrase(vehiculo.getPlaca(), texto);
                                                        PdfPCell placaText = new PdfPCell(placa);
                                                        placaText.setPadding(3);
                                                        t1.addCell(placaText);

                                                        Phrase labelAplicacion = new Phrase("APLICACIÓN : ", texto);
                                                        PdfPCell labelAplicacionText = new PdfPCell(labelAplicacion);
                                                        labelAplicacionText.setPadding(3);
                                                        t1.addCell(labelAplicacionText);
                                                        Phrase aplicacion = new Phrase(vehiculo.getAplicacion(), texto);
                                                        PdfPCell aplicacionText = new PdfPCell(aplicacion);
                                                        aplicacionText.setPadding(3);
                                                        t1.addCell(aplicacionText);

                                                        Phrase labelMarca = new Phrase("MARCA : ", texto);
                                                        PdfPCell labelMarcaText = new PdfPCell(labelMarca);
                                                        labelMarcaText.setPadding(3);
                                                        t1.addCell(labelMarcaText);
                                                        Phrase marca = new Phrase(vehiculo.getMarca(), texto);
                                                        PdfPCell marcaText = new PdfPCell(marca);
                                                        marcaText.setPadding(3);
                                                        t1.addCell(marcaText);

                                                        Phrase labelModelo = new Phrase("MODELO : ", texto);
                                                        PdfPCell labelModeloText = new PdfPCell(labelModelo);
                                                        labelModeloText.setPadding(3);
                                                        t1.addCell(labelModeloText);
                                                        Phrase modelo = new Phrase(vehiculo.getModelo(), texto);
                                                        PdfPCell modeloText = new PdfPCell(modelo);
                                                        modeloText.setPadding(3);
                                                        t1.addCell(modeloText);

                                                        Phrase labelKh = new Phrase("KM/HORA : ", texto);
                                                        PdfPCell labelKMHText = new PdfPCell(labelKh);
                                                        labelKMHText.setPadding(3);
                                                        t1.addCell(labelKMHText);
                                                        Phrase km = new Phrase(vehiculo.getKmhora(), texto);
                                                        PdfPCell kmText = new PdfPCell(km);
                                                        kmText.setPadding(3);
                                                        t1.addCell(kmText);

                                                        Phrase labelLugar = new Phrase("LUGAR DE TRABAJO : ", texto);
                                                        PdfPCell labelLugarText = new PdfPCell(labelLugar);
                                                        labelLugarText.setPadding(3);
                                                        t1.addCell(labelLugarText);
                                                        Phrase lugar = new Phrase(vehiculo.getLugar(), texto);
                                                        PdfPCell lugarText = new PdfPCell(lugar);
                                                        lugarText.setPadding(3);
                                                        t1.addCell(lugarText);

                                                        Phrase labelMsnm = new Phrase("MSNM : ", texto);
                                                        PdfPCell labelMSNMText = new PdfPCell(labelMsnm);
                                                        labelMSNMText.setPadding(3);
                                                        t1.addCell(labelMSNMText);
                                                        Phrase msnm = new Phrase(vehiculo.getMsnm(), texto);
                                                        PdfPCell msnmText = new PdfPCell(msnm);
                                                        msnmText.setPadding(3);
                                                        t1.addCell(msnmText);

                                                        Phrase labelMotor = new Phrase("MOTOR : ", texto);
                                                        PdfPCell labelMotorText = new PdfPCell(labelMotor);
                                                        labelMotorText.setPadding(3);
                                                        t1.addCell(labelMotorText);
                                                        Phrase motor = new Phrase(vehiculo.getMotor(), texto);
                                                        PdfPCell motorText = new PdfPCell(motor);
                                                        motorText.setPadding(3);
                                                        t1.addCell(motorText);

                                                        Phrase labelAnio = new Phrase("AÑO : ", texto);
                                                        PdfPCell labelAnioText = new PdfPCell(labelAnio);
                                                        labelAnioText.setPadding(3);
                                                        t1.addCell(labelAnioText);
                                                        Phrase anio = new Phrase(vehiculo.getAnio(), texto);
                                                        PdfPCell anioText = new PdfPCell(anio);
                                                        anioText.setPadding(3);
                                                        t1.addCell(anioText);

                                                        // Padding cells that complete the final row of four;
                                                        // see the count above.
                                                        Phrase blanco = new Phrase("", texto);
                                                        PdfPCell blancoC = new PdfPCell(blanco);
                                                        blancoC.setPadding(3);
                                                        t1.addCell(blancoC);
                                                        Phrase blanco1 = new Phrase("", texto);
                                                        PdfPCell blancoC1 = new PdfPCell(blanco1);
                                                        blancoC1.setPadding(3);
                                                        t1.addCell(blancoC1);
                                                        document.add(t1);

                                                        // A 2:3 split gives the longer fault label 40% of
                                                        // the width.
                                                        PdfPTable t8 = new PdfPTable(2);
                                                        t8.setWidths(new int[]{
                                                                2, 3
                                                        });
                                                        Phrase labelFalla = new Phrase("FALLAS QUE PRESENTA :", texto);
                                                        PdfPCell labelFallaText = new PdfPCell(labelFalla);
                                                        labelFallaText.setPadding(3);
                                                        t8.addCell(labelFallaText);
                                                        Phrase fall = new Phrase(fallaVehiculo, texto);
                                                        PdfPCell fallaText = new PdfPCell(fall);
                                                        fallaText.setPadding(3);
                                                        t8.addCell(fallaText);
                                                        document.add(t8);


                                                        Phrase saltos4 = new Phrase("\n", cuerpo);
                                                        document.add(new Paragraph(saltos4));

                                                        // Each entry of componentes gets its own header,
                                                        // description, detail rows and photo grid, numbered
                                                        // from 1.
                                                        for (int x1 = 0; x1 < componentes.length(); x1++) {
                                                            // a component with missing data is reported and skipped
                                                            try {
                                                                final JSONObject json = componentes.getJSONObject(x1);
                                                                PdfPTable t = new PdfPTable(2);
                                                                // x1 starts at 0, so the first component prints as
                                                                // N° 1.
                                                                Phrase tTexto = new Phrase("DATOS DE COMPONENTE N° " + (x1 + 1), textoH);
                                                                PdfPCell cet = new PdfPCell(tTexto);
                                                                cet.setPadding(10);
                                                                cet.setBackgroundColor(new BaseColor(9, 48, 89));
                                                                t.addCell(cet);
                                                                PdfPCell celdasSin = new PdfPCell();
                                                                celdasSin.setBorder(Rectangle.NO_BORDER);
                                                                t.addCell(celdasSin);
                                                                PdfPCell blancoCelda = new PdfPCell();
                                                                blancoCelda.setBorder(Rectangle.NO_BORDER);
                                                                t.addCell(blancoCelda);
                                                                document.add(t);

                                                                PdfPTable tn = new PdfPTable(2);
                                                                tn.setWidths(new int[]{
                                                                        1, 3
                                                                });

                                                                Phrase labelDes = new Phrase("DESCRIPCIÓN :", texto);
                                                                PdfPCell labelText = new PdfPCell(labelDes);
                                                                labelText.setPadding(3);
                                                                tn.addCell(labelText);

                                                                PdfPCell descripcionText;
                                                                // A special description wins whenever the key
                                                                // exists; the confirm and update handlers keep only
                                                                // one of the two keys in an entry.
                                                                if (json.has("descripcionEspecial")) {
                                                                    String descripcion = json.getString("descripcionEspecial");
                                                                    Phrase descripcionT = new Phrase(descripcion, texto);
                                                                    descripcionText = new PdfPCell(descripcionT);
                                                                } else {
                                                                    String descripcion = json.getString("descripcion");
                                                                    Phrase descripcionT = new Phrase(descripcion, texto);
                                                                    descripcionText = new PdfPCell(descripcionT);
                                                                }
                                                                descripcionText.setPadding(3);
                                                                tn.addCell(descripcionText);
                                                                document.add(tn);

                                                                // Model, injector, number and regulator fill two
                                                                // complete rows of the four-column layout.
                                                                PdfPTable tn1 = new PdfPTable(4);
                                                                tn1.setWidths(new int[]{
                                                                        1, 2, 1, 2
                                                                });

                                                                Phrase labelModeloC = new Phrase("MODELO :", texto);
                                                                PdfPCell modeloTextC = new PdfPCell(labelModeloC);
                                                                modeloTextC.setPadding(3);
                                                                tn1.addCell(modeloTextC);
                                                                String modeloC = json.getString("modelo");
                                                                Phrase modeloT = new Phrase(modeloC, texto);
                                                                PdfPCell modelocT = new PdfPCell(modeloT);
                                                                modelocT.setPadding(3);
                                                                tn1.addCell(modelocT);

                                                                Phrase labelInyector = new Phrase("INYECTOR :", texto);
                                                                PdfPCell injectorTextC = new PdfPCell(labelInyector);
                                                                injectorTextC.setPadding(3);
                                                                tn1.addCell(injectorTextC);
                                                                String injectorC = json.getString("inyector");
                                                                Phrase injectorT = new Phrase(injectorC, texto);
                                                                PdfPCell inyectorcT = new PdfPCell(injectorT);
                                                                inyectorcT.setPadding(3);
                                                                tn1.addCell(inyectorcT);

                                                                Phrase labelN = new Phrase("NUMERO :", texto);
                                                                PdfPCell nTextC = new PdfPCell(labelN);
                                                                nTextC.setPadding(3);
                                                                tn1.addCell(nTextC);
                                                                String nC = json.getString("numero");
                                                                Phrase nT = new Phrase(nC, texto);
                                                                PdfPCell nCT = new PdfPCell(nT);
                                                                nCT.setPadding(3);
                                                                tn1.addCell(nCT);

                                                                Phrase labelReg = new Phrase("REGULADOR :", texto);
                                                                PdfPCell regTextC = new PdfPCell(labelReg);
                                                                regTextC.setPadding(3);
                                                                tn1.addCell(regTextC);
                                                                String regC = json.getString("regulador");
                                                                Phrase regT = new Phrase(regC, texto);
                                                                PdfPCell regCT = new PdfPCell(regT);
                                                                regCT.setPadding(3);
                                                                tn1.addCell(regCT);

                                                                document.add(tn1);

                                                                // Other, missing parts, brought items and faults,
                                                                // each on its own row in a 1:3 layout.
                                                                PdfPTable tn2 = new PdfPTable(2);
                                                                tn2.setWidths(new int[]{
                                                                        1, 3
                                                                });

                                                                Phrase labelOtros = new Phrase("OTROS :", texto);
                                                                PdfPCell otrosTextC = new PdfPCell(labelOtros);
                                                                otrosTextC.setPadding(3);
                                                                tn2.addCell(otrosTextC);
                                                                String otrosC = json.getString("otros");
                                                                Phrase tOtros = new Phrase(otrosC, texto);
                                                                PdfPCell otrosCT = new PdfPCell(tOtros);
                                                                otrosCT.setPadding(3);
                                                                tn2.addCell(otrosCT);

                                                                Phrase labelFaltantes = new Phrase("FALTANTES :", texto);
                                                                PdfPCell flTextC = new PdfPCell(labelFaltantes);
                                                                flTextC.setPadding(3);
                                                                tn2.addCell(flTextC);
                                                                String flC = json.getString("faltantes");
                                                                Phrase flT = new Phrase(flC, texto);
                                                                PdfPCell flCT = new PdfPCell(flT);
                                                                flCT.setPadding(3);
                                                                tn2.addCell(flCT);

                                                                Phrase labelTrajo = new Phrase("TRAJO :", texto);
                                                                PdfPCell tjTextC = new PdfPCell(labelTrajo);
                                                                tjTextC.setPadding(3);
                                                                tn2.addCell(tjTextC);
                                                                String tjC = json.getString("trajo");
                                                                Phrase tjT = new Phrase(tjC, texto);
                                                                PdfPCell tjCT = new PdfPCell(tjT);
                                                                tjCT.setPadding(3);
                                                                tn2.addCell(tjCT);

                                                                Phrase labelFalla1 = new Phrase("FALLAS :", texto);
                                                                PdfPCell falTextC = new PdfPCell(labelFalla1);
                                                                falTextC.setPadding(3);
                                                                tn2.addCell(falTextC);
                                                                // The component's fault is stored under "falla",
                                                                // while the server's OT reply uses "fallas";
                                                                // busquedaOT maps one to the other.
                                                                String falC = json.getString("falla");
                                                                Phrase falT = new Phrase(falC, texto);
                                                                PdfPCell falCT = new PdfPCell(falT);
                                                                falCT.setPadding(3);
                                                                tn2.addCell(falCT);

                                                                document.add(tn2);

                                                                // A two-column grid of photos. Each path is read
                                                                // straight from disk, so a deleted or missing file
                                                                // throws here and aborts the whole PDF.
                                                                PdfPTable tn3 = new PdfPTable(2);
                                                                ArrayList<File> imagenesFinales = new ArrayList<>();
                                                                // The cast works because every code path stores
                                                                // imagenes as an ArrayList of path strings, not as a
                                                                // JSONArray.
                                                                ArrayList c2 = (ArrayList) json.get("imagenes");
                                                                ArrayList<String> imagenes = new ArrayList<>();
                                                                for ( int r = 0; r < c2.size(); r++) {
                                                                    String dato = (String) c2.get(r);
                                                                    imagenesFinales.add(new File(dato));
                                                                }
                                                                // The remainder is 1 for an odd photo count, and one
                                                                // blank cell is added. For example, 3 photos get 1
                                                                // filler, making 4 cells in 2 full rows, so the
                                                                // third photo is not lost to an incomplete row.
                                                                int x2 = imagenesFinales.size() % 2;
                                                                for (int u = 0; u < imagenesFinales.size(); u++) {
                                                                    // Each photo is also turned into Base64 text for the
                                                                    // upload. getBase64FromFile returns null when a file
                                                                    // cannot be decoded.
                                                                    imagenes.add(getBase64FromFile(imagenesFinales.get(u).getAbsolutePath()));
                                                                    // The cell constructor with true fits the image to
                                                                    // the column width, so the cell decides the final
                                                                    // size.
                                                                    Image i = Image.getInstance(imagenesFinales.get(u).getAbsolutePath());
                                                                    i.scaleAbsoluteWidth(100);
                                                                    i.scaleAbsoluteHeight(60);
                                                                    i.setAlignment(Element.ALIGN_CENTER);
                                                                    PdfPCell c3 = new PdfPCell(i, true);
                                                                    c3.setBorder(Rectangle.NO_BORDER);
                                                                    tn3.addCell(c3);
                                                                }
                                                                for (int s = 0; s < x2; s++) {
                                                                    PdfPCell c3 = new PdfPCell();
                                                                    c3.setBorder(Rectangle.NO_BORDER);
                                                                    tn3.addCell(c3);
                                                                }

                                                                // The Base64 text of the first component's photos
                                                                // goes to the upload apart from "imagenes", which
                                                                // keeps the file paths that the next generation
                                                                // and the edit dialog read back.
                                                                if (x1 == 0) {
                                                                    imagenesComponenteB64 = imagenes;
                                                                }
                                                                document.add(tn3);
                                                            } catch (JSONException error) {
                                                                System.out.println("ERROR: " + error.getMessage());
                                                            }
                                                        }

                                                        // Three blank lines separate the last component from
                                                        // the conditions block.
                                                        Phrase saltos5 = new Phrase("\n\n\n", cuerpo);
                                                        document.add(new Paragraph(saltos5));

                                                        // A single bordered cell holds the conditions in the
                                                        // 7-point font.
                                                        PdfPTable t6 = new PdfPTable(1);
                                                        Phrase labelCondiciones = new Phrase("TOMAR EN CUENTA:" +
                                                                "\n- Estimado cliente, su vehículo será entregado con la presentación de este único comprobante y solo dentro de las horas de trabajo." +
                                                                "\n- De pasar 04 día de tolerancia máxima el cliente no recoja el componente ni cancele el servicio estará incurriendo en mora debiendo asumir el pago de:" +
                                                                "\n- Gastos de almacenaje por cada día de atraso, equivalente al cero punto cuatro porciento (0.4%) del valor presupuestado, hasta su retiro según sea el caso." +
                                                                "\n- Una vez presentada la cotización para su aprobación o enviada la indicación de que el vehículo o equipo se encuentra listo para entrega, el cliente tiene un plazo no mayor a 04 días para aprobar o retirar la unidad, a partir del 5to día se procederá al cobro de $15.00 dólares por día por concepto de cochera." +
                                                                "\n- Cuando no sea recogido el bien en un plazo de 90 día TALLER EJEMPLO EIRL está facultado expresamente por el cliente a proceder a su venta directa sin autorización de ninguna autoridad.", textoBS);
                                                        PdfPCell condiciones = new PdfPCell(labelCondiciones);
                                                        condiciones.setPadding(3);
                                                        t6.addCell(condiciones);
                                                        document.add(t6);

                                                        Phrase saltos6 = new Phrase("\n", cuerpo);
                                                        document.add(new Paragraph(saltos6));


                                                        // The acceptance sentence, centered and bold, sits
                                                        // just above the signature table.
                                                        Phrase textoAcepto = new Phrase("EN ACEPTACIÓN A LAS CLAUSULAS PRECEDENTES, EL CLIENTE DECLARA SU ACEPTACIÓN AL SUSCRIBIR", textoB);
                                                        Paragraph parrafoAcepto = new Paragraph(textoAcepto);
                                                        parrafoAcepto.setAlignment(Paragraph.ALIGN_CENTER);
                                                        document.add(parrafoAcepto);

                                                        Phrase saltos7 = new Phrase("\n", textoB);
                                                        document.add(new Paragraph(saltos7));

                                                        // Two columns, client on the left and receiver on
                                                        // the right, in five rows: title, signature image,
                                                        // line, name and id.
                                                        PdfPTable firmaTabla = new PdfPTable(2);

                                                        Phrase h1a = new Phrase("CLIENTE", textoB);
                                                        PdfPCell h1 = new PdfPCell(h1a);
                                                        h1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h1);
                                                        Phrase h2a = new Phrase("RECIBIDO POR", textoB);
                                                        PdfPCell h2 = new PdfPCell(h2a);
                                                        h2.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h2);

                                                        // folder2 prints as its path, so this is the
                                                        // firma.png written when the first dialog was
                                                        // confirmed.
                                                        Image firma1 = Image.getInstance(folder2 + "/internamientoComponente/firma.png");
                                                        firma1.scaleAbsoluteWidth(100);
                                                        firma1.scaleAbsoluteHeight(100);
                                                        firma1.setAlignment(Element.ALIGN_CENTER);
                                                        PdfPCell firmaTablaCli = new PdfPCell(firma1, false);
                                                        firmaTablaCli.setPaddingTop(10);
                                                        firmaTablaCli.setBorder(Rectangle.NO_BORDER);
                                                        firmaTablaCli.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        firmaTabla.addCell(firmaTablaCli);

                                                        // The receiver signature written at the start of
                                                        // this worker thread.
                                                        Image firma2 = Image.getInstance(folder2 + "/internamientoComponente/firmaCli.png");
                                                        firma2.scaleAbsoluteWidth(100);
                                                        firma2.scaleAbsoluteHeight(100);
                                                        firma2.setAlignment(Element.ALIGN_CENTER);
                                                        PdfPCell firmaTablaR = new PdfPCell(firma2, false);
                                                        firmaTablaR.setBorder(Rectangle.NO_BORDER);
                                                        firmaTablaR.setPaddingTop(10);
                                                        firmaTablaR.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        firmaTabla.addCell(firmaTablaR);

                                                        // A line under each signature, centered in its
                                                        // column.
                                                        Phrase h1p = new Phrase("____________________");
                                                        PdfPCell h1l = new PdfPCell(h1p);
                                                        h1l.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1l.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h1l);
                                                        Phrase h2p = new Phrase("____________________");
                                                        PdfPCell h2l = new PdfPCell(h2p);
                                                        h2l.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2l.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h2l);

                                                        // Names come from firmaCliente and firmaR, which the
                                                        // two signature dialogs filled.
                                                        Phrase h1b = new Phrase("NOMBRE : " + firmaCliente.getCliente());
                                                        PdfPCell h1bl = new PdfPCell(h1b);
                                                        h1bl.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1bl.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h1bl);
                                                        Phrase h2b = new Phrase("NOMBRE : " + firmaR.getCliente());
                                                        PdfPCell h2bl = new PdfPCell(h2b);
                                                        h2bl.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2bl.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h2bl);

                                                        // The right-hand column prints firmaR's second field
                                                        // as the support technician, not as an id.
                                                        Phrase h1c = new Phrase("DNI : " + firmaCliente.getRuc());
                                                        PdfPCell h1c1 = new PdfPCell(h1c);
                                                        h1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1c1.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h1c1);
                                                        Phrase h2c = new Phrase("TEC. APOYO : " + firmaR.getRuc());
                                                        PdfPCell h2bl1 = new PdfPCell(h2c);
                                                        h2bl1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2bl1.setBorder(Rectangle.NO_BORDER);
                                                        firmaTabla.addCell(h2bl1);

                                                        document.add(firmaTabla);

                                                        // The footer is drawn at the bottom-left corner, 597
                                                        // by 170 points, so it covers the bottom of the page
                                                        // across its full width.
                                                        Bitmap footer = ((BitmapDrawable) root.getResources().getDrawable(R.drawable.footer)).getBitmap();
                                                        ByteArrayOutputStream bosFooter = new ByteArrayOutputStream();
                                                        footer.compress(Bitmap.CompressFormat.PNG, 50, bosFooter);
                                                        Image imgFooter = Image.getInstance(bosFooter.toByteArray());
                                                        imgFooter.scaleAbsoluteHeight(170);
                                                        imgFooter.scaleAbsoluteWidth(597);
                                                        imgFooter.setAbsolutePosition(0, 0);
                                                        document.add(imgFooter);

                                                        // Closing writes out the PDF; only after this is the
                                                        // file complete enough to read back.
                                                        document.close();
                                                        String filePath = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/Internamiento.pdf";
                                                        File filePdf = new File(filePath);


                                                        // The whole file is read into memory; its length is
                                                        // cast to int to size the buffer.
                                                        int sizeF = (int) filePdf.length();
                                                        byte[] byteF = new byte[sizeF];
                                                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePdf));
                                                        bis.read(byteF, 0, sizeF);
                                                        bis.close();
                                                        // NO_WRAP gives a single line of Base64, sent as the
                                                        // archivo form field.
                                                        String encoded2 = Base64.encodeToString(byteF, Base64.NO_WRAP);
                                                        final String encodedGF;

                                                        // The guide PDF has zero margins: a title with the
                                                        // guide number, then a one-column table with each
                                                        // guide photo.
                                                        if(valorGuia){
                                                            Document documentG = new Document(PageSize.A4);
                                                            documentG.setMargins(0, 0, 0, 0);
                                                            String urlG = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/guia.pdf";
                                                            PdfWriter.getInstance(documentG, new FileOutputStream(urlG));
                                                            documentG.open();
                                                            PdfPTable tGuia = new PdfPTable(1);
                                                            // numeroRemision is the number confirmed in the
                                                            // guide dialog.
                                                            Phrase labelGuia = new Phrase("GUIA DE REMISIÓN Nº " + numeroRemision + "\n\n",cuerpo);
                                                            Paragraph parrafoGuia = new Paragraph(labelGuia);
                                                            parrafoGuia.setAlignment(Paragraph.ALIGN_CENTER);
                                                            documentG.add(parrafoGuia);
                                                            // With fit set to true, each photo is scaled to the
                                                            // full page width, one photo per row.
                                                            for(int g=0;g<listaGuia.size();g++){
                                                                final Image guia = Image.getInstance(listaGuia.get(g).getAbsolutePath());
                                                                guia.setAlignment(Element.ALIGN_CENTER);
                                                                PdfPCell cellG = new PdfPCell(guia, true);
                                                                tGuia.addCell(cellG);
                                                            }
                                                            documentG.add(tGuia);
                                                            documentG.close();
                                                            String filePathG = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/guia.pdf";
                                                            File filePdfG = new File(filePathG);
                                                            int sizeG = (int) filePdfG.length();
                                                            byte[] byteG = new byte[sizeG];
                                                            BufferedInputStream bisG = new BufferedInputStream(new FileInputStream(filePdfG));
                                                            bisG.read(byteG, 0, sizeG);
                                                            bisG.close();
                                                            // Encoded the same way as the main PDF and sent as
                                                            // the guia field.
                                                            encodedGF = Base64.encodeToString(byteG, Base64.NO_WRAP);
                                                        }else{
                                                            // With no guide, the text stays empty and
                                                            // insertarPdf leaves the guia fields out of the
                                                            // request.
                                                            encodedGF = "";
                                                        }
                                                        // Dialogs and toasts must be created on the main
                                                        // thread, so this block is posted there from the
                                                        // worker thread. Posted to root, it never runs once
                                                        // the user has left the screen.
                                                        root.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The upload starts on the main thread because it
                                                                // shows a progress dialog. The email dialog opens at
                                                                // the same time and does not wait for the upload to
                                                                // finish.
                                                                insertarPdf(encoded2,encodedGF);
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                                                                View correo = getLayoutInflater().inflate(R.layout.item_correo, null);
                                                                final EditText corr = correo.findViewById(R.id.correo);
                                                                Button enviar = correo.findViewById(R.id.enviar);
                                                                Button cerrar = correo.findViewById(R.id.cerrar);
                                                                builder.setView(correo);
                                                                // Not cancelable, so the dialog closes only through
                                                                // the Cerrar button.
                                                                builder.setCancelable(false);
                                                                // Starts with the client's email; any address typed
                                                                // here is used only for this send.
                                                                corr.setText(clie.getEmail());

                                                                final AlertDialog creado = builder.create();
                                                                creado.show();
                                                                cerrar.setOnClickListener(new View.OnClickListener() {
                                                                    public void onClick(View v) {
                                                                        creado.dismiss();
                                                                    }
                                                                });
                                                                enviar.setOnClickListener(new View.OnClickListener() {
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            if (corr.getText().toString().trim().length() > 5) {
                                                                                // The field is emptied after sending, so a second
                                                                                // send needs the address typed again.
                                                                                enviarCorreo(root.getContext(), corr.getText().toString(), numeroCorrelativo);
                                                                                corr.setText("");
                                                                            } else {
                                                                                Toast.makeText(root.getContext(), "DIGITE EL CORREO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        } catch (Exception error) {
                                                                            Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        });


                                                    } catch (IOException | DocumentException | JSONException error) {
                                                        // Any file, PDF or JSON failure on the worker thread
                                                        // ends up here; the toast is posted because a toast
                                                        // cannot be shown from this thread.
                                                        System.out.println(error.getMessage());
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
                                        public void onErrorResponse(VolleyError error) {
                                            // Shown when the correlative request fails; the
                                            // signature files are already saved, but no PDF is
                                            // built.
                                            Toast.makeText(root.getContext(), "ERROR AL CONFIRMAR VEHICULO", Toast.LENGTH_SHORT).show();
                                        }
                                    }) {
                                        // Most requests to the server send the logged-in user's
                                        // name and password as POST form fields.
                                        protected Map<String, String> getParams() {
                                            Map<String, String> parametros = new HashMap();
                                            parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                            parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                            return parametros;
                                        }
                                    };
                                    // The correlative request is queued only after both signatures
                                    // are confirmed.
                                    queue.add(solicitud);
                                }
                            });
                        }catch(IOException error){
                            // Reached when writing firma.png fails, for example when the
                            // internamientoComponente folder is missing. The first dialog stays
                            // open.
                            Toast.makeText(root.getContext(), "ERROR AL GUARDAR LA FIRMA", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });
        // Each opening inflates a new client dialog and refills it from clie, so values confirmed
        // or loaded earlier come back.
        datosCliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View cliente = getLayoutInflater().inflate(R.layout.vista_cliente, null);
                builder.setView(cliente);
                final AlertDialog creado = builder.create();
                creado.show();
                EditText cliente1 = cliente.findViewById(R.id.cliente);
                EditText direccion = cliente.findViewById(R.id.direccion);
                EditText ruc = cliente.findViewById(R.id.ruc);
                EditText correo = cliente.findViewById(R.id.correo);
                EditText telefono = cliente.findViewById(R.id.telefono);
                EditText obs = cliente.findViewById(R.id.observacion);
                Button validarDatos = cliente.findViewById(R.id.validar_datos);
                Button agregarAsesor = cliente.findViewById(R.id.agregar_asesor);
                Button confirmarDatos = cliente.findViewById(R.id.confirmarDatos);
                Spinner vendedorS = cliente.findViewById(R.id.vendedorS);
                Spinner tAtencion = cliente.findViewById(R.id.tipoAtencion);
                Spinner departamentoS = cliente.findViewById(R.id.departamento_spinner);
                Spinner provinciaS = cliente.findViewById(R.id.provincia_spinner);
                Spinner distritoS = cliente.findViewById(R.id.distrito_spinner);
                // Reads departamento, so cargarLocalidades must already have answered before the
                // dialog opens.
                llenarDepartamento(departamentoS,provinciaS,distritoS);
                Spinner responsableS = cliente.findViewById(R.id.responsableS);

                // Prefilled from clie and observacionCliente; nothing changes in clie until
                // validation or confirm.
                cliente1.setText(clie.getCliente());
                direccion.setText(clie.getDireccion());
                ruc.setText(clie.getRuc());
                telefono.setText(clie.getTelefono());
                correo.setText(clie.getEmail());
                obs.setText(observacionCliente);
                // Three fixed entries. Indices 1 and 2 are matched back from clie's attention type
                // when the dialog reopens.
                tAtencion.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"-- SELECCIONE --", "NORMAL", "OPS"}));
                // A snapshot of the vendor list as loaded so far. Vendors that arrive after the
                // dialog opens appear only the next time it opens.
                String[] veD = new String[listaVendedores.size()];
                for (int s = 0; s < veD.length; s++) {
                    veD[s] = listaVendedores.get(s);
                }
                vendedorS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, veD));
                // For a known client, the contacts for clie's RUC are loaded and the stored vendor
                // and attention type are selected again.
                if (valorCliente) {
                    cargarPC(responsableS);
                    // Starts at 0, the placeholder, so a vendor not found in the list leaves the
                    // selection on a value that confirm rejects.
                    int vP = 0;
                    for (int v = 0; v < listaVendedores.size(); v++) {
                        if (clie.getVendedor().equals(listaVendedores.get(v))) {
                            vP = v;
                            break;
                        }
                    }
                    vendedorS.setSelection(vP);
                    // NORMAL is index 1 and OPS index 2; any other text leaves the placeholder
                    // selected.
                    if (clie.getTipoAtencion().equals("NORMAL"))
                        tAtencion.setSelection(1);
                    if (clie.getTipoAtencion().equals("OPS"))
                        tAtencion.setSelection(2);
                } else {
                    // Before a client is found or confirmed there is no RUC to look up contacts
                    // for, so the only option is "NINGUNO".
                    responsableS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"NINGUNO"}));
                }
                // A contact is registered against clie's RUC, so a client has to be found, loaded
                // or confirmed first.
                agregarAsesor.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v1) {
                        if (!valorCliente) {
                            Toast.makeText(root.getContext(), "DEBE BUSCAR EL CLIENTE O CREARLO PARA PODER AÑADIR UN ASESOR", Toast.LENGTH_LONG).show();
                            return;
                        }
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(root.getContext());
                        View asesor = getLayoutInflater().inflate(R.layout.asesor, null);
                        builder1.setView(asesor);
                        final AlertDialog asesorC = builder1.create();
                        asesorC.show();
                        Button agregarAsesor = asesor.findViewById(R.id.agregarAsesor);
                        Spinner tipoT = asesor.findViewById(R.id.tipoT);
                        // The phone type is sent as the chosen text, such as "CELULAR PERSONAL".
                        tipoT.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"TELEFONO DE CASA", "CELULAR PERSONAL", "CELULAR CORPORATIVO"}));
                        final EditText nombre = asesor.findViewById(R.id.nombre);
                        final EditText cargo = asesor.findViewById(R.id.cargo);
                        final EditText telefono = asesor.findViewById(R.id.telefono);
                        final EditText correo = asesor.findViewById(R.id.correo);
                        agregarAsesor.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v1) {
                                // The progress dialog appears before validation, so the empty-name
                                // branch has to dismiss it itself.
                                final ProgressDialog carga = new ProgressDialog(root.getContext());
                                carga.setCancelable(false);
                                carga.setTitle("AGREGANDO");
                                carga.setMessage("Espere...");
                                carga.show();
                                if (nombre.getText().toString().trim().isEmpty()) {
                                    carga.dismiss();
                                    Toast.makeText(root.getContext(), "DIGITE EL NOMBRE DEL ASESOR COMO MÍNIMO", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // On success the contact dialog closes and the contact spinner in
                                // the client dialog is reloaded, so the new contact can be picked.
                                StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "registrarPCAPP", new Response.Listener<String>() {
                                    public void onResponse(String response) {
                                        Toast.makeText(root.getContext(), "ASESOR AGREGADOR CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                        carga.dismiss();
                                        asesorC.dismiss();
                                        cargarPC(responsableS);
                                    }
                                }, new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                                        carga.dismiss();
                                    }
                                }) {
                                    protected Map<String, String> getParams() {
                                        Map<String, String> parametros = new HashMap();
                                        parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                        parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                        // The RUC comes from clie, not from the text field, so it
                                        // is the one found or confirmed, not any unsaved edit.
                                        parametros.put("ruc", clie.getRuc());
                                        parametros.put("nombre", nombre.getText().toString());
                                        parametros.put("cargo", cargo.getText().toString());
                                        parametros.put("telefono", telefono.getText().toString());
                                        parametros.put("correo", correo.getText().toString());
                                        parametros.put("tipoTelefono", tipoT.getSelectedItem().toString());
                                        return parametros;
                                    }
                                };
                                queue.add(solicitud);
                            }
                        });

                    }
                });
                // Looks up the client by RUC or name. A miss goes on to buscarApiSunat; a hit
                // fills clie and the dialog.
                validarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Rejected only when both the RUC and the name are shorter than 2
                        // characters. RUC "1" with name "A" fails; an empty RUC with name "AB"
                        // goes through.
                        if (ruc.getText().toString().trim().length() < 2 && cliente1.getText().toString().trim().length() < 2) {
                            Toast.makeText(root.getContext(), "DIGITE EL RUC O EL NOMBRE DEL CLIENTE CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Sends both the RUC and the name as typed. The reply is a JSON array of
                        // matching clients.
                        StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "buscarCliente", new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {
                                    JSONArray x = new JSONArray(response);
                                    // With no match, the RUC as typed is passed on with the three
                                    // fields, which buscarApiSunat fills from its reply.
                                    if (x.length() == 0) {
                                        Toast.makeText(root.getContext(), "NO SE ENCONTRÓ CLIENTE EN TU SISTEMA", Toast.LENGTH_SHORT).show();
                                        buscarApiSunat(ruc.getText().toString(), cliente1, direccion, ruc);
                                        return;
                                    }

                                    // Each row overwrites clie, so with several matches the last
                                    // one is left in clie and on screen.
                                    for (int c = 0; c < x.length(); c++) {
                                        JSONObject json = x.getJSONObject(c);
                                        clie.setCliente(json.getString("cliente"));
                                        clie.setIdDepartamento(json.getInt("idDepartamento"));
                                        clie.setIdProvincia(json.getInt("idProvincia"));
                                        clie.setIdDistrito(json.getInt("idDistrito"));
                                        clie.setDireccion(json.getString("direccion"));
                                        clie.setRuc(json.getString("ruc"));
                                        clie.setTelefono(json.getString("telefono"));
                                        clie.setEmail(json.getString("email"));
                                        clie.setId(json.getInt("id"));
                                        clie.setResponsable(json.getString("responsable"));
                                        // Set as soon as a client is found, before confirm. From
                                        // here the add-contact button works and cargarPC selects
                                        // the stored contact.
                                        valorCliente = true;


                                        cliente1.setText(clie.getCliente());
                                        direccion.setText(clie.getDireccion());
                                        ruc.setText(clie.getRuc());
                                        telefono.setText(clie.getTelefono());
                                        correo.setText(clie.getEmail());
                                        // Reloading the location spinners uses the ids just copied
                                        // into clie, so the client's department, province and
                                        // district are selected.
                                        cargarPC(responsableS);
                                        llenarDepartamento(departamentoS,provinciaS,distritoS);


                                    }

                                } catch (JSONException error) {
                                    Toast.makeText(root.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            protected Map<String, String> getParams() {
                                Map<String, String> parametros = new HashMap();
                                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                parametros.put("ruc", ruc.getText().toString());
                                parametros.put("cliente", cliente1.getText().toString());
                                return parametros;
                            }
                        };
                        queue.add(solicitud);

                    }
                });
                // Copies the dialog into clie, stores the location names for the PDF and sends the
                // client to the server.
                confirmarDatos.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Required: name, address and RUC, plus a vendor and an attention type
                        // other than the placeholder. Checking for 0 or less also covers −1, the
                        // position of an empty spinner.
                        if (
                                cliente1.getText().toString().trim().isEmpty() ||
                                        direccion.getText().toString().trim().isEmpty() ||
                                        ruc.getText().toString().trim().isEmpty() ||
                                        vendedorS.getSelectedItemPosition() <= 0 ||
                                        tAtencion.getSelectedItemPosition() <= 0
                        ) {
                            Toast.makeText(root.getContext(), "DATOS MINIMOS CLIENTE, DIRECCION, RUC, TIPO DE ATENCIÓN Y SELECCION DE VENDEDOR", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        try {
                            // These need a selection in each location spinner; the names go to the
                            // PDF and the ids into clie.
                            departamentoG = departamentoS.getSelectedItem().toString();
                            provinciaG = provinciaS.getSelectedItem().toString();
                            distritoG = distritoS.getSelectedItem().toString();
                            // Each spinner position indexes its *Select array, which llenar*
                            // rebuilds with exactly the entries shown, in the same order.
                            JSONObject departamentoJson = departamentoSelect.getJSONObject(departamentoS.getSelectedItemPosition());
                            JSONObject provinciaJson = provinciaSelect.getJSONObject(provinciaS.getSelectedItemPosition());
                            JSONObject distritoJson = distritoSelect.getJSONObject(distritoS.getSelectedItemPosition());
                            // The vendor is stored as its display text; reopening the dialog looks
                            // it up again by that text.
                            clie.setVendedor(vendedorS.getSelectedItem().toString());
                            clie.setIdDepartamento(departamentoJson.getInt("id"));
                            clie.setIdProvincia(provinciaJson.getInt("id"));
                            clie.setIdDistrito(distritoJson.getInt("id"));
                            clie.setDireccion(direccion.getText().toString());
                            clie.setRuc(ruc.getText().toString());
                            clie.setCliente(cliente1.getText().toString());
                            clie.setEmail(correo.getText().toString());
                            clie.setTelefono(telefono.getText().toString());
                            // When no contact is chosen, the text "NINGUNO" itself is stored as
                            // the contact.
                            clie.setResponsable(responsableS.getSelectedItem().toString());
                            clie.setTipoAtencion(tAtencion.getSelectedItem().toString());
                            observacionCliente = obs.getText().toString();
                            creado.dismiss();
                            Toast.makeText(root.getContext(), "CLIENTE CONFIRMADO " + tAtencion.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
                            // The check icon marks the section done; busquedaOT sets the same icon
                            // when it loads an OT.
                            datosCliente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                            // Must come before confirmarCliente, because that call runs
                            // toogleBotonInternador, which reads the flag.
                            valorCliente = true;
                            confirmarCliente();
                        } catch (JSONException js) {
                            // A location lookup error is not handled here; it is rethrown
                            // unchecked.
                            throw new RuntimeException(js);
                        }
                    }

                });
                // Picking a department rebuilds the province list, which in turn rebuilds the
                // districts, so the three spinners stay consistent.
                departamentoS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        llenarProvincia(departamentoS,provinciaS,distritoS);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Picking a province rebuilds only the district list for that province.
                provinciaS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        llenarDistrito(provinciaS,distritoS);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });
        // Each opening inflates a new unit dialog and refills it from vehiculo and fallaVehiculo.
        datosUnidad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View componente = getLayoutInflater().inflate(R.layout.vista_unidad, null);
                builder.setView(componente);
                final AlertDialog creado = builder.create();
                creado.show();
                Button confirmarDatos = componente.findViewById(R.id.confirmarDatos);
                Button validarDatos = componente.findViewById(R.id.validar_datos);
                EditText placa = componente.findViewById(R.id.placa);
                EditText aplicacion = componente.findViewById(R.id.aplicacion);
                EditText marca = componente.findViewById(R.id.marca);
                EditText modelo = componente.findViewById(R.id.modelo);
                EditText km = componente.findViewById(R.id.kilometros_hora);
                EditText lugar = componente.findViewById(R.id.lugarT);
                EditText msm = componente.findViewById(R.id.msnm);
                EditText motor = componente.findViewById(R.id.motor);
                EditText año = componente.findViewById(R.id.anio);
                EditText fallas = componente.findViewById(R.id.falla);

                // Getters that return null would show as empty fields, since setText treats null
                // as empty text.
                placa.setText(vehiculo.getPlaca());
                aplicacion.setText(vehiculo.getAplicacion());
                marca.setText(vehiculo.getMarca());
                modelo.setText(vehiculo.getModelo());
                km.setText(vehiculo.getKmhora());
                lugar.setText(vehiculo.getLugar());
                msm.setText(vehiculo.getMsnm());
                motor.setText(vehiculo.getMotor());
                año.setText(vehiculo.getAnio());
                fallas.setText(fallaVehiculo);

                validarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The trimmed plate must have at least 3 characters before it is looked
                        // up.
                        if (placa.getText().toString().trim().length() < 3) {
                            Toast.makeText(root.getContext(), "DIGITE LA PLACA CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The reply is a JSON array of vehicles; a hit fills vehiculo and the
                        // fields, but the unit counts as confirmed only after confirm.
                        StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "buscarVehiculo", new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {
                                    JSONArray x = new JSONArray(response);
                                    if (x.length() == 0) {
                                        Toast.makeText(root.getContext(), "NO SE ENCONTRÓ VEHICULO", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // Each row overwrites vehiculo, so with several matches the
                                    // last one is left in vehiculo and on screen.
                                    for (int c = 0; c < x.length(); c++) {
                                        JSONObject json = x.getJSONObject(c);
                                        vehiculo.setId(json.getInt("id"));
                                        vehiculo.setPlaca(json.getString("placa"));
                                        vehiculo.setMarca(json.getString("marca"));
                                        vehiculo.setModelo(json.getString("modelo"));
                                        vehiculo.setAplicacion(json.getString("aplicacion"));
                                        vehiculo.setKmhora(json.getString("kmhora"));
                                        vehiculo.setLugar(json.getString("lugar"));
                                        vehiculo.setMsnm(json.getString("msnm"));
                                        vehiculo.setMotor(json.getString("motor"));
                                        vehiculo.setAnio(json.getString("anio"));

                                        placa.setText(vehiculo.getPlaca());
                                        marca.setText(vehiculo.getMarca());
                                        modelo.setText(vehiculo.getModelo());
                                        aplicacion.setText(vehiculo.getAplicacion());
                                        km.setText(vehiculo.getKmhora());
                                        lugar.setText(vehiculo.getLugar());
                                        msm.setText(vehiculo.getMsnm());
                                        motor.setText(vehiculo.getMotor());
                                        año.setText(vehiculo.getAnio());
                                    }

                                } catch (JSONException error) {
                                    Toast.makeText(root.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            protected Map<String, String> getParams() {
                                Map<String, String> parametros = new HashMap();
                                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                parametros.put("placa", placa.getText().toString());
                                return parametros;
                            }
                        };
                        queue.add(solicitud);
                    }
                });
                // No field is required: whatever is typed is copied into vehiculo and the unit
                // counts as confirmed.
                confirmarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The plate is copied into internamiento as well, because the upload reads
                        // it from there.
                        internamiento.setPlaca(placa.getText().toString());
                        vehiculo.setPlaca(placa.getText().toString());
                        vehiculo.setAplicacion(aplicacion.getText().toString());
                        vehiculo.setMarca(marca.getText().toString());
                        vehiculo.setModelo(modelo.getText().toString());
                        vehiculo.setKmhora(km.getText().toString());
                        vehiculo.setLugar(lugar.getText().toString());
                        vehiculo.setMsnm(msm.getText().toString());
                        vehiculo.setMotor(motor.getText().toString());
                        vehiculo.setAnio(año.getText().toString());
                        fallaVehiculo = fallas.getText().toString();
                        datosUnidad.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        valorUnidad = true;
                        creado.dismiss();
                        Toast.makeText(root.getContext(), "DATOS DE VEHICULO CONFIRMADO", Toast.LENGTH_SHORT).show();

                        // An empty plate skips sending the vehicle to the server, while the
                        // section still counts as confirmed.
                        if (placa.getText().toString().trim().length() > 0) {
                            confirmarVehiculo();
                        }
                        // Run in both cases so the button is updated even when confirmarVehiculo
                        // is skipped.
                        toogleBotonInternador();
                    }
                });
            }
        });
        // Lists the components added so far; tapping one opens it for editing, and "add" opens a
        // new one.
        datosComponente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View componente = getLayoutInflater().inflate(R.layout.vista_lista_componente, null);
                builder.setView(componente);
                // The list dialog is not kept in a field, so only the user can close it; the
                // handlers refresh its list in place.
                builder.create().show();
                final ListView listaComponentes = componente.findViewById(R.id.lista_componentes);
                TextView agregarComponente = componente.findViewById(R.id.agregar_componente);
                listarComponentes(listaComponentes);
                agregarComponente.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only one component can be added through this dialog: any existing entry
                        // blocks another.
                        if (componentes.length() != 0) {
                            Toast.makeText(root.getContext(), "SOLO SE PUEDE AGREGAR UN COMPONENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The photo list starts empty for the new component, so photos left from
                        // an earlier dialog are not carried over.
                        listaComponente.clear();
                        AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                        View componente = getLayoutInflater().inflate(R.layout.vista_componente, null);
                        builder.setView(componente);
                        final AlertDialog creadoComponente = builder.create();
                        creadoComponente.show();
                        Spinner descripcion = componente.findViewById(R.id.descripciones);
                        descripcion.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, listaDescripciones));
                        Button tomarFoto = componente.findViewById(R.id.tomarFoto);
                        EditText descripcion_especial = componente.findViewById(R.id.descripcionEspecial);
                        Button confirmarDatos = componente.findViewById(R.id.confirmarDatos);
                        final EditText modelo = componente.findViewById(R.id.modelo);
                        final EditText inyector = componente.findViewById(R.id.inyector);
                        final EditText numero = componente.findViewById(R.id.numero);
                        final EditText regulador = componente.findViewById(R.id.regulador);
                        final EditText otros = componente.findViewById(R.id.otros);
                        final EditText faltantes = componente.findViewById(R.id.faltantes);
                        final EditText trajo = componente.findViewById(R.id.trajo);
                        final EditText falla = componente.findViewById(R.id.falla);
                        final RecyclerView recycler = componente.findViewById(R.id.listaImagenes);
                        recicladorG = recycler;
                        confirmarDatos.setVisibility(View.VISIBLE);
                        tomarFoto.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Mode 0 saves the photo as a component image and appends it to
                                // listaComponente.
                                abrirCamara2(0,recycler);
                            }
                        });
                        confirmarDatos.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // At least one photo is required before the component can be
                                    // confirmed.
                                    if (listaComponente.isEmpty()) {
                                        Toast.makeText(root.getContext(), "COMO MÍNIMO UNA FOTO", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    JSONObject componenteJ = new JSONObject();
                                    // A non-empty special description is used in place of the
                                    // spinner, and the spinner is not checked.
                                    if (!descripcion_especial.getText().toString().trim().isEmpty()) {
                                        internamiento.setDescripcionEspecial(descripcion_especial.getText().toString());
                                        componenteJ.put("descripcionEspecial", descripcion_especial.getText().toString());
                                    } else {
                                        if (descripcion.getSelectedItemPosition() == 0) {
                                            Toast.makeText(root.getContext(), "SELECCIONE UNA DESCRIPCION", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        internamiento.setDescripcion(descripcion.getSelectedItem().toString());
                                        internamiento.setDescripcionEspecial("");
                                        componenteJ.put("descripcion", descripcion.getSelectedItem().toString());
                                    }
                                    componenteJ.put("modelo", modelo.getText().toString());
                                    componenteJ.put("inyector", inyector.getText().toString());
                                    componenteJ.put("numero", numero.getText().toString());
                                    componenteJ.put("regulador", regulador.getText().toString());
                                    componenteJ.put("otros", otros.getText().toString());
                                    componenteJ.put("faltantes", faltantes.getText().toString());
                                    componenteJ.put("trajo", trajo.getText().toString());
                                    componenteJ.put("falla", falla.getText().toString());
                                    // The paths are copied into a new list, so clearing
                                    // listaComponente afterwards does not empty the component's
                                    // stored photos.
                                    ArrayList<String> imagenes = new ArrayList();
                                    for (File c : listaComponente) {
                                        imagenes.add(c.getAbsolutePath());
                                    }

                                    componenteJ.put("imagenes", imagenes);
                                    // Putting at index length() appends, so the new component goes
                                    // at the end.
                                    componentes.put(componentes.length(), componenteJ);
                                    Toast.makeText(root.getContext(), "COMPONENTE CONFIRMADO EXITOSAMENTE", Toast.LENGTH_SHORT).show();
                                    // Cleared right after the paths are copied, so the next dialog
                                    // starts with no photos.
                                    listaComponente.clear();
                                    valorComponente = true;
                                    creadoComponente.dismiss();
                                    toogleBotonInternador();
                                    // Refreshes the list dialog that is still open behind this
                                    // one.
                                    listarComponentes(listaComponentes);
                                    datosComponente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                } catch (JSONException e) {
                                    Toast.makeText(root.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // While special text is present the spinner is reset to the placeholder
                        // and disabled, so the two descriptions cannot both be set.
                        descripcion_especial.setOnKeyListener(new View.OnKeyListener() {
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (!descripcion_especial.getText().toString().trim().isEmpty()) {
                                    descripcion.setSelection(0);
                                    descripcion.setEnabled(false);
                                } else {
                                    descripcion.setEnabled(true);
                                }
                                return false;
                            }
                        });
                    }
                });
                // Opens a stored component for editing. The position is both the list row and the
                // index in componentes.
                listaComponentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View vista, final int position, long id) {
                        try {
                            // Rebuilt from the stored paths, so listaComponente and the
                            // component's imagenes list the same files in the same order, which
                            // photo deletion depends on.
                            listaComponente.clear();
                            final JSONObject jso = componentes.getJSONObject(position);

                            ArrayList c = (ArrayList) jso.get("imagenes");
                            for (int i = 0; i < c.size(); i++) {
                                String dato = (String) c.get(i);
                                listaComponente.add(new File(dato));
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                            View componente = getLayoutInflater().inflate(R.layout.vista_componente, null);
                            builder.setView(componente);
                            final AlertDialog creadoComponente = builder.create();
                            creadoComponente.show();
                            Spinner descripcion = componente.findViewById(R.id.descripciones);
                            descripcion.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, listaDescripciones));
                            Button tomarFoto = componente.findViewById(R.id.tomarFoto);
                            EditText descripcion_especial = componente.findViewById(R.id.descripcionEspecial);
                            Button eliminarComponente = componente.findViewById(R.id.eliminar_componente);
                            eliminarComponente.setVisibility(View.VISIBLE);
                            Button actualizarComponente = componente.findViewById(R.id.actualizar_componente);
                            actualizarComponente.setVisibility(View.VISIBLE);
                            final EditText modelo = componente.findViewById(R.id.modelo);
                            final EditText inyector = componente.findViewById(R.id.inyector);
                            final EditText numero = componente.findViewById(R.id.numero);
                            final EditText regulador = componente.findViewById(R.id.regulador);
                            final EditText otros = componente.findViewById(R.id.otros);
                            final EditText faltantes = componente.findViewById(R.id.faltantes);
                            final EditText trajo = componente.findViewById(R.id.trajo);
                            final EditText falla = componente.findViewById(R.id.falla);
                            // Reading a missing key throws JSONException, which closes nothing and
                            // shows the message as a toast.
                            modelo.setText(jso.getString("modelo"));
                            inyector.setText(jso.getString("inyector"));
                            numero.setText(jso.getString("numero"));
                            regulador.setText(jso.getString("regulador"));
                            otros.setText(jso.getString("otros"));
                            faltantes.setText(jso.getString("faltantes"));
                            trajo.setText(jso.getString("trajo"));
                            falla.setText(jso.getString("falla"));

                            final RecyclerView recycler = componente.findViewById(R.id.listaImagenes);
                            recicladorG = recycler;
                            // Photo deletion in this dialog removes the file and the stored path
                            // together.
                            listadoFotosComp(recycler, listaComponente, position);
                            // With no special description, the spinner is moved to the matching
                            // entry; an entry not in the list leaves index 0.
                            if (!jso.has("descripcionEspecial")) {
                                descripcion.setEnabled(true);
                                for (int d = 0; d < listaDescripciones.length; d++) {
                                    if (listaDescripciones[d].equals(jso.getString("descripcion"))) {
                                        descripcion.setSelection(d);
                                        break;
                                    }
                                }
                            } else {
                                descripcion_especial.setText(jso.getString("descripcionEspecial"));
                                descripcion.setSelection(0);
                                descripcion.setEnabled(false);
                            }
                            // Asks for confirmation, then deletes the component's photo files,
                            // removes it and refreshes the list.
                            eliminarComponente.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    new AlertDialog.Builder(root.getContext()).setTitle("ELIMINAR COMPONENTE").setMessage("¿Estas seguro de eliminar el componente?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The photo files on disk are deleted along with the
                                            // component.
                                            for (int i = 0; i < listaComponente.size(); i++) {
                                                listaComponente.get(i).delete();
                                            }
                                            // Removing shifts later entries down by one, so
                                            // positions held by other open dialogs would point
                                            // elsewhere.
                                            componentes.remove(position);
                                            creadoComponente.dismiss();
                                            listarComponentes(listaComponentes);
                                            // When the last component is removed, the section's
                                            // flag and check icon are cleared so a new component
                                            // can be added, and the generate button goes off.
                                            if (componentes.length() == 0) {
                                                valorComponente = false;
                                                datosComponente.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                                toogleBotonInternador();
                                            }
                                        }
                                    }).setNegativeButton("No", null).show();
                                }
                            });
                            // Rewrites the stored fields in place. Photos are not touched here,
                            // since the camera and delete handlers already change imagenes
                            // directly.
                            actualizarComponente.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // The other description key is removed, so each entry
                                        // keeps only one of the two, which the PDF, the list and
                                        // the upload depend on.
                                        if (!descripcion_especial.getText().toString().trim().isEmpty()) {
                                            componentes.getJSONObject(position).remove("descripcion");
                                            componentes.getJSONObject(position).put("descripcionEspecial", descripcion_especial.getText().toString());
                                        } else {
                                            if (descripcion.getSelectedItemPosition() == 0) {
                                                Toast.makeText(root.getContext(), "SELECCIONE UNA DESCRIPCION", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            componentes.getJSONObject(position).remove("descripcionEspecial");
                                            componentes.getJSONObject(position).put("descripcion", descripcion.getSelectedItem().toString());
                                        }
                                        // Each put replaces the earlier value of the key.
                                        componentes.getJSONObject(position).put("modelo", modelo.getText().toString());
                                        componentes.getJSONObject(position).put("inyector", inyector.getText().toString());
                                        componentes.getJSONObject(position).put("numero", numero.getText().toString());
                                        componentes.getJSONObject(position).put("regulador", regulador.getText().toString());
                                        componentes.getJSONObject(position).put("otros", otros.getText().toString());
                                        componentes.getJSONObject(position).put("faltantes", faltantes.getText().toString());
                                        componentes.getJSONObject(position).put("trajo", trajo.getText().toString());
                                        componentes.getJSONObject(position).put("falla", falla.getText().toString());
                                        Toast.makeText(root.getContext(), "COMPONENTE ACTUALIZADO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                        creadoComponente.dismiss();
                                        listarComponentes(listaComponentes);
                                    } catch (JSONException e) {
                                        Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // abrirCamaraComp writes the new photo both to listaComponente and to
                            // this component's stored imagenes.
                            tomarFoto.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    abrirCamaraComp(recycler,position);
                                }
                            });

                            // Works the same as in the add dialog: special text disables the
                            // spinner and resets it to the placeholder.
                            descripcion_especial.setOnKeyListener(new View.OnKeyListener() {
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if (!descripcion_especial.getText().toString().trim().isEmpty()) {
                                        descripcion.setSelection(0);
                                        descripcion.setEnabled(false);
                                    } else {
                                        descripcion.setEnabled(true);
                                    }
                                    return false;
                                }
                            });
                        } catch (JSONException error) {
                            Toast.makeText(root.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Collects the guide number and at least one photo. The photos are kept in listaGuia and
        // build guia.pdf when the PDF is generated.
        guiaRemision.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View guia = getLayoutInflater().inflate(R.layout.vista_guia, null);
                builder.setView(guia);
                AlertDialog creado = builder.create();
                creado.show();
                EditText numeroGuia = guia.findViewById(R.id.numero);
                Button tomarFoto = guia.findViewById(R.id.tomarFoto);
                Button confirmarDatos = guia.findViewById(R.id.confirmarDatos);
                final RecyclerView recycler = guia.findViewById(R.id.listaImagenes);
                recicladorG = recycler;
                // Option 1 names the files GUIA<n>.png when a deletion renumbers them.
                mostrarFotos(recycler, listaGuia, 1);
                // Shows the number confirmed earlier, if any.
                numeroGuia.setText(numeroRemision);
                tomarFoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Mode 1 saves the photo as a guide image and appends it to listaGuia.
                        abrirCamara2(1,recycler);
                    }
                });
                confirmarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both a guide number and at least one photo are required.
                        if (listaGuia.isEmpty() || numeroGuia.getText().toString().trim().isEmpty()) {
                            Toast.makeText(root.getContext(), "DIGITE EL NUMERO DE LA GUIA Y TOME AL MENOS UNA FOTO", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        numeroRemision = numeroGuia.getText().toString();
                        // Sets only valorGuia; the generate button does not depend on the guide,
                        // so the guide can be left out.
                        valorGuia = true;
                        Toast.makeText(root.getContext(), "GUIA CONFIRMADA EXITOSAMENTE", Toast.LENGTH_SHORT).show();
                        guiaRemision.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        creado.dismiss();
                    }
                });
            }
        });

        // The location lists are requested last; the client dialog needs them before it can fill
        // its spinners.
        cargarLocalidades();
        return root;
    }

    /**
     * Stopping the queue keeps waiting requests from being dispatched once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queue != null) {
            queue.stop();
        }
    }


    /**
     * Rebuilds the list from componentes each time, so it always shows the current entries.
     */
    public void listarComponentes(ListView listaComponentes) {
        try {
            String componentesV[] = new String[componentes.length()];

            for (int i = 0; i < componentes.length(); i++) {
                // The special description is shown if present, otherwise the list description,
                // followed by " - " and the model, as in "TURBO - X1".
                String nombre = componentes.getJSONObject(i).has("descripcionEspecial") ? componentes.getJSONObject(i).getString("descripcionEspecial") : componentes.getJSONObject(i).getString("descripcion");
                componentesV[i] = nombre + " - " + componentes.getJSONObject(i).getString("modelo");
            }

            // A new adapter replaces the old one.
            listaComponentes.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_1, componentesV));
        } catch (JSONException ex) {
            Toast.makeText(root.getContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    //LLENAR COMBOBOX DE LOCALIDADES
    public void llenarDepartamento(Spinner spDepartamento, Spinner spProvincia, Spinner spDistrito) {

        // Fills the department spinner and selects clie's department, if found. A match relies on
        // the spinner's listener to rebuild the provinces; with no match the provinces are rebuilt
        // directly for the default selection.
        try {
            // Rebuilt on every call so positions match the adapter created below.
            departamentoSelect = new JSONArray();

            String data[] = new String[departamento.length()];

            int seleccion = -1;

            for (int i = 0; i < data.length; i++) {
                JSONObject dep = departamento.getJSONObject(i);

                data[i] = dep.getString("departamento");
                departamentoSelect.put(dep);
                // Compares clie's id with each department's id; if several match, the last one is
                // kept.
                if (clie.getIdDepartamento() == dep.getInt("id")){
                    seleccion = i;
                }
            }
            spDepartamento.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_dropdown_item_1line, data));

            // setSelection triggers the department listener, which rebuilds the provinces; without
            // a match that path never runs, hence the direct call.
            if (seleccion>-1){
                spDepartamento.setSelection(seleccion);
            }else {
                llenarProvincia(spDepartamento, spProvincia, spDistrito);

            }


        } catch (JSONException ex) {
            System.out.println("ERROR JSON");
            Toast.makeText(root.getContext(), "ERROR AL CARGAR LOS DEPARTAMENTOS", Toast.LENGTH_SHORT).show();
        }
    }

    //LLENAR COMBOBOX DE LOCALIDADES
    public void llenarProvincia(Spinner spDepartamento, Spinner spProvincia, Spinner spDistrito) {

        // Lists only the provinces of the selected department and selects clie's province among
        // them; with no match the districts are rebuilt directly.
        try {

            provinciaSelect = new JSONArray();

            ArrayList<String> data = new ArrayList<String>();

            // The selected department is looked up through departamentoSelect by spinner position,
            // so both must come from the same llenarDepartamento call.
            int idDepartamento = departamentoSelect.getJSONObject(spDepartamento.getSelectedItemPosition()).getInt("id");
            int pos = 0;
            int seleccion = -1;

            // pos counts only matching provinces, so seleccion indexes the filtered list. If
            // clie's province is the second match, seleccion is 1, however far down the full list
            // it sits.
            for (int i = 0; i < provincia.length(); i++) {
                JSONObject prov = provincia.getJSONObject(i);

                if (prov.getInt("idDepartamento") == idDepartamento) {
                    data.add(prov.getString("provincia"));
                    provinciaSelect.put(prov);
                    if (clie!=null) {
                        if (clie.getIdProvincia() == prov.getInt("id")) {
                            seleccion = pos;
                        }
                    }
                    pos++;
                }
            }
            spProvincia.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_dropdown_item_1line, data));

            // As for departments, a match relies on the province listener to rebuild the
            // districts.
            if (seleccion>-1){
                spProvincia.setSelection(seleccion);
            }else {
                llenarDistrito(spProvincia, spDistrito);

            }
        } catch (JSONException ex) {

            System.out.println("ERROR JSON");
        }
    }

    //LLENAR COMBOBOX DE LOCALIDADES
    public void llenarDistrito(Spinner spProvincia, Spinner spDistrito) {
        // Lists the districts of the selected province and selects clie's district among them.
        // This is the last level, so nothing follows.
        try {

            distritoSelect = new JSONArray();

            ArrayList<String> data = new ArrayList<String>();

            int idProvincia = provinciaSelect.getJSONObject(spProvincia.getSelectedItemPosition()).getInt("id");
            int pos = 0;
            int seleccion = -1;

            for (int i = 0; i < distrito.length(); i++) {
                JSONObject dist = distrito.getJSONObject(i);

                if (dist.getInt("idProvincia") == idProvincia) {
                    data.add(dist.getString("distrito"));
                    distritoSelect.put(dist);
                    if (clie!=null) {
                        if (clie.getIdDistrito() == dist.getInt("id")) {
                            seleccion = pos;
                        }
                    }
                    pos++;
                }
            }

            spDistrito.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_dropdown_item_1line, data));

            // With no match the spinner keeps its default first item.
            if (seleccion>-1){
                spDistrito.setSelection(seleccion);
            }
        } catch (JSONException ex) {

            System.out.println("ERROR JSON");
        }
    }

    /**
     * Loads all three location lists in one request. The reply is an object with the arrays
     * departamentos, provincias and distritos.
     */
    public void cargarLocalidades() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "cargarLocalidadesApp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject data = new JSONObject(response);

                            // Items carry id and departamento; id, idDepartamento and provincia;
                            // and id, idProvincia and distrito. The llenar* methods filter on
                            // these keys.
                            departamento = data.getJSONArray("departamentos");
                            provincia = data.getJSONArray("provincias");
                            distrito = data.getJSONArray("distritos");


                        } catch (JSONException ex) {
                            Toast.makeText(root.getContext(), "ERROR: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Most requests carry the logged-in user's usuario and contra, so
                // MainActivity.usuarioRegistado must be set before any call.
                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Replaces the vendor list with the placeholder followed by the names from the server.
     */
    public void obtenerVendedores() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarVendedoresApp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // The list is cleared before parsing, so a malformed reply leaves it
                            // empty and the vendor spinner has nothing to offer.
                            listaVendedores.clear();

                            JSONArray datos = new JSONArray(response);

                            // The placeholder sits at index 0, which the client confirm rejects.
                            listaVendedores.add("-- SELECCIONE --");

                            for (int i = 0; i < datos.length(); i++) {
                                JSONObject vendedor = datos.getJSONObject(i);
                                listaVendedores.add(vendedor.getString("vendedor"));
                            }

                        } catch (JSONException ex) {

                            Toast.makeText(root.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Returns the image at path as Base64 text of a PNG; any failure, such as a file that does not
     * decode, returns null.
     */
    public String getBase64FromFile(String path) {
        String result = null;
        try {
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoded as PNG at quality 100 whatever the file's format, so the upload gets
            // lossless bytes of the decoded bitmap.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();

            // DEFAULT inserts line breaks into the text, unlike the NO_WRAP used for the PDFs.
            result = Base64.encodeToString(b, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads an OT with its client, unit and component data, and marks those sections confirmed.
     * After a hit the OT field is locked and otEdit is set.
     */
    public void busquedaOT() {

        ProgressDialog dialog = new ProgressDialog(root.getContext());
        dialog.setTitle("BUSCANDO OT");
        dialog.setMessage("Espere...");
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarOTEdit",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing, so the dialog also closes on a malformed
                        // reply.
                        dialog.dismiss();

                        try {

                            JSONArray datos = new JSONArray(response);

                            // An empty array means no OT was found, and nothing is changed.
                            if (datos.length() > 0) {

                                System.out.println(response);

                                // Only the first row is read, even if the server returns more.
                                JSONObject dato = datos.getJSONObject(0);

                                // Locked so the OT number used as the correlative and sent as
                                // correlativoOT cannot change afterwards.
                                numeroOT.setEnabled(false);

                                otEdit = true;

                                // The PDF prints these names; clie's ids are set below so the
                                // client dialog can select the same places.
                                departamentoG = dato.getString("departamentoG");
                                provinciaG = dato.getString("provinciaG");
                                distritoG = dato.getString("distritoG");

                                clie.setVendedor(dato.getString("vendedor"));
                                clie.setIdDepartamento(dato.getInt("clienteDepartamento"));
                                clie.setIdProvincia(dato.getInt("clienteProvincia"));
                                clie.setIdDistrito(dato.getInt("clienteDistrito"));
                                clie.setDireccion(dato.getString("clienteDireccion"));
                                clie.setRuc(dato.getString("clienteRuc"));
                                clie.setCliente(dato.getString("clienteCliente"));
                                clie.setEmail(dato.getString("clienteCorreo"));
                                clie.setTelefono(dato.getString("clienteTelefono"));
                                clie.setResponsable(dato.getString("clienteResponsable"));
                                clie.setTipoAtencion(dato.getString("tipoAtencion"));

                                observacionCliente = dato.getString("observacionCliente");

                                // Check icon and flag as if the client dialog had been confirmed.
                                datosCliente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                valorCliente = true;

                                // The plate goes into both internamiento, read by the upload, and
                                // vehiculo, read by the PDF and the unit dialog.
                                internamiento.setPlaca(dato.getString("placa"));

                                vehiculo.setPlaca(dato.getString("placa"));
                                vehiculo.setAplicacion(dato.getString("vehiculoAplicacion"));
                                vehiculo.setMarca(dato.getString("vehiculoMarca"));
                                vehiculo.setModelo(dato.getString("vehiculoModelo"));
                                vehiculo.setKmhora(dato.getString("vehiculoKmhora"));
                                vehiculo.setLugar(dato.getString("vehiculoLugar"));
                                vehiculo.setMsnm(dato.getString("vehiculoMsnm"));
                                vehiculo.setMotor(dato.getString("vehiculoMotor"));
                                vehiculo.setAnio(dato.getString("vehiculoAnio"));

                                fallaVehiculo = dato.getString("fallaVehiculo");

                                datosUnidad.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                valorUnidad = true;


                                // Built in the same shape as a component confirmed from the
                                // dialog, so the list, edit dialog, PDF and upload read it the
                                // same way.
                                JSONObject componente = new JSONObject();

                                // split takes a regex, so the pipe is escaped. "a.png|b.png" gives
                                // two paths, and an empty string gives one empty entry, which the
                                // loop skips.
                                String rutasImagenes[] = dato.getString("imagenesInternamiento").split("\\|");
                                listaComponente.clear();
                                imagenesComponenteB64.clear();

                                // Starts with an empty list; each download appends its saved path
                                // once it finishes.
                                componente.put("imagenes", new ArrayList<String>());

                                for (int i = 0; i < rutasImagenes.length; i++) {

                                    // Blank entries, such as the one an empty string gives, are
                                    // skipped.
                                    if (!rutasImagenes[i].trim().isEmpty()) {
                                        System.out.println("DESCARGANDO IMAGEN: " + rutasImagenes[i]);
                                        // Each path is downloaded from the server into
                                        // COMPONENTE<i>.png, with i the index in the split array.
                                        // Type "0" and position "0" add the file to componentes
                                        // entry 0. onPostExecute runs on the main thread after
                                        // this handler returns, so the entry put below exists by
                                        // then, as long as componentes was empty before the
                                        // search.
                                        new HomeFragment.DownloadImageTask().execute(MainActivity.url + rutasImagenes[i],
                                                "/internamientoComponente/COMPONENTE" + i + ".png",
                                                "0",
                                                "0");
                                    }
                                }

                                // enLista ends up true only when desc matches an entry after the first.
                                // No match, or a match on index 0, stores the text as
                                // descripcionEspecial, which listarComponentes shows ahead of
                                // descripcion.
                                boolean enLista = false;
                                String desc = dato.getString("descripcion");

                                // a match on the first entry counts as a special description
                                for (int i = 0; i < listaDescripciones.length; i++) {
                                    if (listaDescripciones[i].equals(desc)) {
                                        enLista = i != 0;
                                        break;
                                    }
                                }

                                if (enLista) {
                                    componente.put("descripcion", dato.getString("descripcion"));
                                } else {
                                    componente.put("descripcionEspecial", dato.getString("descripcion"));
                                }

                                // Server keys map onto the component keys; the reply's "fallas" is
                                // stored as "falla".
                                componente.put("modelo", dato.getString("modelo"));
                                componente.put("inyector", dato.getString("inyector"));
                                componente.put("numero", dato.getString("numero"));
                                componente.put("regulador", dato.getString("regulador"));
                                componente.put("otros", dato.getString("otros"));
                                componente.put("faltantes", dato.getString("faltantes"));
                                componente.put("trajo", dato.getString("trajo"));
                                componente.put("falla", dato.getString("fallas"));

                                // Appended, so it becomes entry 0 only if componentes was empty.
                                componentes.put(componente);
                                datosComponente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                valorComponente = true;

                                // Client, unit and component are all marked confirmed, so this
                                // shows the generate button.
                                toogleBotonInternador();
                            } else {
                                Toast.makeText(root.getContext(), "NO SE ENCONTRÓ OT", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException ex) {

                            Toast.makeText(root.getContext(), "ERROR JSON BUSCAR OT: " + ex.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR OT " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());
                // The OT number as typed; onCreateView has already checked that it is not empty.
                params.put("ot", numeroOT.getText().toString());

                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Loads clie's contacts into the spinner with "NINGUNO" first, and selects clie's stored
     * contact when the client is known.
     */
    public void cargarPC(Spinner spinner) {
        ProgressDialog dialog = new ProgressDialog(root.getContext());
        dialog.setTitle("BUSCANDO ASESORES");
        dialog.setMessage("Espere...");
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarPCAPP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONArray datos = new JSONArray(response);

                            // One slot more than the reply: 2 contacts give "NINGUNO" at 0 and the
                            // names at 1 and 2.
                            String pers[] = new String[datos.length() + 1];
                            pers[0] = "NINGUNO";

                            for (int i = 0; i < datos.length(); i++) {
                                JSONObject per = datos.getJSONObject(i);
                                pers[i + 1] = per.getString("nombre");
                            }

                            spinner.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, pers));
                            // The contact is matched by its display text; with no match "NINGUNO"
                            // stays selected.
                            if (valorCliente){
                                for (int i = 0; i < spinner.getCount(); i++) {
                                    if (String.valueOf(spinner.getItemAtPosition(i)).equals(clie.getResponsable())){
                                        spinner.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            dialog.dismiss();
                        } catch (JSONException ex) {

                            Toast.makeText(root.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());
                params.put("ruc", clie.getRuc());

                return params;
            }
        };
        queue.add(stringRequest);
    }

    /////BUSCAR EN SUNAT NOMBRES Y RAZON SOCIAL DE ACUERDO AL NRUC
    public void buscarApiSunat(String ruc, EditText cliente, EditText direccion, EditText rucF) {
        // Fills the name, RUC and address fields from the server's RUC lookup when the client is
        // not in the local system.
        final ProgressDialog dialog = new ProgressDialog(root.getContext());
        dialog.setTitle("BUSCANDO EN SUNAT");
        dialog.setMessage("Espere...");
        dialog.show();
        StringRequest o = null;
        // The endpoint sits on the app's own server under MainActivity.url and answers with a
        // "result" object.
        o = new StringRequest(Request.Method.POST, MainActivity.url + "vendor/jossmp/sunatphp/RUC.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // All three keys are read before `clie` is filled, so a partial reply changes
                    // nothing. `clie` is filled first and the fields are set from it, so screen
                    // and object show the same values.
                    JSONObject jsonADN = new JSONObject(s).getJSONObject("result");
                    String razonSocial = jsonADN.getString("razon_social");
                    String direccionSunat = jsonADN.getString("direccion");
                    clie.setRuc(jsonADN.getString("ruc"));
                    clie.setCliente(razonSocial);
                    clie.setDireccion(direccionSunat);
                    cliente.setText(clie.getCliente());
                    rucF.setText(clie.getRuc());
                    direccion.setText(clie.getDireccion());
                    // Set as soon as the lookup fills clie, so contacts can be added before
                    // confirm.
                    valorCliente = true;

                    dialog.dismiss();
                } catch (JSONException e) {
                    Toast.makeText(root.getContext(), "TAMPOCO SE ENCONTRÓ EN SUNAT", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // Only the RUC is sent; this request carries no user credentials.
                parametros.put("ruc", ruc);

                return parametros;
            }
        };


        queue.add(o);

    }

    /**
     * Posts the given Base64 strings as they are. `encoded` is returned at once, before any
     * response arrives.
     */
    private String insertarPdf(final String encoded, final String encodedGuia) {

        // Shows a blocking progress dialog and posts the PDF, the optional guide, the first
        // component's fields and photos, and the intake metadata. On a network error it offers to
        // send the same strings again.
        final ProgressDialog cargando;
        cargando = new ProgressDialog(root.getContext());
        cargando.setTitle("INSERTANDO PDF");
        cargando.setMessage("ESPERE...");
        cargando.setCancelable(false);
        cargando.show();
        // The request is built and queued on the main thread; getParams runs later, when Volley
        // sends it.
        StringRequest request = new StringRequest(StringRequest.Method.POST, MainActivity.url + "internamiento", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println(s);
                // The server's reply text is shown as is, then a dialog confirms the upload for
                // the client and attention type.
                Toast.makeText(root.getContext(), s, Toast.LENGTH_LONG).show();
                cargando.dismiss();
                AlertDialog.Builder p = new AlertDialog.Builder(root.getContext());
                p.setCancelable(false);
                p.setTitle("PDF INSERTADO").setMessage("SE INSERTO EL PDF DE INTERNAMIENTO DEL CLIENTE : " + clie.getCliente() + " TIPO DE ATENCION: " + clie.getTipoAtencion()).setCancelable(false)
                        .setPositiveButton("OK", null);
                p.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cargando.dismiss();
                // Not cancelable, so the user must choose between resending and cancelling.
                AlertDialog.Builder alert = new AlertDialog.Builder(root.getContext());
                alert.setTitle("HUBO UN ERROR DE RED").setMessage("¿DESEA ENVIAR EL PDF DE NUEVO?")
                        .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Resending calls this method again with the same strings, which
                                // builds a new request and progress dialog.
                                insertarPdf(encoded, encodedGuia);
                            }
                        }).setNegativeButton("CANCELAR", null);
                alert.setCancelable(false).show();
                Toast.makeText(root.getContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // The guide and its number are sent only when a guide was confirmed.
                if (valorGuia) {
                    parametros.put("guia", encodedGuia);
                    parametros.put("numeroGuia", numeroRemision);
                }
                parametros.put("cliente", clie.getRuc());
                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                // The main PDF as single-line Base64.
                parametros.put("archivo", encoded);
                try {
                    //DATOS DEL PRIMER COMPONENTE
                    if (componentes.getJSONObject(0).has("descripcionEspecial")) {
                        parametros.put("descripcion", componentes.getJSONObject(0).getString("descripcionEspecial"));
                    } else {
                        parametros.put("descripcion", componentes.getJSONObject(0).getString("descripcion"));
                    }
                    parametros.put("modelo", componentes.getJSONObject(0).getString("modelo"));
                    parametros.put("inyector", componentes.getJSONObject(0).getString("inyector"));
                    parametros.put("numero", componentes.getJSONObject(0).getString("numero"));
                    parametros.put("regulador", componentes.getJSONObject(0).getString("regulador"));
                    parametros.put("otros", componentes.getJSONObject(0).getString("otros"));
                    parametros.put("faltantes", componentes.getJSONObject(0).getString("faltantes"));
                    parametros.put("fallas", componentes.getJSONObject(0).getString("falla"));
                    parametros.put("trajo", componentes.getJSONObject(0).getString("trajo"));
                    // The first component's photos as Base64 text, which the PDF step built from
                    // its paths.
                    ArrayList<String> imagenesB64 = imagenesComponenteB64;
                    String imagenes = "";
                    // Joins the texts with single spaces, e.g. ["aGk=", "b2s="] gives "aGk= b2s=".
                    // An empty list leaves "".
                    for (int i = 0; i < imagenesB64.size(); i++) {
                        if (i == 0) {
                            imagenes = imagenesB64.get(0);
                        } else {
                            imagenes += " " + imagenesB64.get(i);
                        }
                    }
                    // The photos joined into one space-separated string; the loop above builds it.
                    parametros.put("imagenesInternamiento", imagenes);

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // The vendor is the display text chosen in the client dialog.
                parametros.put("vendedor", clie.getVendedor());
                parametros.put("idUser", String.valueOf(MainActivity.usuarioRegistado.getId()));
                // Needs the store spinner to be filled; its selected name is sent as local.
                parametros.put("local", localesHabilitados.getSelectedItem().toString());
                parametros.put("placa", internamiento.getPlaca());
                parametros.put("tipoAtencion", clie.getTipoAtencion());
                parametros.put("fallaVehiculo", fallaVehiculo);
                parametros.put("observacionCliente", observacionCliente);
                // When editing, the OT number is sent with the flag "1"; otherwise the flag is
                // "0".
                if (otEdit) {
                    parametros.put("correlativoOT", numeroOT.getText().toString());
                    parametros.put("otEdit", "1");
                } else {
                    parametros.put("otEdit", "0");
                }
                return parametros;

            }
        };
        // 60-second timeout with one retry. The default backoff multiplier of 1 doubles the
        // timeout for the retry, 60000 + 60000 × 1 = 120000 ms, so a failure reaches the error
        // listener after up to about three minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return encoded;
    }

    //////////////////////METODO PARA ENVIAR PDF COMPONENTES AL CORREO DEL CLIENTE
    public void enviarCorreo(Context context, String correo, String ot) throws Exception {
        // Emails Internamiento.pdf through SendMail. When a guide was confirmed, the subject adds
        // the OT number and guia.pdf is attached as well.
        if (valorGuia) {
            File adjunto = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/Internamiento.pdf");
            // The subject joins the client name and the OT, as in "INTERNAMIENTO DE COMPONENTE
            // <client> OT <number>".
            String titulo = "INTERNAMIENTO DE COMPONENTE " + clie.getCliente() + " OT " + ot;
            File f = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/guia.pdf");
            // The attachment is named after the client, whatever the file is called on disk.
            new SendMail(context, correo, titulo, "MENSAJE", adjunto, "INTERNAMIENTO DE COMPONENTE " + clie.getCliente()+".pdf",f).execute();
        }else{
            File adjunto = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/Internamiento.pdf");
            String titulo = "INTERNAMIENTO DE COMPONENTE " + clie.getCliente();
            new SendMail(context, correo, titulo, "MENSAJE", adjunto, "INTERNAMIENTO DE COMPONENTE " + clie.getCliente()+".pdf").execute();
        }

    }


    /**
     * Opens camera 0 in a dialog with a torch toggle and a shutter. Mode 0 saves a component photo
     * and appends it to listaComponente; mode 1 saves a guide photo and appends it to listaGuia.
     * Both refresh the given photo grid.
     */
    public void abrirCamara2(int entero, RecyclerView reciclerPI) {

        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
            View view = getLayoutInflater().inflate(R.layout.item_camara, null);
            FrameLayout frame = view.findViewById(R.id.camara);
            ImageView linterna = view.findViewById(R.id.imageView3);
            ImageView camara = view.findViewById(R.id.imageView2);
            // Camera 0 is opened again on each call. Camera.open throws when the camera is in use,
            // which the outer catch turns into a toast.
            camaraF = Camera.open(0);
            Camera.Parameters para = camaraF.getParameters();
            // The parameters go through AplicarParametros, so a device that rejects them is tried
            // only once.
            para.set("orientation", "portrait");
            para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            AplicarParametros(camaraF, para);
            // Turns the preview 90 degrees for portrait display; the saved photo is not rotated.
            camaraF.setDisplayOrientation(90);
            surfaceView mostrar = new surfaceView(root.getContext(), camaraF);
            frame.addView(mostrar);
            alerta.setView(view);
            cread = alerta.create();
            cread.show();
            // A one-element array lets the torch listener keep its on/off state: 0 is off and 1 is
            // on.
            int[] ver = {0};
            // A final copy of the mode, so the picture callback can read it.
            int finalEntero = entero;
            linterna.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each toggle reads fresh parameters, sets torch or off, applies them and
                    // restarts the preview.
                    if (ver[0] == 0) {
                        linterna.setImageResource(R.drawable.foquito_amarillo);
                        Camera.Parameters parFla = camaraF.getParameters();
                        parFla.set("orientation", "portrait");
                        parFla.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFla.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF, parFla);
                        camaraF.startPreview();
                        ver[0] = 1;
                    } else {
                        linterna.setImageResource(R.drawable.foquito);
                        Camera.Parameters parFlaOFF = camaraF.getParameters();
                        parFlaOFF.set("orientation", "portrait");
                        parFlaOFF.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFlaOFF.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF, parFlaOFF);
                        camaraF.startPreview();
                        ver[0] = 0;
                    }

                }
            });
            camara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shutter is disabled and hidden after one press, so each dialog takes a
                    // single photo.
                    camara.setEnabled(false);
                    camara.setVisibility(View.INVISIBLE);
                    try {
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                try {
                                    // The dialog closes as soon as the picture data arrives,
                                    // before the file is written.
                                    cread.dismiss();
                                    Bitmap imagen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    // rotateBitmap returns its input as is.
                                    Bitmap imagenO = rotateBitmap(imagen, 180);
                                    File rutaExterna = Environment.getExternalStorageDirectory();
                                    if (finalEntero == 0) {
                                        // Component photos are named with the current time in
                                        // milliseconds, so names do not collide between shots.
                                        File file = new File(rutaExterna.getAbsolutePath(), "/internamientoComponente/COMPONENTE" + System.currentTimeMillis() + ".png");
                                        try (OutputStream y = new FileOutputStream(file)) {
                                            // Written as JPEG at quality 10, whatever the .png
                                            // name says, which keeps the files small for the PDF
                                            // and the upload.
                                            imagenO.compress(Bitmap.CompressFormat.JPEG, 10, y);
                                            y.flush();
                                        }
                                        listaComponente.add(file);
                                        reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
                                        AdaptadorR adapter = new AdaptadorR(listaGuia, root.getContext());
                                        reciclerPI.setAdapter(adapter);
                                        // mostrarFotos sets its own adapter on the given list,
                                        // replacing the one set just above.
                                        mostrarFotos(reciclerPI, listaComponente, 0);
                                    }
                                    if (finalEntero == 1) {
                                        // Guide photos are numbered by the list size: with 2
                                        // photos taken, the next is GUIA2.png, matching the
                                        // renumbering in mostrarFotos.
                                        File file = new File(rutaExterna.getAbsolutePath(), "/internamientoComponente/GUIA" + listaGuia.size() + ".png");
                                        try (OutputStream y = new FileOutputStream(file)) {
                                            imagenO.compress(Bitmap.CompressFormat.JPEG, 10, y);
                                            y.flush();
                                        }
                                        listaGuia.add(file);
                                        mostrarFotos(reciclerPI, listaGuia, 1);
                                    }


                                } catch (FileNotFoundException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                } catch (IOException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception w) {
            // Any failure while opening the camera or building the dialog ends here with a toast.
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Same camera dialog as abrirCamara2, but it adds a photo to the component being edited, both
     * to listaComponente and to that entry's stored imagenes.
     */
    public void abrirCamaraComp(RecyclerView reciclerPI, int posicion) {
        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
            View view = getLayoutInflater().inflate(R.layout.item_camara, null);
            FrameLayout frame = view.findViewById(R.id.camara);
            ImageView linterna = view.findViewById(R.id.imageView3);
            ImageView camara = view.findViewById(R.id.imageView2);
            camaraF = Camera.open(0);
            Camera.Parameters para = camaraF.getParameters();
            para.set("orientation", "portrait");
            para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            AplicarParametros(camaraF, para);
            camaraF.setDisplayOrientation(90);
            com.example.wvdiesel.surfaceView mostrar = new com.example.wvdiesel.surfaceView(root.getContext(), camaraF);
            frame.addView(mostrar);
            alerta.setView(view);
            cread = alerta.create();
            cread.show();
            int[] ver = {0};
            linterna.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ver[0] == 0) {
                        linterna.setImageResource(R.drawable.foquito_amarillo);
                        Camera.Parameters parFla = camaraF.getParameters();
                        parFla.set("orientation", "portrait");
                        parFla.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFla.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF, parFla);
                        camaraF.startPreview();
                        ver[0] = 1;
                    } else {
                        linterna.setImageResource(R.drawable.foquito);
                        Camera.Parameters parFlaOFF = camaraF.getParameters();
                        parFlaOFF.set("orientation", "portrait");
                        parFlaOFF.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFlaOFF.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF, parFlaOFF);
                        camaraF.startPreview();
                        ver[0] = 0;
                    }

                }
            });
            camara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camara.setEnabled(false);
                    camara.setVisibility(View.INVISIBLE);
                    try {
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                try {
                                    cread.dismiss();
                                    Bitmap imagen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    Bitmap imagenO = rotateBitmap(imagen, 180);
                                    File rutaExterna = Environment.getExternalStorageDirectory();
                                    // Named with the current time in milliseconds, like a new
                                    // component's photos.
                                    File file = new File(rutaExterna.getAbsolutePath(), "/internamientoComponente/COMPONENTE" + System.currentTimeMillis() + ".png");
                                    try (OutputStream y = new FileOutputStream(file)) {
                                        imagenO.compress(Bitmap.CompressFormat.JPEG, 10, y);
                                        y.flush();
                                    }
                                    // Both lists get the path, so they stay index-aligned for
                                    // deletion in listadoFotosComp.
                                    listaComponente.add(file);
                                    // The stored list is changed in place; the cast relies on
                                    // imagenes holding an ArrayList.
                                    ArrayList<String> imagenes = (ArrayList<String>) componentes.getJSONObject(posicion).get("imagenes");
                                    imagenes.add(file.getAbsolutePath());
                                    reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
                                    AdaptadorR adapter = new AdaptadorR(listaGuia, root.getContext());
                                    reciclerPI.setAdapter(adapter);
                                    // Rebuilds the grid, replacing the adapter set just above.
                                    listadoFotosComp(reciclerPI, listaComponente, posicion);


                                } catch (FileNotFoundException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                } catch (IOException | JSONException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception w) {
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows the edited component's photos in a two-column grid. Tapping one asks for confirmation,
     * then deletes the file and removes its path from both the given list and the stored imagenes.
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
                                // The tapped view's adapter position is the index into both lists;
                                // they are built from the same paths in the same order.
                                int a = reciclerPI.getChildAdapterPosition(v);
                                File dir = new File(lista.get(a).getAbsolutePath());
                                dir.delete();
                                lista.remove(a);
                                try {
                                    JSONObject jsonObjectComponent =  componentes.getJSONObject(position);
                                    ArrayList<String> imagenes = (ArrayList<String>) jsonObjectComponent.get("imagenes");
                                    // Removes the same index from the stored list, keeping it
                                    // aligned with lista.
                                    imagenes.remove(a);
                                    componentes.getJSONObject(position).put("imagenes", imagenes);
                                    // Rebuilt so positions match the shortened list; files keep
                                    // their names here.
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
     * Shows photos in a two-column grid. Tapping one asks for confirmation, deletes it, and
     * renames the rest to consecutive names with the prefix that opcion selects.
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
                                // The adapter position of the tapped view is its index in lista.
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
                                    // For example, GUIA0, GUIA1 and GUIA2 with GUIA1 deleted:
                                    // GUIA0 keeps its name and GUIA2 becomes GUIA1, so the next
                                    // guide photo, named by list size, is GUIA2 again.
                                    File archivo = new File(sdCard + "/internamientoComponente/" + nombre + i + ".png");
                                    lista.get(i).renameTo(archivo);
                                    lista.set(i, archivo);
                                }
                                // Rebuilt so positions match the renamed, shortened list.
                                mostrarFotos(reciclerPI, lista, opcion);
                            }
                        });
                builder.show();
            }
        });

    }

    /**
     * Applies the parameters at most until the first failure. After that parametrosC stays false
     * and no later parameters are applied, so the camera keeps its defaults.
     */
    public void AplicarParametros(Camera camera, Camera.Parameters parametros) {
        if (parametrosC) {
            try {
                camera.setParameters(parametros);
            } catch (Exception e) {
                Toast.makeText(root.getContext(), "NO ACEPTA PARAMETROS", Toast.LENGTH_SHORT).show();
                parametrosC = false;
            }
        }
    }

    /**
     * Updates the button and sends the vehicle to the server; the reply body is ignored and only a
     * failure shows a toast.
     */
    public void confirmarVehiculo(){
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

    /**
     * Updates the button and sends the client with its location ids; the reply body is ignored and
     * only a failure shows a toast.
     */
    public void confirmarCliente(){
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

    /**
     * The guide is not required; the button shows only when client, unit and component are all
     * confirmed.
     */
    public void toogleBotonInternador() {
        if (valorCliente && valorComponente && valorUnidad) {
            generar_internamiento.setVisibility(View.VISIBLE);
            generar_internamiento.setEnabled(true);
        } else {
            generar_internamiento.setVisibility(View.INVISIBLE);
            generar_internamiento.setEnabled(false);
        }
    }

    /**
     * Loads the stores enabled for the logged-in user's id and fills the store spinner.
     */
    public void locales() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "localesHabilitados", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray listaLocales = new JSONArray(response);
                    // The local array shadows the field, so the field is reached through
                    // HomeFragment.this.
                    HomeFragment.this.listaLocales.clear();
                    for (int i = 0; i < listaLocales.length(); i++) {
                        JSONObject data = listaLocales.getJSONObject(i);
                        Local l = new Local();
                        l.setId(data.getInt("id"));
                        l.setLocal(data.getString("local"));
                        HomeFragment.this.listaLocales.add(l);
                    }
                    // The spinner is filled only after the whole reply is parsed.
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

    /**
     * Copies the names in list order, so spinner position i is listaLocales.get(i).
     */
    public void llenarSpiner(){
        String[] nombresLocales = new String[listaLocales.size()];
        for(int i = 0; i < nombresLocales.length;i++){
            nombresLocales[i] = listaLocales.get(i).getLocal();
        }
        localesHabilitados.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_spinner_dropdown_item, nombresLocales));
    }
    /**
     * Asks the server for published versions and shows a non-cancelable download dialog for each
     * one newer than the installed app.
     */
    public void ultimaVersion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "updateApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns early if the fragment is no longer attached, since getActivity is used
                // below.
                if (!isAdded()) return;
                try {
                    JSONArray updateString = new JSONArray(response);
                    for (int i = 0; i < updateString.length(); i++) {
                        JSONObject data = updateString.getJSONObject(i);
                        double version = data.getDouble("version");
                        // Each entry must carry a ruta key; reading it throws JSONException when
                        // it is absent.
                        data.getString("ruta");
                        PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        String miVersionAppActual = pInfo.versionName;
                        // versionName is parsed as a double, so "2.3" compares as 2.3 and a server
                        // version of 2.4 shows the dialog.
                        double miVersionApp = Double.parseDouble(miVersionAppActual);
                        if (version > miVersionApp) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                            builder.setTitle("NUEVA VERSION").setMessage("EXISTE UNA NUEVA VERSIÓN DE LA APLICACIÓN\nVERSION ACTUAL : " + miVersionAppActual + "\nNUEVA VERSION : " + version);
                            builder.setCancelable(false);
                            builder.setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Opens the app's store page through a market URI.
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
                // This request sends no parameters, not even the user credentials.
                Map<String, String> parametros = new HashMap<String, String>();
                return parametros;
            }

        };
        queue.add(stringRequest);
    }

    /**
     * Used for the signature panels; the view needs a non-zero size, because createBitmap rejects
     * zero width or height.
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

    /**
     * A freehand drawing surface for signatures: touches record a point and an action, and each
     * redraw extends one Path and strokes all of it.
     */
    class Vista extends View {
        /**
         * The last touch action, "down", "move" or "up"; the starting value matches none of them,
         * so nothing is drawn before the first touch.
         */
        String acion = "accion";
        Paint paint;
        Path path = new Path();
        /**
         * The last touch point. x2 and y2 are not used by the drawing.
         */
        float x;
        float x2;
        float y;
        float y2;

        /**
         * Starts with a 3-pixel stroke in Paint's default black.
         */
        public Vista(Context context) {
            super(context);
            paint = new Paint();
            paint.setStrokeWidth(3);
        }

        /**
         * Sets the stroke width in pixels.
         */
        public void cambiarTamaño(int size) {
            paint.setStrokeWidth(size);
        }

        /**
         * Codes 0 to 4 pick black, red, blue, green or white; any other code leaves the color as
         * it is.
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
            // STROKE draws only the path's outline, so the signature is not filled in.
            paint.setStyle(Paint.Style.STROKE);
            // Skipped while the point is still (0,0), which is the state before any touch.
            if (x != 0 || y != 0) {
                // Starts a new subpath at the first drawn point of a stroke.
                if (com_2 == 0) {
                    path.moveTo(x, y);
                    com_2 = 1;
                }
                // On down the path moves to the touch point, so a new stroke does not connect to
                // the previous one.
                if (acion.equals("down")) {
                    path.moveTo(x, y);
                    canvas.drawPath(path, paint);
                }
                if (acion.equals("move")) {
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                }
                // On up the stroke ends at the last point, and com_2 resets for the next stroke.
                if (acion.equals("up")) {
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                    com_2 = 0;
                }

            }
        }

        /**
         * Records the point and the action, then asks for a redraw; onDraw extends the path.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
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
            // Each touch event leads to one onDraw, which draws the whole path.
            invalidate();
            // Returning true claims the gesture, so the move and up events keep coming to this
            // view.
            return true;
        }
    }

    /**
     * Downloads one image and saves it under external storage. Arguments: URL, path relative to
     * storage, type, and position; type "0" adds the saved file to componentes at that position,
     * and type "1" adds it to listaGuia.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        String rutaImagen = "";
        String tipo = "";
        String posicion = "";
        @Override
        protected Bitmap doInBackground(String... urls) {
            // The four arguments are stored in fields so that saveImage, which runs later, can
            // read them.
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
                // Any failure in connecting or decoding leaves the bitmap null, and nothing is
                // saved.
                mIcon11 = BitmapFactory.decodeStream(input);
                input.close();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so saveImage changes componentes and
            // listaGuia from the same thread as the UI handlers.
            if (bitmap != null) {
                saveImage(bitmap);
            }
        }
        /**
         * Writes the bitmap to the given path, then records the file according to the type. Any
         * failure, including a missing component at that position, is only printed.
         */
        private void saveImage(Bitmap bitmap) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), rutaImagen);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Written as JPEG at quality 100, whatever the file extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The path is appended to the stored imagenes list of the component at that
                // position, the list the edit dialog and the PDF read.
                if(tipo.equals("0")){
                    JSONObject jsonObjectComponent =  componentes.getJSONObject(Integer.valueOf(posicion));
                    ArrayList<String> imagenes = (ArrayList<String>) jsonObjectComponent.get("imagenes");
                    imagenes.add(file.getAbsolutePath());
                    jsonObjectComponent.put("imagenes", imagenes);
                    componentes.put(Integer.valueOf(posicion), jsonObjectComponent);
                }
                // Guide downloads join listaGuia like photos taken with the camera.
                if(tipo.equals("1")){
                    listaGuia.add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Page events for the main PDF; only onEndPage does anything.
     */
    public class EventosPages implements PdfPageEvent {

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
        }

        /**
         * Draws the dark blue frame on each page as the page is finished.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte content = writer.getDirectContent();
            // A frame from (10,10) to (586,835) on the 595 × 842 A4 page leaves about 10 points on
            // the left and bottom, 9 on the right and 7 at the top, with a 2-point border.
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
