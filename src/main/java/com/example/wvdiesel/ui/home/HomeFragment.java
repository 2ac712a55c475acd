package com.example.wvdiesel.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.wvdiesel.BEAN.Cliente;
import com.example.wvdiesel.BEAN.Internamiento;
import com.example.wvdiesel.BEAN.Local;
import com.example.wvdiesel.BEAN.Vehiculo;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one component intake. It collects client, unit, component and delivery-guide data
 * in separate dialogs. It then takes two signatures, builds the intake PDF and an optional guide
 * PDF, and offers to email them. Each section's confirmation sets its valor* flag and adds a check
 * icon to its button.
 */
public class HomeFragment extends Fragment {
    Button datosCliente, datosUnidad, guiaRemision, generar_internamiento, datosComponente, buscarOT;
    private HomeViewModel homeViewModel;
    View root;
    RequestQueue queue;
    EditText numeroOT;
    Vehiculo vehiculo;
    Cliente clie, firmaCliente,firmaR;
    Internamiento internamiento;
    JSONArray departamento, provincia, distrito, departamentoSelect, provinciaSelect, distritoSelect, componentes;
    Spinner localesHabilitados;
    ArrayList<String> listaVendedores, imagenesComponenteB64;
    ArrayList<File> listaComponente, listaGuia;
    ArrayList<Local> listaLocales;
    /**
     * The valor* flags record which sections have been confirmed. otEdit means an existing OT is
     * being edited, and it makes generation keep the typed OT number.
     */
    boolean otEdit = false, valorCliente = false, valorUnidad = false, valorComponente = false, valorGuia = false;
    String
            observacionCliente = "", fallaVehiculo = "", numeroRemision = "",
            departamentoG = "", provinciaG = "", distritoG = "";
    boolean parametrosC = true;
    boolean acceso = true;
    public RecyclerView recicladorG;
    /**
     * Index 0 is a placeholder that every description check rejects. Saved components store the
     * chosen text, which is matched back against this array by exact string.
     */
    String[] listaDescripciones = {"-- SELECCIONE --", "TURBO", "BOMBA DE INYECCION", "BOMBA DE ALTA PRESION",
            "INYECTORES MECANICOS", "INYECTORES COMMON RAIL CRIN", "INYECTORES BOMBA",
            "INYECTORES BOMBA HEUI", "INYECTORES STH", "INYECTORES PIEZO ELECTRICOS",
            "ARRANCADOR", "ALTERNADOR", "VARIADOR DE AVANCE"};
    Camera camaraF;
    int com_2 = 0;


    AlertDialog cread;


    /**
     * Builds the intake screen, starts the initial loads and wires every section button. Each
     * section opens its own dialog and writes into the shared fields of this fragment.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        root = inflater.inflate(R.layout.fragment_home, container, false);

        // When access is denied, no view is returned and nothing below runs. Queue, lists and
        // listeners stay unset.
        if (!MainActivity.isAccesible(root.getContext()))
            return null;

        queue = Volley.newRequestQueue(root.getContext());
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
        // The generate button starts disabled and hidden. toogleBotonInternador is called after
        // the unit and component confirmations.
        generar_internamiento.setEnabled(false);
        generar_internamiento.setVisibility(View.INVISIBLE);
        listaLocales = new ArrayList<>();
        ultimaVersion();
        locales();
        obtenerVendedores();

        buscarOT.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // An empty OT number is rejected before busquedaOT is called.
                if(numeroOT.getText().toString().isEmpty()){
                    Toast.makeText(root.getContext(),"DIGITE EL NÚMERO DE OT",Toast.LENGTH_LONG).show();
                    return;
                }
                busquedaOT();
            }
        });


        // Generation runs as a chain. It collects the client signature, then the receiver
        // signature, then requests the number, then builds the PDFs off the UI thread, then shows
        // the email dialog. Each step starts only from the previous step's confirm button.
        generar_internamiento.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(root.getContext());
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

                // This is a one-element array rather than a local variable. A captured local must
                // be effectively final, and the clear buttons and the second dialog need to
                // replace the Vista instance from inside the listeners.
                Vista[] miFirma = new Vista[1];
                miFirma[0] = new Vista(firmavb.getContext());

                panelFirma.addView(miFirma[0]);
                dialog.setView(firmavb);
                final AlertDialog firmaDialg = dialog.create();
                firmaDialg.show();
                limpiarFirma.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Clearing does not erase strokes. It removes the current Vista from the
                        // panel and adds a fresh one, and miFirma[0] is updated to point at the
                        // new instance.
                        panelFirma.removeAllViews();
                        miFirma[0] = new Vista(firmavb.getContext());

                        panelFirma.addView(miFirma[0]);
                    }
                });
                confirmarFirma.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Only the name is required for the client signature. The DNI field may be
                        // left empty, and it then prints empty under the signature.
                        if(nombreCliente.getText().toString().trim().isEmpty()){
                            Toast.makeText(root.getContext(),"LLENE EL NOMBRE Y EL DNI DEL CLIENTE",Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        try {
                            firmaCliente.setCliente(nombreCliente.getText().toString());
                            firmaCliente.setRuc(dniCliente.getText().toString());
                            // The panel is rendered to a Bitmap and written to a fixed file under
                            // internamientoComponente on external storage. The PDF reads it back
                            // by the same path further down, so both paths must stay in step.
                            Bitmap firma = getBitmapFromView(panelFirma);
                            // If the folder does not exist or cannot be written, FileOutputStream
                            // throws. The catch at the end of this block then returns silently and
                            // leaves the first dialog open.
                            File folder2 = Environment.getExternalStorageDirectory();
                            File archivo = new File(folder2.getAbsolutePath(), "/internamientoComponente/firma.png");
                            OutputStream x = new FileOutputStream(archivo);
                            // PNG is lossless, so the quality value 50 is ignored by
                            // Bitmap.compress. The same holds for every PNG compress call in this
                            // class.
                            firma.compress(Bitmap.CompressFormat.PNG, 50, x);
                            x.flush();
                            x.close();
                            // The first dialog closes only after the file is written. A failed
                            // write never reaches the second signature.
                            firmaDialg.dismiss();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(root.getContext());
                            // The second dialog reuses the item_firma layout. Its DNI field is
                            // repurposed to hold the supporting technician's name.
                            View firmavbl = getLayoutInflater().inflate(R.layout.item_firma, null);
                            dialog.setView(firmavbl);
                            EditText nombreCliente = firmavbl.findViewById(R.id.nombreCliente);
                            EditText dniCliente = firmavbl.findViewById(R.id.dniCliente);
                            TextView t = firmavbl.findViewById(R.id.titR);
                            nombreCliente.setText(firmaR.getCliente());
                            dniCliente.setText(firmaR.getRuc());
                            // Text input type is set so letters can be typed into the field that
                            // the layout otherwise sets up for the DNI.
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
                            // The same holder now points at the second dialog's Vista. The first
                            // signature is already saved to firma.png, so nothing still needs the
                            // old instance.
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
                                    // Unlike the first dialog, both the receiver's name and the
                                    // technician field are required here.
                                    if(nombreCliente.getText().toString().trim().isEmpty() || dniCliente.getText().toString().trim().isEmpty()){
                                        Toast.makeText(root.getContext(),"DIGITE EL NOMBRE Y EL APOYO",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    firmaR.setRuc(dniCliente.getText().toString());
                                    firmaR.setCliente(nombreCliente.getText().toString());
                                    // The bitmap is captured on the UI thread while the dialog is
                                    // still showing. Only the file write happens later on the
                                    // worker thread.
                                    Bitmap firmaC = getBitmapFromView(panelFirma);
                                    firmaCli.dismiss();
                                    // The server assigns the intake number in field "valor" of the
                                    // JSON response. The PDF is built only after this request
                                    // succeeds. On a network error only a toast appears and no PDF
                                    // is made.
                                    StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "numeroInternamiento", new Response.Listener<String>() {
                                        public void onResponse(final String response) {

                                            // PDF and file work runs on a plain background thread
                                            // to keep it off the UI thread. Everything that
                                            // touches views is posted back through runOnUiThread
                                            // below.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject jso = new JSONObject(response);
                                                        // When an existing OT is being edited, the number
                                                        // typed in numeroOT replaces the one the server
                                                        // returned. The document keeps that OT's number
                                                        // instead of taking a new one.
                                                        if(otEdit){
                                                            jso.put("valor",numeroOT.getText().toString());
                                                        }
                                                        // numeroCorrelativo is final because the email
                                                        // listener created later in this thread captures it.
                                                        final String numeroCorrelativo = jso.getString("valor");
                                                        // This local folder2 shadows the one in the
                                                        // enclosing try. The signature image paths below are
                                                        // built from it.
                                                        File folder2 = Environment.getExternalStorageDirectory();

                                                        String ruta_sd = folder2.getAbsolutePath();

                                                        // The second signature goes to firmaCli.png next to
                                                        // firma.png. Each generation overwrites both files.
                                                        File archivo = new File(ruta_sd, "/internamientoComponente/firmaCli.png");
                                                        OutputStream x = new FileOutputStream(archivo);
                                                        firmaC.compress(Bitmap.CompressFormat.PNG, 50, x);
                                                        x.flush();
                                                        x.close();
                                                        // A4 in iText is 595 x 842 points. The 10-point
                                                        // margins apply to flowing content only, not to the
                                                        // absolutely positioned images.
                                                        Document document = new Document(PageSize.A4);
                                                        document.setMargins(10, 10, 10, 10);

                                                        // The intake PDF always has the same path, so each
                                                        // generation overwrites the previous file. The same
                                                        // path is read back after document.close().
                                                        String url = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/Internamiento.pdf";

                                                        PdfWriter pw = PdfWriter.getInstance(document, new FileOutputStream(url));
                                                        pw.setPageEvent(new EventosPages());
                                                        document.open();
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


                                                        Bitmap fondo = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_fondo)).getBitmap();
                                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                        fondo.compress(Bitmap.CompressFormat.PNG, 50, bos);
                                                        Image imagen = Image.getInstance(bos.toByteArray());
                                                        // scaleAbsoluteHeight and scaleAbsoluteWidth set the
                                                        // size directly, so the aspect ratio is not kept.
                                                        // This logo is always 170 x 50 points.
                                                        imagen.scaleAbsoluteHeight(50);
                                                        imagen.scaleAbsoluteWidth(170);
                                                        // Positions are measured from the bottom-left
                                                        // corner. y = 762 plus a height of 50 puts the top
                                                        // edge at 812, about 30 points below the top of the
                                                        // 842-point page.
                                                        imagen.setAbsolutePosition(68, 762);
                                                        document.add(imagen);

                                                        Bitmap bosch = ((BitmapDrawable) getResources().getDrawable(R.drawable.bosch)).getBitmap();
                                                        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                                                        bosch.compress(Bitmap.CompressFormat.PNG, 50, bos2);
                                                        Image boschImg = Image.getInstance(bos2.toByteArray());
                                                        boschImg.scaleAbsoluteHeight(50);
                                                        boschImg.scaleAbsoluteWidth(100);
                                                        // The second image sits at x 427 to 527 on the same
                                                        // band as the logo, also 50 points high.
                                                        boschImg.setAbsolutePosition(427, 762);
                                                        document.add(boschImg);

                                                        String fecha;
                                                        String hora;
                                                        Calendar c = Calendar.getInstance();

                                                        // The day and month are zero-padded, and
                                                        // Calendar.MONTH counts from 0, so one is added.
                                                        // DATE 5 and MONTH 2 give "05/03/" followed by the
                                                        // four-digit year.
                                                        fecha = (c.get(Calendar.DATE) < 10 ? "0" + c.get(Calendar.DATE) : String.valueOf(c.get(Calendar.DATE))) + "/" + ((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1)) + "/" + c.get(Calendar.YEAR);
                                                        // Absolutely positioned images do not move the text
                                                        // cursor. These four blank lines push the first
                                                        // table below the 762–812 band so they do not
                                                        // overlap.
                                                        Phrase saltos3 = new Phrase("\n\n\n\n", cuerpo);
                                                        document.add(new Paragraph(saltos3));
                                                        // The header table has four columns weighted
                                                        // 1:1:1:1.2. Each row is three borderless filler
                                                        // cells followed by one content cell, so the number,
                                                        // date and time stack in the rightmost column.
                                                        PdfPTable tablasEncabezado = new PdfPTable(4);
                                                        tablasEncabezado.setWidths(new float[]{1, 1, 1, 1.2f});
                                                        // c1 is added to several tables as a borderless
                                                        // filler. addCell copies the cell's settings, so one
                                                        // instance can be reused.
                                                        PdfPCell c1 = new PdfPCell();
                                                        c1.setBorder(0);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        // The number is drawn in bold red inside the only
                                                        // bordered cell of the header.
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
                                                        celdaFecha.setBorder(0);
                                                        celdaFecha.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                                        tablasEncabezado.addCell(celdaFecha);
                                                        // The time is shown as 24-hour HH:mm with zero
                                                        // padding, so 9 hours and 7 minutes gives "09:07".
                                                        // It comes from the same Calendar instance as the
                                                        // date, so both show the same moment.
                                                        hora = (c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : String.valueOf(c.get(Calendar.HOUR_OF_DAY))) + ":" + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : String.valueOf(c.get(Calendar.MINUTE)));
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        tablasEncabezado.addCell(c1);
                                                        Phrase hora2 = new Phrase("HORA : " + hora, cuerpo);
                                                        PdfPCell celdaHora = new PdfPCell(hora2);
                                                        celdaHora.setBorder(0);
                                                        celdaHora.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                                        tablasEncabezado.addCell(celdaHora);
                                                        document.add(tablasEncabezado);

                                                        Phrase titulo = new Phrase("INTERNAMIENTO DE COMPONENTE", cuerpo);
                                                        Paragraph parrafo = new Paragraph(titulo);
                                                        parrafo.setAlignment(Paragraph.ALIGN_CENTER);
                                                        document.add(parrafo);

                                                        Phrase saltos = new Phrase("\n", cuerpo);
                                                        document.add(new Paragraph(saltos));

                                                        // This section heading sits in the first of three
                                                        // columns, with the other two borderless. The dark
                                                        // band therefore spans one third of the page width.
                                                        PdfPTable tramo = new PdfPTable(3);
                                                        Phrase tramoTexto = new Phrase("DATOS DEL CLIENTE", textoH);
                                                        PdfPCell tramoC = new PdfPCell(tramoTexto);
                                                        tramoC.setPadding(10);
                                                        // RGB (9, 48, 89) is the band colour used for every
                                                        // section heading in this document. Change all of
                                                        // them together to keep the look consistent.
                                                        tramoC.setBackgroundColor(new BaseColor(9, 48, 89));
                                                        tramo.addCell(tramoC);
                                                        PdfPCell celdasSinBordes = new PdfPCell();
                                                        celdasSinBordes.setBorder(0);
                                                        tramo.addCell(celdasSinBordes);
                                                        c1.setBorder(0);
                                                        tramo.addCell(c1);

                                                        document.add(tramo);

                                                        // Columns weighted 1:3 give the label a quarter of
                                                        // the width and the value three quarters.
                                                        PdfPTable t5 = new PdfPTable(2);
                                                        t5.setWidths(new int[]{
                                                                1, 3
                                                        });
                                                        Phrase labelCliente = new Phrase("CLIENTE : ", texto);
                                                        PdfPCell labelClienteText = new PdfPCell(labelCliente);
                                                        labelClienteText.setPadding(3);
                                                        t5.addCell(labelClienteText);
                                                        Phrase cliente = new Phrase(clie.getCliente(), texto);
                                                        PdfPCell clienteText = new PdfPCell(cliente);
                                                        clienteText.setPadding(3);
                                                        t5.addCell(clienteText);

                                                        Phrase labelDepartamento = new Phrase("DEPARTAMENTO : ", texto);
                                                        PdfPCell labelDepartamentoText = new PdfPCell(labelDepartamento);
                                                        labelDepartamentoText.setPadding(3);
                                                        t5.addCell(labelDepartamentoText);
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

                                                        // Columns weighted 1:2:1:2 put two label/value pairs
                                                        // per row. Each label gets one sixth of the width
                                                        // and each value one third.
                                                        PdfPTable t2 = new PdfPTable(4);
                                                        t2.setWidths(new int[]{
                                                                1, 2, 1, 2
                                                        });
                                                        String labelR = "RUC : ";
                                                        // The label depends on the length of the trimmed
                                                        // identifier. 8 characters prints "DNI : ", 9 prints
                                                        // "CE. : ", and any other length keeps "RUC : ".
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
                                                        Phrase observacion = new Phrase(observacionCliente, texto);
                                                        PdfPCell observacionText = new PdfPCell(observacion);
                                                        observacionText.setPadding(3);
                                                        t3.addCell(observacionText);
                                                        document.add(t3);

                                                        Phrase saltos2 = new Phrase("\n", cuerpo);
                                                        document.add(new Paragraph(saltos2));
                                                        // With two columns and one empty borderless cell,
                                                        // the unit heading band covers half the width,
                                                        // unlike the one-third client band.
                                                        PdfPTable tablaUnidades = new PdfPTable(2);
                                                        Phrase tramoUnidad = new Phrase("DATOS DE LA UNIDAD O EQUIPO", textoH);
                                                        PdfPCell unidadC = new PdfPCell(tramoUnidad);
                                                        unidadC.setPadding(10);
                                                        unidadC.setBackgroundColor(new BaseColor(9, 48, 89));
                                                        tablaUnidades.addCell(unidadC);
                                                        PdfPCell celdasSinBordesUnidades = new PdfPCell();
                                                        celdasSinBordesUnidades.setBorder(0);
                                                        tablaUnidades.addCell(celdasSinBordesUnidades);
                                                        document.add(tablaUnidades);

                                                        // The unit data uses the same 1:2:1:2 layout as the
                                                        // client table so the columns line up.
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

                                                        // Nine label/value pairs make 18 cells, which is
                                                        // four and a half rows of four. These two blank
                                                        // cells bring it to 20 cells so the last row,
                                                        // holding AÑO, is complete and gets rendered.
                                                        Phrase blanco = new Phrase("", texto);
                                                        PdfPCell blancoC = new PdfPCell(blanco);
                                                        blancoC.setPadding(3);
                                                        t1.addCell(blancoC);
                                                        Phrase blanco1 = new Phrase("", texto);
                                                        PdfPCell blancoC1 = new PdfPCell(blanco1);
                                                        blancoC1.setPadding(3);
                                                        t1.addCell(blancoC1);
                                                        document.add(t1);

                                                        // Columns weighted 2:3 leave room for the longer
                                                        // "FALLAS QUE PRESENTA" label.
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

                                                        // Components are numbered from 1 in the headings, so
                                                        // index 0 prints "N° 1".
                                                        for (int x1 = 0; x1 < componentes.length(); x1++) {
                                                            // a component with missing data is reported and skipped
                                                            try {
                                                                final JSONObject json = componentes.getJSONObject(x1);
                                                                PdfPTable t = new PdfPTable(2);
                                                                Phrase tTexto = new Phrase("DATOS DE COMPONENTE N° " + (x1 + 1), textoH);
                                                                PdfPCell cet = new PdfPCell(tTexto);
                                                                cet.setPadding(10);
                                                                cet.setBackgroundColor(new BaseColor(9, 48, 89));
                                                                t.addCell(cet);
                                                                PdfPCell celdasSin = new PdfPCell();
                                                                celdasSin.setBorder(0);
                                                                t.addCell(celdasSin);
                                                                PdfPCell blancoCelda = new PdfPCell();
                                                                blancoCelda.setBorder(0);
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
                                                                // A component carries either "descripcionEspecial"
                                                                // or "descripcion", never both. The confirm and
                                                                // update handlers remove the other key, and the
                                                                // special text takes precedence.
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

                                                                // Each four-column row holds two label/value pairs.
                                                                // The eight cells fill exactly two rows.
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
                                                                String falC = json.getString("falla");
                                                                Phrase falT = new Phrase(falC, texto);
                                                                PdfPCell falCT = new PdfPCell(falT);
                                                                falCT.setPadding(3);
                                                                tn2.addCell(falCT);

                                                                document.add(tn2);

                                                                PdfPTable tn3 = new PdfPTable(2);
                                                                ArrayList<File> imagenesFinales = new ArrayList<>();
                                                                // The cast works because confirmation stored a
                                                                // java.util.ArrayList under "imagenes". Android's
                                                                // JSONObject.put keeps that object as-is instead of
                                                                // converting it to a JSONArray.
                                                                ArrayList c2 = (ArrayList) json.get("imagenes");
                                                                ArrayList<String> imagenes = new ArrayList<>();
                                                                for ( int r = 0; r < c2.size(); r++) {
                                                                    String dato = (String) c2.get(r);
                                                                    imagenesFinales.add(new File(dato));
                                                                }
                                                                // This is the number of padding cells needed to fill
                                                                // the last row of the two-column photo table. Three
                                                                // photos give 3 % 2 = 1, so one blank cell makes two
                                                                // full rows. Four photos give 0.
                                                                int x2 = imagenesFinales.size() % 2;
                                                                for (int u = 0; u < imagenesFinales.size(); u++) {
                                                                    imagenes.add(getBase64FromFile(imagenesFinales.get(u).getAbsolutePath()));
                                                                    // Each photo is scaled to 100 x 60 points before
                                                                    // being placed in the cell.
                                                                    Image i = Image.getInstance(imagenesFinales.get(u).getAbsolutePath());
                                                                    i.scaleAbsoluteWidth(100);
                                                                    i.scaleAbsoluteHeight(60);
                                                                    i.setAlignment(Element.ALIGN_CENTER);
                                                                    // Passing true fits the image to the cell width, so
                                                                    // photo size follows the two-column layout.
                                                                    PdfPCell c3 = new PdfPCell(i, true);
                                                                    c3.setBorder(0);
                                                                    tn3.addCell(c3);
                                                                }
                                                                // PdfPTable only renders complete rows, so without
                                                                // the padding cell an odd last photo would not
                                                                // appear in the document.
                                                                for (int s = 0; s < x2; s++) {
                                                                    PdfPCell c3 = new PdfPCell();
                                                                    c3.setBorder(0);
                                                                    tn3.addCell(c3);
                                                                }

                                                                // After this line the component's "imagenes" holds
                                                                // the Base64 text of each photo, not the file paths
                                                                // that confirmation and the edit dialog store and
                                                                // read back. Anything that reads "imagenes" as paths
                                                                // must run before the PDF is generated.
                                                                json.put("imagenes", imagenes);
                                                                componentes.put(x1, json);
                                                                document.add(tn3);
                                                            } catch (JSONException error) {
                                                                System.out.println("ERROR: " + error.getMessage());
                                                            }
                                                        }

                                                        Phrase saltos5 = new Phrase("\n\n\n", cuerpo);
                                                        document.add(new Paragraph(saltos5));

                                                        // This is a one-column table so the terms text gets
                                                        // a border. The 7-point font keeps it small.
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


                                                        Phrase textoAcepto = new Phrase("EN ACEPTACIÓN A LAS CLAUSULAS PRECEDENTES, EL CLIENTE DECLARA SU ACEPTACIÓN AL SUSCRIBIR", textoB);
                                                        Paragraph parrafoAcepto = new Paragraph(textoAcepto);
                                                        parrafoAcepto.setAlignment(Paragraph.ALIGN_CENTER);
                                                        document.add(parrafoAcepto);

                                                        Phrase saltos7 = new Phrase("\n", textoB);
                                                        document.add(new Paragraph(saltos7));

                                                        // The signature table has two columns, client on the
                                                        // left and receiver on the right. It has five full
                                                        // rows: titles, images, lines, names, ids.
                                                        PdfPTable firmaTabla = new PdfPTable(2);

                                                        Phrase h1a = new Phrase("CLIENTE", textoB);
                                                        PdfPCell h1 = new PdfPCell(h1a);
                                                        h1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1.setBorder(0);
                                                        firmaTabla.addCell(h1);
                                                        Phrase h2a = new Phrase("RECIBIDO POR", textoB);
                                                        PdfPCell h2 = new PdfPCell(h2a);
                                                        h2.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2.setBorder(0);
                                                        firmaTabla.addCell(h2);

                                                        // This reads the file written when the first
                                                        // signature was confirmed. folder2 is concatenated
                                                        // as its path string.
                                                        Image firma1 = Image.getInstance(folder2 + "/internamientoComponente/firma.png");
                                                        firma1.scaleAbsoluteWidth(100);
                                                        firma1.scaleAbsoluteHeight(100);
                                                        firma1.setAlignment(Element.ALIGN_CENTER);
                                                        // false keeps the 100 x 100 scaled size instead of
                                                        // stretching the image to the cell width.
                                                        PdfPCell firmaTablaCli = new PdfPCell(firma1, false);
                                                        firmaTablaCli.setPaddingTop(10);
                                                        firmaTablaCli.setBorder(0);
                                                        firmaTablaCli.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        firmaTabla.addCell(firmaTablaCli);

                                                        // This reads the file written on this thread just
                                                        // before the document was opened.
                                                        Image firma2 = Image.getInstance(folder2 + "/internamientoComponente/firmaCli.png");
                                                        firma2.scaleAbsoluteWidth(100);
                                                        firma2.scaleAbsoluteHeight(100);
                                                        firma2.setAlignment(Element.ALIGN_CENTER);
                                                        PdfPCell firmaTablaR = new PdfPCell(firma2, false);
                                                        firmaTablaR.setBorder(0);
                                                        firmaTablaR.setPaddingTop(10);
                                                        firmaTablaR.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        firmaTabla.addCell(firmaTablaR);

                                                        Phrase h1p = new Phrase("____________________");
                                                        PdfPCell h1l = new PdfPCell(h1p);
                                                        h1l.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1l.setBorder(0);
                                                        firmaTabla.addCell(h1l);
                                                        Phrase h2p = new Phrase("____________________");
                                                        PdfPCell h2l = new PdfPCell(h2p);
                                                        h2l.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2l.setBorder(0);
                                                        firmaTabla.addCell(h2l);

                                                        // The names printed here come from the signature
                                                        // dialogs (firmaCliente, firmaR), not from clie.
                                                        // They can differ from the client named at the top.
                                                        Phrase h1b = new Phrase("NOMBRE : " + firmaCliente.getCliente());
                                                        PdfPCell h1bl = new PdfPCell(h1b);
                                                        h1bl.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1bl.setBorder(0);
                                                        firmaTabla.addCell(h1bl);
                                                        Phrase h2b = new Phrase("NOMBRE : " + firmaR.getCliente());
                                                        PdfPCell h2bl = new PdfPCell(h2b);
                                                        h2bl.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2bl.setBorder(0);
                                                        firmaTabla.addCell(h2bl);

                                                        Phrase h1c = new Phrase("DNI : " + firmaCliente.getRuc());
                                                        PdfPCell h1c1 = new PdfPCell(h1c);
                                                        h1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h1c1.setBorder(0);
                                                        firmaTabla.addCell(h1c1);
                                                        // firmaR's ruc field holds the supporting
                                                        // technician's name, because the second dialog
                                                        // reused the DNI input for it.
                                                        Phrase h2c = new Phrase("TEC. APOYO : " + firmaR.getRuc());
                                                        PdfPCell h2bl1 = new PdfPCell(h2c);
                                                        h2bl1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                                        h2bl1.setBorder(0);
                                                        firmaTabla.addCell(h2bl1);

                                                        document.add(firmaTabla);

                                                        // The footer is placed at the page origin, 597
                                                        // points wide against an A4 width of 595, so it
                                                        // spans the bottom edge. Its height is 170 points.
                                                        Bitmap footer = ((BitmapDrawable) getResources().getDrawable(R.drawable.footer)).getBitmap();
                                                        ByteArrayOutputStream bosFooter = new ByteArrayOutputStream();
                                                        footer.compress(Bitmap.CompressFormat.PNG, 50, bosFooter);
                                                        Image imgFooter = Image.getInstance(bosFooter.toByteArray());
                                                        // Flowing content is not kept clear of this area.
                                                        // Long component data can reach the bottom of the
                                                        // page where the footer is drawn.
                                                        imgFooter.scaleAbsoluteHeight(170);
                                                        imgFooter.scaleAbsoluteWidth(597);
                                                        imgFooter.setAbsolutePosition(0, 0);
                                                        document.add(imgFooter);

                                                        // The file must be closed before it is read back, or
                                                        // the PDF on disk is incomplete.
                                                        document.close();
                                                        String filePath = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/Internamiento.pdf";
                                                        File filePdf = new File(filePath);


                                                        // The whole PDF is read into memory. Its length is
                                                        // cast to int, and the byte array has exactly that
                                                        // size.
                                                        int sizeF = (int) filePdf.length();
                                                        byte[] byteF = new byte[sizeF];
                                                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePdf));
                                                        bis.read(byteF, 0, sizeF);
                                                        bis.close();
                                                        // NO_WRAP produces one line with no newlines,
                                                        // suitable for a form parameter. Base64 turns every
                                                        // 3 bytes into 4 characters, so a 30,000-byte PDF
                                                        // becomes 40,000 characters.
                                                        String encoded2 = Base64.encodeToString(byteF, Base64.NO_WRAP);
                                                        final String encodedGF;

                                                        // The guide PDF is built only after the guide
                                                        // section was confirmed. Otherwise an empty string
                                                        // is passed on in its place.
                                                        if(valorGuia){
                                                            Document documentG = new Document(PageSize.A4);
                                                            document.setMargins(0, 0, 0, 0);
                                                            String urlG = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/guia.pdf";
                                                            PdfWriter.getInstance(documentG, new FileOutputStream(urlG));
                                                            documentG.open();
                                                            // The guide uses one column, so each photo gets a
                                                            // full-width row.
                                                            PdfPTable tGuia = new PdfPTable(1);
                                                            Phrase labelGuia = new Phrase("GUIA DE REMISIÓN Nº " + numeroRemision + "\n\n",cuerpo);
                                                            Paragraph parrafoGuia = new Paragraph(labelGuia);
                                                            parrafoGuia.setAlignment(Paragraph.ALIGN_CENTER);
                                                            documentG.add(parrafoGuia);
                                                            // Photos appear in the order they were taken, as
                                                            // stored in listaGuia.
                                                            for(int g=0;g<listaGuia.size();g++){
                                                                final Image guia = Image.getInstance(listaGuia.get(g).getAbsolutePath());
                                                                guia.setAlignment(Element.ALIGN_CENTER);
                                                                // true scales each photo to the full column width.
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
                                                            encodedGF = Base64.encodeToString(byteG, Base64.NO_WRAP);
                                                        }else{
                                                            encodedGF = "";
                                                        }
                                                        // Dialogs and toasts must be created on the main
                                                        // thread, so this block is posted there from the
                                                        // worker thread.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // This receives the intake PDF and the guide PDF as
                                                                // Base64 strings. The guide string is empty when no
                                                                // guide was confirmed.
                                                                encodeFileToBase64Binary(encoded2,encodedGF);
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                                                                View correo = getLayoutInflater().inflate(R.layout.item_correo, null);
                                                                final EditText corr = correo.findViewById(R.id.correo);
                                                                Button enviar = correo.findViewById(R.id.enviar);
                                                                Button cerrar = correo.findViewById(R.id.cerrar);
                                                                builder.setView(correo);
                                                                // This dialog cannot be dismissed by tapping
                                                                // outside. Only the close button ends it, so the
                                                                // user can send to several addresses first.
                                                                builder.setCancelable(false);
                                                                corr.setText(clie.getEmail());

                                                                // The dialog starts filled with the client's email.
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
                                                                            // Any trimmed address longer than 5 characters is
                                                                            // accepted. The mail goes out with the intake number
                                                                            // from this run.
                                                                            if (corr.getText().toString().trim().length() > 5) {
                                                                                enviarCorreo(root.getContext(), corr.getText().toString(), numeroCorrelativo);
                                                                                // The field is cleared after each send, so another
                                                                                // address has to be typed.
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


                                                    } catch (FileNotFoundException error) {
                                                        System.out.println(error.getMessage());
                                                    } catch (IOException error) {
                                                        System.out.println(error.getMessage());
                                                    } catch (DocumentException error) {
                                                        System.out.println(error.getMessage());
                                                    } catch (JSONException error) {
                                                        System.out.println(error.getMessage());
                                                    }
                                                }
                                            }).start();
                                        }
                                    }, new Response.ErrorListener() {
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(root.getContext(), "ERROR AL CONFIRMAR VEHICULO", Toast.LENGTH_SHORT).show();
                                        }
                                    }) {
                                        // Every request to the server sends the logged-in user's
                                        // name and password as POST form fields.
                                        protected Map<String, String> getParams() {
                                            Map<String, String> parametros = new HashMap();
                                            parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                            parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                                            return parametros;
                                        }
                                    };
                                    queue.add(solicitud);
                                }
                            });
                        }catch(IOException error){
                            return ;
                        }
                    }
                });


            }
        });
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
                // This fills the location spinners as soon as the dialog opens. Their selection
                // listeners are set further down.
                llenarDepartamento(departamentoS,provinciaS,distritoS);
                Spinner responsableS = cliente.findViewById(R.id.responsableS);

                cliente1.setText(clie.getCliente());
                direccion.setText(clie.getDireccion());
                ruc.setText(clie.getRuc());
                telefono.setText(clie.getTelefono());
                correo.setText(clie.getEmail());
                obs.setText(observacionCliente);
                // Index 0 is a placeholder. Confirmation rejects position 0, and the restore code
                // below maps "NORMAL" to 1 and "OPS" to 2, so this order must not change.
                tAtencion.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"-- SELECCIONE --", "NORMAL", "OPS"}));
                // The seller list is copied at the moment the dialog opens. Entries loaded after
                // that do not appear until the dialog is reopened.
                String[] veD = new String[listaVendedores.size()];
                for (int s = 0; s < veD.length; s++) {
                    veD[s] = listaVendedores.get(s);
                }
                vendedorS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, veD));
                // Contacts are loaded only for a client already found or confirmed. Otherwise the
                // spinner holds only "NINGUNO", so getSelectedItem at confirmation is never null.
                if (valorCliente) {
                    cargarPC(responsableS);
                    // If the stored seller is not in the list, the spinner stays at position 0,
                    // and confirmation then asks for a seller again.
                    int vP = 0;
                    for (int v = 0; v < listaVendedores.size(); v++) {
                        if (clie.getVendedor().equals(listaVendedores.get(v))) {
                            vP = v;
                            break;
                        }
                    }
                    vendedorS.setSelection(vP);
                    if (clie.getTipoAtencion().equals("NORMAL"))
                        tAtencion.setSelection(1);
                    if (clie.getTipoAtencion().equals("OPS"))
                        tAtencion.setSelection(2);
                } else {
                    responsableS.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"NINGUNO"}));
                }
                agregarAsesor.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v1) {
                        // A contact can only be added to a client that exists, because the request
                        // sends clie's ruc.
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
                        tipoT.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"TELEFONO DE CASA", "CELULAR PERSONAL", "CELULAR CORPORATIVO"}));
                        final EditText nombre = asesor.findViewById(R.id.nombre);
                        final EditText cargo = asesor.findViewById(R.id.cargo);
                        final EditText telefono = asesor.findViewById(R.id.telefono);
                        final EditText correo = asesor.findViewById(R.id.correo);
                        agregarAsesor.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v1) {
                                // The progress dialog is shown before validation, so the
                                // empty-name branch has to dismiss it too.
                                final ProgressDialog carga = new ProgressDialog(root.getContext());
                                carga.setCancelable(false);
                                carga.setTitle("AGREGANDO");
                                carga.setMessage("Espere...");
                                carga.show();
                                // Only the name is required. Position, phone and email may be sent
                                // empty.
                                if (nombre.getText().toString().trim().isEmpty()) {
                                    carga.dismiss();
                                    Toast.makeText(root.getContext(), "DIGITE EL NOMBRE DEL ASESOR COMO MÍNIMO", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "registrarPCAPP", new Response.Listener<String>() {
                                    public void onResponse(String response) {
                                        Toast.makeText(root.getContext(), "ASESOR AGREGADOR CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                        carga.dismiss();
                                        asesorC.dismiss();
                                        // The contact spinner is reloaded so the new contact can
                                        // be chosen without reopening the client dialog.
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
                validarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // The lookup runs when either the RUC or the name has at least 2
                        // characters. It is rejected only when both are shorter.
                        if (ruc.getText().toString().trim().length() < 2 && cliente1.getText().toString().trim().length() < 2) {
                            Toast.makeText(root.getContext(), "DIGITE EL RUC O EL NOMBRE DEL CLIENTE CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "buscarCliente", new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {
                                    JSONArray x = new JSONArray(response);
                                    // When no local client matches, the lookup falls back to
                                    // buscarApiSunat with the typed RUC. That call fills the name,
                                    // address and RUC fields.
                                    if (x.length() == 0) {
                                        Toast.makeText(root.getContext(), "NO SE ENCONTRÓ CLIENTE EN TU SISTEMA", Toast.LENGTH_SHORT).show();
                                        buscarApiSunat(ruc.getText().toString(), cliente1, direccion, ruc);
                                        return;
                                    }

                                    // Every match overwrites the same clie object and the same
                                    // fields, so when several clients match, the last one in the
                                    // response is what remains.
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
                                        // Setting valorCliente on a successful lookup allows
                                        // contacts to be added before the client is confirmed.
                                        valorCliente = true;


                                        cliente1.setText(clie.getCliente());
                                        direccion.setText(clie.getDireccion());
                                        ruc.setText(clie.getRuc());
                                        telefono.setText(clie.getTelefono());
                                        correo.setText(clie.getEmail());
                                        cargarPC(responsableS);
                                        // The location spinners are refilled after clie's
                                        // department, province and district ids change.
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
                confirmarDatos.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Position 0 of both the seller and attention spinners counts as not
                        // selected. Email, phone and remarks are optional.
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
                            // The names are kept separately for the PDF, which prints them rather
                            // than the ids.
                            departamentoG = departamentoS.getSelectedItem().toString();
                            provinciaG = provinciaS.getSelectedItem().toString();
                            distritoG = distritoS.getSelectedItem().toString();
                            // The spinner position is used directly as an index into
                            // departamentoSelect, provinciaSelect and distritoSelect. Those arrays
                            // must list their entries in the same order as the spinner items, or
                            // the wrong id is stored on clie.
                            JSONObject departamentoJson = departamentoSelect.getJSONObject(departamentoS.getSelectedItemPosition());
                            JSONObject provinciaJson = provinciaSelect.getJSONObject(provinciaS.getSelectedItemPosition());
                            JSONObject distritoJson = distritoSelect.getJSONObject(distritoS.getSelectedItemPosition());
                            clie.setVendedor(vendedorS.getSelectedItem().toString());
                            clie.setIdDepartamento(departamentoJson.getInt("id"));
                            clie.setIdProvincia(provinciaJson.getInt("id"));
                            clie.setIdDistrito(distritoJson.getInt("id"));
                            clie.setDireccion(direccion.getText().toString());
                            clie.setRuc(ruc.getText().toString());
                            clie.setCliente(cliente1.getText().toString());
                            clie.setEmail(correo.getText().toString());
                            clie.setTelefono(telefono.getText().toString());
                            // responsableS always has an item, either a loaded contact or
                            // "NINGUNO".
                            clie.setResponsable(responsableS.getSelectedItem().toString());
                            clie.setTipoAtencion(tAtencion.getSelectedItem().toString());
                            observacionCliente = obs.getText().toString();
                            creado.dismiss();
                            Toast.makeText(root.getContext(), "CLIENTE CONFIRMADO " + tAtencion.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
                            datosCliente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                            valorCliente = true;
                            // This runs after clie is fully updated. valorCliente is set again
                            // here for clients that were typed in rather than found.
                            confirmarCliente();
                        } catch (JSONException js) {
                            throw new RuntimeException(js);
                        }
                    }

                });
                // Changing the department refills the provinces, and changing the province refills
                // the districts. A Spinner also fires onItemSelected for its first selection after
                // an adapter is set, so the chain runs when the dialog opens.
                departamentoS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        llenarProvincia(departamentoS,provinciaS,distritoS);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Only provinciaS and distritoS are passed, so refilling districts does not touch
                // the department spinner.
                provinciaS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        llenarDistrito(provinciaS,distritoS);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });
        // Unit dialog. Its fields start from the current vehiculo, so reopening it shows what was
        // last confirmed.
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

                // Values come from vehiculo, which only changes on a lookup or a confirmation,
                // never on a cancelled edit.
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

                        // The lookup requires at least 3 characters of plate. Confirmation has no
                        // such limit.
                        if (placa.getText().toString().trim().length() < 3) {
                            Toast.makeText(root.getContext(), "DIGITE LA PLACA CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StringRequest solicitud = new StringRequest(Request.Method.POST, MainActivity.url + "buscarVehiculo", new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {
                                    JSONArray x = new JSONArray(response);
                                    if (x.length() == 0) {
                                        Toast.makeText(root.getContext(), "NO SE ENCONTRÓ VEHICULO", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // Every result overwrites vehiculo and the fields, so the last
                                    // vehicle in the response wins.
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
                // Confirmation takes every field as typed, even empty ones, and always marks the
                // unit section done.
                confirmarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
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
                        // valorUnidad is set even when the plate is empty. Only the server call
                        // below depends on the plate.
                        valorUnidad = true;
                        creado.dismiss();
                        Toast.makeText(root.getContext(), "DATOS DE VEHICULO CONFIRMADO", Toast.LENGTH_SHORT).show();

                        // confirmarVehiculo is called only when the trimmed plate is not empty.
                        if (placa.getText().toString().trim().length() > 0) {
                            confirmarVehiculo();
                        }
                        // This runs after valorUnidad is set so the generate button sees the
                        // updated flag.
                        toogleBotonInternador();
                    }
                });
            }
        });
        // Component list dialog. At most one component can be added. Tapping an entry opens it for
        // editing or deletion.
        datosComponente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View componente = getLayoutInflater().inflate(R.layout.vista_lista_componente, null);
                builder.setView(componente);
                builder.create().show();
                final ListView listaComponentes = componente.findViewById(R.id.lista_componentes);
                TextView agregarComponente = componente.findViewById(R.id.agregar_componente);
                listarComponentes(listaComponentes);
                agregarComponente.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only one component per intake is allowed. The add dialog refuses to open
                        // while componentes has any entry.
                        if (componentes.length() != 0) {
                            Toast.makeText(root.getContext(), "SOLO SE PUEDE AGREGAR UN COMPONENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // listaComponente is shared with the edit dialog, so it is emptied before
                        // new photos are taken for a new component.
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
                        // recicladorG always points at the photo list of the dialog opened most
                        // recently.
                        recicladorG = recycler;
                        confirmarDatos.setVisibility(View.VISIBLE);
                        tomarFoto.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The first argument is 0 for component photos and 1 for guide
                                // photos, as in the guide dialog.
                                abrirCamara2(0,recycler);
                            }
                        });
                        confirmarDatos.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // At least one photo is required before the component can be
                                    // saved.
                                    if (listaComponente.isEmpty()) {
                                        Toast.makeText(root.getContext(), "COMO MÍNIMO UNA FOTO", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    JSONObject componenteJ = new JSONObject();
                                    // Typed special description text overrides the spinner. The
                                    // spinner value is used only when that text is empty.
                                    if (!descripcion_especial.getText().toString().trim().isEmpty()) {
                                        internamiento.setDescripcionEspecial(descripcion_especial.getText().toString());
                                        componenteJ.put("descripcionEspecial", descripcion_especial.getText().toString());
                                    } else {
                                        // Position 0 is the "-- SELECCIONE --" placeholder from
                                        // listaDescripciones, so it is rejected.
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
                                    // Only the file paths are stored. The PDF step later opens the
                                    // files from those paths.
                                    ArrayList<String> imagenes = new ArrayList();
                                    for (File c : listaComponente) {
                                        imagenes.add(c.getAbsolutePath());
                                    }

                                    componenteJ.put("imagenes", imagenes);
                                    // Putting at index length() appends to the array.
                                    componentes.put(componentes.length(), componenteJ);
                                    Toast.makeText(root.getContext(), "COMPONENTE CONFIRMADO EXITOSAMENTE", Toast.LENGTH_SHORT).show();
                                    // Photos are cleared only after their paths are copied into
                                    // the component.
                                    listaComponente.clear();
                                    valorComponente = true;
                                    creadoComponente.dismiss();
                                    toogleBotonInternador();
                                    listarComponentes(listaComponentes);
                                    datosComponente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                } catch (JSONException e) {
                                    Toast.makeText(root.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Typing special description text resets the spinner to the placeholder
                        // and locks it. Clearing the text unlocks it. Returning false lets the
                        // EditText still handle the key.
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
                // Edit dialog for a saved component. It reuses the add layout, shows delete and
                // update buttons, and works on the entry at the tapped position.
                listaComponentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View vista, final int position, long id) {
                        try {
                            // The shared photo list is rebuilt from the stored paths so the photo
                            // view and the delete action work on this component's files.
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
                            listadoFotosComp(recycler, listaComponente, position);
                            // Without a special description, the saved text is matched against
                            // listaDescripciones by exact string. A value not in the list leaves
                            // the spinner at the placeholder.
                            if (!jso.has("descripcionEspecial")) {
                                descripcion.setEnabled(true);
                                // Renaming an entry in listaDescripciones stops saved components
                                // with the old text from being matched again.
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
                            // Deletion asks for confirmation first. Choosing "No" changes nothing.
                            eliminarComponente.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    new AlertDialog.Builder(root.getContext()).setTitle("ELIMINAR COMPONENTE").setMessage("¿Estas seguro de eliminar el componente?").setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The photo files are deleted from storage before the
                                            // entry is removed. They cannot be recovered after
                                            // this.
                                            for (int i = 0; i < listaComponente.size(); i++) {
                                                listaComponente.get(i).delete();
                                            }
                                            // JSONArray.remove shifts later entries down. Any
                                            // position captured for them is stale after this.
                                            componentes.remove(position);
                                            creadoComponente.dismiss();
                                            listarComponentes(listaComponentes);
                                            // When the last component is removed, the section's
                                            // flag and check icon are cleared so a new component
                                            // can be added.
                                            if (componentes.length() == 0) {
                                                valorComponente = false;
                                                datosComponente.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                            }
                                        }
                                    }).setNegativeButton("No", null).show();
                                }
                            });
                            // Update edits the stored object in place. Photos are not touched
                            // here; they change through abrirCamaraComp with the same position.
                            actualizarComponente.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // Update keeps exactly one description key. It removes the
                                        // other key so the PDF branch that checks for
                                        // "descripcionEspecial" picks the right one.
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
                            // The position is passed so new photos are attached to this existing
                            // component rather than to the add flow.
                            tomarFoto.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    abrirCamaraComp(recycler,position);
                                }
                            });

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

        // Guide dialog. The photos in listaGuia persist between openings and are never cleared
        // here, so earlier photos stay part of the guide.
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
                // The third argument 1 marks this as the guide list, matching abrirCamara2(1, ...)
                // below.
                mostrarFotos(recycler, listaGuia, 1);
                numeroGuia.setText(numeroRemision);
                tomarFoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        abrirCamara2(1,recycler);
                    }
                });
                confirmarDatos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both a guide number and at least one photo are required before the guide
                        // is included in generation.
                        if (listaGuia.isEmpty() || numeroGuia.getText().toString().trim().isEmpty()) {
                            Toast.makeText(root.getContext(), "DIGITE EL NUMERO DE LA GUIA Y TOME AL MENOS UNA FOTO", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        numeroRemision = numeroGuia.getText().toString();
                        valorGuia = true;
                        Toast.makeText(root.getContext(), "GUIA CONFIRMADA EXITOSAMENTE", Toast.LENGTH_SHORT).show();
                        guiaRemision.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        creado.dismiss();
                    }
                });
            }
        });

        // This runs once all listeners are set, as the last step before the view is returned.
        cargarLocalidades();
        return root;
    }


}
