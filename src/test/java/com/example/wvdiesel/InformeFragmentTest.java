/*
 * Drives the technical report screen, menu item 4: loading an OT, preset and typed lines,
 * diagnostics with camera, gallery and editor photos, generating the PDF and uploading it.
 * crearInternamiento first stores an intake through the back-end API. abrirInforme then sets
 * activity and root, which the other helpers read, so it must run first. Diagnostic photos are
 * files APARTADO<n>.png in archivo's folder. The PDF is parsed with iText for its text and the
 * sizes of its images. The failure tests remove the folder, point MainActivity.url at a closed
 * port or at a server that rejects the upload.
 */
package com.example.wvdiesel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.wvdiesel.stubs.ShadowCameraFoto;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The technical report screen (ui/informe), driven from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraFoto.class)
public class InformeFragmentTest extends PruebaApp {

    /**
     * Set by abrirInforme; used for menu clicks, activity results and the content resolver.
     */
    MainActivity activity;
    /**
     * Root view of the report fragment; every lookup on the main screen goes through it.
     */
    View root;

    // ---------------------------------------------------------------- helpers

    static byte[] png(int ancho, int alto) throws Exception {
        BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = imagen.createGraphics();
        // Red is ancho * 3, so each width gives a different solid colour and different bytes;
        // widths above 85 would exceed Color's 0–255 range.
        g.setColor(new Color(ancho * 3, 120, 60));
        g.fillRect(0, 0, ancho, alto);
        g.dispose();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", salida);
        return salida.toByteArray();
    }

    /** Stores an intake with two photos (40x30, then 30x20) through the back-end; gives its OT. */
    static String crearInternamiento(String descripcion) throws Exception {
        // A one-paragraph PDF, sent Base64-encoded as the intake's file.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document d = new Document();
        PdfWriter.getInstance(d, pdf);
        d.open();
        d.add(new Paragraph("INTERNAMIENTO"));
        d.close();
        Base64.Encoder b = Base64.getEncoder();
        // Built as alternating name and value, the form api takes its fields in.
        List<String> f = new ArrayList<>(List.of("cliente", "20481234567",
                "archivo", b.encodeToString(pdf.toByteArray()), "descripcion", descripcion));
        for (String k : new String[]{"modelo", "inyector", "regulador", "otros", "faltantes", "fallas",
                "trajo", "tipoAtencion", "fallaVehiculo", "observacionCliente"}) {
            // Each of these fields gets its own name in upper case as its value; for example,
            // modelo becomes "MODELO".
            Collections.addAll(f, k, k.toUpperCase());
        }
        Collections.addAll(f, "numero", "COD-77",
                "imagenesInternamiento", b.encodeToString(png(40, 30)) + " " + b.encodeToString(png(30, 20)),
                "vendedor", "CARLOS RAMIREZ", "idUser", "1", "local", "SEDE TRUJILLO", "placa", "T1A-234",
                "otEdit", "0");
        // The OT is read from "OT <digits>" in the answer; the assertion fails if there is none.
        Matcher m = Pattern.compile("OT (\\d+)").matcher(api("internamiento", f.toArray(new String[0])));
        assertTrue(m.find());
        return m.group(1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void abrirInforme() {
        activity = iniciar();
        // Menu item 4 opens the report screen; idling commits the fragment before its view is
        // read.
        shadowOf(activity).clickMenuItem(4);
        idle();
        root = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor).getView();
    }

    void buscar(String ot) {
        ((EditText) root.findViewById(R.id.numeroOT)).setText(ot);
        // No idle here; the search answers asynchronously, so callers wait with esperar.
        root.findViewById(R.id.buscarOrdenes).performClick();
    }

    String texto(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Adds a line through the add button's dialog. */
    void agregarLinea(int boton, String texto) {
        root.findViewById(boton).performClick();
        // The add button's dialog is the latest one shown; an invalid line leaves it open.
        Dialog d = ShadowDialog.getLatestDialog();
        escribir(d, R.id.textoGeneral, texto);
        d.findViewById(R.id.agregarTexto).performClick();
    }

    /** The lines a list shows. */
    List<String> lineas(int recycler) {
        idle();
        // Idles first so pending adapter updates are applied, then copies the adapter's list.
        return new ArrayList<>(((AdaptadorDG) ((RecyclerView) root.findViewById(recycler)).getAdapter()).lista);
    }

    /** Taps row i of a recycler and gives the dialog it opens. */
    Dialog tocar(int recycler, int i) {
        idle();
        ((RecyclerView) root.findViewById(recycler)).getChildAt(i).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The apartado of each diagnostic row shown. */
    List<String> diagnosticos() {
        idle();
        RecyclerView r = root.findViewById(R.id.recyclerDiagnostico);
        List<String> filas = new ArrayList<>();
        // Only laid-out rows are counted, which holds all rows for the short lists used here.
        for (int i = 0; i < r.getChildCount(); i++) {
            filas.add(((TextView) r.getChildAt(i).findViewById(R.id.apartado)).getText().toString());
        }
        return filas;
    }

    /** Takes a photo with the camera stand-in from a diagnostic dialog. */
    static void tomarFoto(Dialog diag) {
        diag.findViewById(R.id.tomarFoto).performClick();
        // The camera dialog is the latest one; tapping imageView2 takes the picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView2).performClick();
        idle();
    }

    /** Picks an image from the gallery from a diagnostic dialog, handing it through the content resolver. */
    void adjuntarFoto(Dialog diag, byte[] imagen) {
        diag.findViewById(R.id.adjuntarFoto).performClick();
        // The button must start a pick intent for a result.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        // A new URI each time, whose stream yields the given bytes, so every pick hands the screen
        // new content.
        Uri uri = Uri.parse("content://media/internal/images/media/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(imagen));
        // Delivering RESULT_OK with that URI lets the screen read the image through the content
        // resolver.
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Taps generate and confirms. */
    void generar() {
        root.findViewById(R.id.generarIT).performClick();
        // Generation asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static byte[] leer(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void buscarLlenaAtencionYReferenciaYMuestraGenerar() throws Exception {
        // nanoTime makes the description unique, so matching it proves the screen loaded this
        // intake.
        String desc = "BOMBA LINEAL " + System.nanoTime();
        String ot = crearInternamiento(desc);
        abrirInforme();
        // Generate stays GONE until an OT is found.
        assertEquals(View.GONE, root.findViewById(R.id.generarIT).getVisibility());
        buscar(ot);
        esperar(() -> root.findViewById(R.id.generarIT).getVisibility() == View.VISIBLE);
        // The attention name is not among the fields crearInternamiento sends; it is filled from
        // the back-end's data for the intake.
        assertEquals("ROSA GUTIERREZ", texto(R.id.atencionT));
        assertEquals(desc, texto(R.id.referenciaT));
        assertFalse(root.findViewById(R.id.numeroOT).isEnabled());
    }

    @Test
    public void presetsYLineasSeAgreganEditanYBorran() {
        abrirInforme();
        ((Spinner) root.findViewById(R.id.conclusiones)).setSelection(2);
        ((Spinner) root.findViewById(R.id.sugerencias)).setSelection(1);
        idle();
        assertTrue(texto(R.id.conclusionT).startsWith("El desgaste es ocasionado por mala lubricación"));
        assertEquals(3, lineas(R.id.recyclerConclusion).size());
        assertEquals("Cambiar los filtros en general.", lineas(R.id.recyclerSugerencia).get(1));
        assertEquals(5, lineas(R.id.recyclerSugerencia).size());
        ((Spinner) root.findViewById(R.id.conclusiones)).setSelection(1);
        idle();
        // Preset 1 of conclusions empties the text and leaves one line.
        assertEquals("", texto(R.id.conclusionT));
        assertEquals(1, lineas(R.id.recyclerConclusion).size());

        agregarLinea(R.id.agregarProceso, "DESARMADO");
        agregarLinea(R.id.agregarProceso, "LAVADO");
        agregarLinea(R.id.agregarConclusion, "CONCLUSION PROPIA");
        agregarLinea(R.id.agregarSugerencia, "SUGERENCIA PROPIA");
        assertEquals(Arrays.asList("DESARMADO", "LAVADO"), lineas(R.id.recyclerProceso));
        // A typed conclusion goes after the single preset line at index 0, a typed suggestion
        // after the five preset ones.
        assertEquals("CONCLUSION PROPIA", lineas(R.id.recyclerConclusion).get(1));
        assertEquals("SUGERENCIA PROPIA", lineas(R.id.recyclerSugerencia).get(5));

        // Tapping a process row opens its edit dialog with the row's text.
        Dialog editar = tocar(R.id.recyclerProceso, 1);
        assertEquals("LAVADO", ((EditText) editar.findViewById(R.id.linea)).getText().toString());
        escribir(editar, R.id.linea, "LAVADO ULTRASONICO");
        editar.findViewById(R.id.editar).performClick();
        assertEquals(Arrays.asList("DESARMADO", "LAVADO ULTRASONICO"), lineas(R.id.recyclerProceso));
        // The delete button of row 0's dialog removes that row.
        tocar(R.id.recyclerProceso, 0).findViewById(R.id.eliminar).performClick();
        assertEquals(Arrays.asList("LAVADO ULTRASONICO"), lineas(R.id.recyclerProceso));
    }

    @Test
    public void diagnosticosConCamaraGaleriaYEditor() throws Exception {
        abrirInforme();
        root.findViewById(R.id.agregarDiagnostico).performClick();
        Dialog diag = ShadowDialog.getLatestDialog();
        escribir(diag, R.id.apartado, "EJE DE LEVAS");
        escribir(diag, R.id.descripcion, "DESGASTE");
        tomarFoto(diag);
        // The first diagnostic's photo is stored as APARTADO0.png.
        File foto0 = archivo("APARTADO0.png");
        assertTrue(foto0.isFile());
        diag.findViewById(R.id.agregar).performClick();
        assertFalse(diag.isShowing());

        root.findViewById(R.id.agregarDiagnostico).performClick();
        diag = ShadowDialog.getLatestDialog();
        escribir(diag, R.id.apartado, "PISTON");
        adjuntarFoto(diag, png(50, 40));
        // The picked 50x40 image is stored as the second diagnostic's file, APARTADO1.png.
        File foto1 = archivo("APARTADO1.png");
        byte[] elegida = leer(foto1);
        assertTrue(elegida.length > 0);
        // The image editor saves the photo with its drawing, as a PNG over the same file.
        diag.findViewById(R.id.imagenDiagnostico).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        idle();
        editor.findViewById(R.id.confirmarE).performClick();
        assertFalse(editor.isShowing());
        byte[] editada = leer(foto1);
        assertFalse(Arrays.equals(elegida, editada));
        // Bytes 1 to 3 of any PNG file read "PNG".
        assertEquals("PNG", new String(editada, 1, 3, StandardCharsets.US_ASCII));
        diag.findViewById(R.id.agregar).performClick();
        assertEquals(Arrays.asList("EJE DE LEVAS", "PISTON"), diagnosticos());

        // Tapping a diagnostic edits it: text, and its photo from the camera or the gallery.
        Dialog editar = tocar(R.id.recyclerDiagnostico, 0);
        assertEquals("EJE DE LEVAS", ((EditText) editar.findViewById(R.id.apartado)).getText().toString());
        byte[] antes = leer(foto0);
        tomarFoto(editar);
        // Both the camera and the gallery overwrite the edited entry's own file, APARTADO0, while
        // APARTADO1 keeps its bytes.
        byte[] camara = leer(foto0);
        assertFalse(Arrays.equals(antes, camara));
        adjuntarFoto(editar, png(60, 30));
        assertFalse(Arrays.equals(camara, leer(foto0)));
        assertArrayEquals(editada, leer(foto1));
        escribir(editar, R.id.apartado, "ARBOL DE LEVAS");
        editar.findViewById(R.id.agregar).performClick();
        assertEquals(Arrays.asList("ARBOL DE LEVAS", "PISTON"), diagnosticos());

        // ... or deletes it, with its photo.
        tocar(R.id.recyclerDiagnostico, 1).findViewById(R.id.cancelar).performClick();
        assertEquals(Arrays.asList("ARBOL DE LEVAS"), diagnosticos());
        assertFalse(foto1.exists());
    }

    @Test
    public void generarEscribeElPdfYElBackEndLoGuarda() throws Exception {
        String desc = "TURBO " + System.nanoTime();
        String ot = crearInternamiento(desc);
        abrirInforme();
        buscar(ot);
        esperar(() -> root.findViewById(R.id.generarIT).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.agregarDiagnostico).performClick();
        Dialog diag = ShadowDialog.getLatestDialog();
        escribir(diag, R.id.apartado, "ROTOR");
        escribir(diag, R.id.descripcion, "ALABES GASTADOS");
        tomarFoto(diag);
        diag.findViewById(R.id.agregar).performClick();
        ((EditText) root.findViewById(R.id.procesoT)).setText("SE REALIZO LO SIGUIENTE");
        agregarLinea(R.id.agregarProceso, "BALANCEO DEL EJE");
        agregarLinea(R.id.agregarConclusion, "EJE DESGASTADO");
        agregarLinea(R.id.agregarSugerencia, "CAMBIAR ACEITE");
        agregarLinea(R.id.agregarSugerencia, "CAMBIAR FILTROS");

        root.findViewById(R.id.generarIT).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Upload success shows an alert titled "PDF INSERTADO", then the toast naming the OT.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "PDF INSERTADO".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("INFORME TECNICO REGISTRADO CORRECTAMENTE PARA LA OT " + ot, ShadowToast.getTextOfLatestToast());

        File pdf = archivo("Internamiento.pdf");
        PdfReader lector = new PdfReader(pdf.getPath());
        StringBuilder texto = new StringBuilder();
        List<String> imagenes = new ArrayList<>();
        PdfReaderContentParser parser = new PdfReaderContentParser(lector);
        // For each page, the text is collected and each image is recorded as "WxH" from its PDF
        // dictionary.
        for (int p = 1; p <= lector.getNumberOfPages(); p++) {
            texto.append(PdfTextExtractor.getTextFromPage(lector, p)).append('\n');
            parser.processContent(p, new RenderListener() {
                public void beginTextBlock() { }
                public void endTextBlock() { }
                public void renderText(TextRenderInfo info) { }
                public void renderImage(ImageRenderInfo info) {
                    try {
                        imagenes.add(info.getImage().get(PdfName.WIDTH) + "x" + info.getImage().get(PdfName.HEIGHT));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
        for (String s : new String[]{"OT : " + ot, "SEÑORES : TRANSPORTES ANDINOS S.A.C.", "ATENCIÓN : ROSA GUTIERREZ",
                "REFERENCIA : " + desc, "CODIGO : COD-77", "PLACA : T1A-234", desc + " ingresó al laboratorio",
                "ROTOR", "-ALABES GASTADOS", "SE REALIZO LO SIGUIENTE", "- BALANCEO DEL EJE",
                "04 CONCLUSIÓN: - EJE DESGASTADO", "05 SUGERENCIAS: - CAMBIAR ACEITE - CAMBIAR FILTROS Para"}) {
            // Whitespace runs are collapsed to one space, so line breaks in the PDF do not split
            // the expected phrases.
            assertTrue(s + " in\n" + texto, texto.toString().replaceAll("\\s+", " ").contains(s));
        }
        // The two logos, the intake's first photo (40x30, not the second, 30x20), the diagnostic's.
        assertTrue(imagenes.toString(), imagenes.contains("40x30") && !imagenes.contains("30x20"));
        assertTrue(imagenes.toString(), imagenes.contains("64x48"));
        // Four images: two logos, the intake's first photo and the diagnostic's photo, which is
        // 64x48.
        assertEquals(4, imagenes.size());
        // The diagnostic's photo stays while its entry does, so the report can be generated again.
        assertTrue(archivo("APARTADO0.png").isFile());

        // A copy of each uploaded report is kept under files/ot<OT> with the prefix "informe-",
        // identical to the PDF written.
        File[] guardados = new File(DATOS, "files/ot" + ot).listFiles((d, n) -> n.startsWith("informe-"));
        assertEquals(1, guardados.length);
        assertArrayEquals(leer(pdf), leer(guardados[0]));

        generar();
        // A second generation adds a second copy instead of replacing the first.
        esperar(() -> new File(DATOS, "files/ot" + ot).listFiles((d, n) -> n.startsWith("informe-")).length == 2);
        // Leaving the screen removes it.
        shadowOf(activity).clickMenuItem(0);
        idle();
        assertFalse(archivo("APARTADO0.png").exists());
    }

    @Test
    public void unaFotoNuevaNoPisaLaDeOtroDiagnosticoTrasBorrarUno() throws Exception {
        abrirInforme();
        for (String apartado : new String[]{"EJE", "PISTON", "BIELA"}) {
            if (apartado.equals("BIELA")) {
                // Before BIELA is added, EJE, row 0, is deleted with its APARTADO0 file. BIELA
                // then gets APARTADO2, not APARTADO1, which PISTON still holds.
                tocar(R.id.recyclerDiagnostico, 0).findViewById(R.id.cancelar).performClick();
            }
            root.findViewById(R.id.agregarDiagnostico).performClick();
            Dialog diag = ShadowDialog.getLatestDialog();
            escribir(diag, R.id.apartado, apartado);
            tomarFoto(diag);
            diag.findViewById(R.id.agregar).performClick();
        }
        assertEquals(Arrays.asList("PISTON", "BIELA"), diagnosticos());
        byte[] piston = leer(archivo("APARTADO1.png"));
        byte[] biela = leer(archivo("APARTADO2.png"));
        assertFalse(Arrays.equals(piston, biela));
        // Reopened, PISTON (now row 0) takes its new photo into its own file.
        tomarFoto(tocar(R.id.recyclerDiagnostico, 0));
        assertFalse(Arrays.equals(piston, leer(archivo("APARTADO1.png"))));
        assertArrayEquals(biela, leer(archivo("APARTADO2.png")));
    }

    @Test
    public void unErrorAlGenerarSeAvisaYNadaSeSube() throws Exception {
        String ot = crearInternamiento("INYECTOR " + System.nanoTime());
        abrirInforme();
        buscar(ot);
        esperar(() -> root.findViewById(R.id.generarIT).getVisibility() == View.VISIBLE);
        // The folder for the PDF is missing.
        File carpeta = archivo("");
        for (File f : carpeta.listFiles()) {
            f.delete();
        }
        assertTrue(carpeta.delete());
        generar();
        esperar(() -> "ERROR AL GENERAR EL PDF".equals(toast()));
        // The intake's photo cannot be downloaded: nothing listens on port 1.
        assertTrue(carpeta.mkdirs());
        // Reset so the second wait sees a new toast, not the first failure's.
        ShadowToast.reset();
        String url = MainActivity.url;
        // url is static, so it is restored in finally for later tests.
        MainActivity.url = "http://127.0.0.1:1/";
        try {
            generar();
            esperar(() -> "ERROR AL GENERAR EL PDF".equals(toast()));
        } finally {
            MainActivity.url = url;
        }
        // Neither failed generation left a saved report copy.
        assertEquals(0, new File(DATOS, "files/ot" + ot).listFiles((d, n) -> n.startsWith("informe-")).length);
    }

    @Test
    public void unaSubidaRechazadaOfreceEnviarDeNuevo() throws Exception {
        String ot = crearInternamiento("BOMBA " + System.nanoTime());
        abrirInforme();
        buscar(ot);
        esperar(() -> root.findViewById(R.id.generarIT).getVisibility() == View.VISIBLE);
        // The photos come from the back-end; the upload is answered with a server error.
        String url = MainActivity.url;
        HttpServer s = servidorPropio(h -> {
            // GETs for photos are answered with the bytes pedir fetches for that path, with status
            // 200; any other request, the upload, gets 500 "FALLA".
            boolean foto = h.getRequestMethod().equals("GET");
            byte[] b = foto ? pedir(h.getRequestURI().getPath().substring(1), null) : "FALLA".getBytes(StandardCharsets.UTF_8);
            h.sendResponseHeaders(foto ? 200 : 500, b.length);
            h.getResponseBody().write(b);
            h.close();
        });
        try {
            generar();
            esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "HUBO UN ERROR DE RED".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            assertEquals("ERROR AL INSERTAR EL PDF", toast());
        } finally {
            MainActivity.url = url;
            s.stop(0);
        }
    }

    // ---------------------------------------------------------------- refusals

    @Test
    public void rechazosConSuAviso() throws Exception {
        abrirInforme();
        // A blank number opens no dialog.
        buscar(" ");
        assertNull(ShadowDialog.getLatestDialog());
        buscar("987654");
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown OT keeps generate hidden and the number field editable.
        assertEquals("LA OT NO FUE ENCONTRADA BUSQUE OTRA OT", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.generarIT).getVisibility());
        assertTrue(root.findViewById(R.id.numeroOT).isEnabled());

        for (int boton : new int[]{R.id.agregarProceso, R.id.agregarConclusion, R.id.agregarSugerencia}) {
            ShadowToast.reset();
            // Blank text is refused in all three add dialogs, and each dialog stays open.
            agregarLinea(boton, "   ");
            assertEquals("DIGITE EL TEXTO A AGREGAR", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        assertTrue(lineas(R.id.recyclerConclusion).isEmpty() && lineas(R.id.recyclerSugerencia).isEmpty());

        root.findViewById(R.id.agregarDiagnostico).performClick();
        Dialog diag = ShadowDialog.getLatestDialog();
        // The image editor refuses to open without a photo, and an entry cannot be added without
        // one.
        diag.findViewById(R.id.imagenDiagnostico).performClick();
        assertEquals("PRIMERO TOME UNA FOTO O ADJUNTELA", ShadowToast.getTextOfLatestToast());
        diag.findViewById(R.id.agregar).performClick();
        assertEquals("TOME LA FOTO RESPECTIVA", ShadowToast.getTextOfLatestToast());
        assertTrue(diag.isShowing());
        // Cancelling an entry after its photo was taken leaves no photo behind.
        tomarFoto(diag);
        assertTrue(archivo("APARTADO0.png").isFile());
        // Cancelling a new entry deletes the photo it had already taken.
        diag.findViewById(R.id.cancelar).performClick();
        assertFalse(archivo("APARTADO0.png").exists());
        assertTrue(diagnosticos().isEmpty());
    }
}
