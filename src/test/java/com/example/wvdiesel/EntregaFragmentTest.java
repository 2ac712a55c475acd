/*
 * Drives the delivery screen. A test registers an intake through api, opens the screen from the
 * menu and looks up the OT. It then works the client, vehicle and component dialogs and generates
 * the delivery with two signatures. The checks cover the merged PDF, what the back-end stored, the
 * mail and each refusal's toast. Several tests point MainActivity.url at a server of their own
 * that replays the real OT data and answers the intake PDF download in its own way. Each restores
 * the URL in a finally block. ShadowCameraFoto stands in for the camera, so photos can be taken in
 * the component dialog.
 */
package com.example.wvdiesel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The delivery screen (ui/entrega), driven from MainActivity against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraFoto.class)
public class EntregaFragmentTest extends PruebaApp {
    /**
     * The client RUC every intake here is registered with, and the RUC the client dialog shows.
     */
    static final String RUC = "20481234567";
    /**
     * The toast for a data button pressed before any OT has been found.
     */
    static final String SIN_OT = "BUSQUE UNA OT A LA CUAL DESEAS REALIZAR ENTREGA";
    /**
     * Set by abrir; the view lookups and buscar all go through it.
     */
    MainActivity activity;

    /** Stores an intake of client RUC whose PDF and fields carry marca; gives its OT number. */
    static String internamiento(String marca) throws Exception {
        // A one-paragraph PDF is built with iText, so that the downloaded intake can later be
        // recognised by its text.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document d = new Document();
        PdfWriter.getInstance(d, pdf);
        d.open();
        d.add(new Paragraph("INTERNAMIENTO " + marca));
        d.close();
        // The intake carries marca in its PDF and in several fields, so the delivery PDF's text
        // can be matched to this test.
        String r = api("internamiento", "cliente", RUC, "archivo", Base64.getEncoder().encodeToString(pdf.toByteArray()),
                "descripcion", "TURBO", "modelo", "MOD-" + marca, "inyector", "INY", "numero", "NUM", "regulador", "REG",
                "otros", "OTR-" + marca, "faltantes", "FAL-" + marca, "fallas", "FALLA-" + marca, "trajo", "TRAJO",
                "vendedor", "MARIA TORRES", "idUser", "1", "local", "SEDE TRUJILLO", "placa", "B2C-789",
                "tipoAtencion", "NORMAL", "fallaVehiculo", "", "observacionCliente", "", "otEdit", "0");
        // find takes the first "OT " followed by digits. For a reply "... OT 314", group 1 is
        // "314".
        Matcher m = Pattern.compile("OT (\\d+)").matcher(r);
        // When the reply has no number, it becomes the assertion message.
        assertTrue(r, m.find());
        return m.group(1);
    }

    /** The sizes ("WxH") of the images drawn on the pages from desde on. */
    static List<String> imagenes(PdfReader r, int desde) throws Exception {
        List<String> tamanos = new ArrayList<>();
        // Only image events matter. The width and height come from each image's dictionary, so a
        // 64 by 48 image gives "64x48".
        RenderListener l = new RenderListener() {
            public void renderImage(ImageRenderInfo i) {
                try {
                    tamanos.add(i.getImage().getDictionary().getAsNumber(PdfName.WIDTH) + "x"
                            + i.getImage().getDictionary().getAsNumber(PdfName.HEIGHT));
                } catch (Exception e) {
                    // renderImage cannot throw checked exceptions, so a failure is wrapped in an
                    // AssertionError.
                    throw new AssertionError(e);
                }
            }
            public void beginTextBlock() { }
            public void renderText(TextRenderInfo t) { }
            public void endTextBlock() { }
        };
        // Pages are 1-based, and both desde and the last page are included.
        for (int i = desde; i <= r.getNumberOfPages(); i++) {
            new PdfReaderContentParser(r).processContent(i, l);
        }
        return tamanos;
    }

    static void esperarToast(String inicio) {
        // toast() may be null before any toast, so it is checked first.
        esperar(() -> toast() != null && toast().startsWith(inicio));
    }

    /** Waits until the downloaded intake PDF is whole and carries marca. */
    static void esperarDescarga(String marca) {
        // While the download is still being written, PdfReader throws. That counts as not ready,
        // and the wait polls again.
        esperar(() -> {
            try {
                PdfReader r = new PdfReader(archivo("INTERNAMIENTO_OLD.pdf").getPath());
                // The text must hold this test's marca, so a PDF left by an earlier test is not
                // mistaken for this one.
                boolean listo = textoPdf(r, 1).contains("INTERNAMIENTO " + marca);
                r.close();
                return listo;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Points MainActivity.url at a server of the test's own, which answers buscarDataOT as the
     * back-end does for ot and every other path (the intake PDF's) with otro.
     */
    static HttpServer servidorPropio(String ot, HttpHandler otro) throws IOException {
        // The real back-end's answer is fetched once, before the server starts, and replayed byte
        // for byte. The length comes from the UTF-8 bytes, not the characters.
        byte[] datos = api("buscarDataOT", "ot", ot).getBytes(StandardCharsets.UTF_8);
        return servidorPropio(h -> {
            // Any path other than buscarDataOT, the PDF download among them, goes to the caller's
            // handler.
            if (!h.getRequestURI().getPath().equals("/buscarDataOT")) {
                otro.handle(h);
                return;
            }
            h.sendResponseHeaders(200, datos.length);
            h.getResponseBody().write(datos);
            h.close();
        });
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** Takes a photo from the component dialog with the camera dialog's shutter. */
    static void tomarFoto(Dialog componente) {
        // The shutter is the imageView2 view in the camera dialog that tomarFoto opens.
        clic(componente, R.id.tomarFoto);
        clic(dialogoCon(R.id.imageView2), R.id.imageView2);
    }

    /** Draws a stroke on the signature pad of dialog d. */
    static void firmar(Dialog d) {
        // The signature view is the first child of panelFirma. Down, move and up make one stroke
        // across it.
        View v = ((ViewGroup) d.findViewById(R.id.panelFirma)).getChildAt(0);
        // All three events share one timestamp, which is enough for a stroke to be drawn.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 90, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    /** Opens the delivery screen from the menu. */
    void abrir() {
        activity = iniciar();
        // Menu item 3 is the delivery screen. It counts as open once the branch spinner has been
        // filled.
        shadowOf(activity).clickMenuItem(3);
        esperar(() -> ((Spinner) activity.findViewById(R.id.localesHabilitados)).getCount() > 0);
    }

    /** Types ot and presses BUSCAR. */
    void buscar(String ot) {
        ((EditText) activity.findViewById(R.id.numeroOT)).setText(ot);
        // Gives no result. Callers wait for the toast that says whether the OT was found.
        activity.findViewById(R.id.busquedaOT).performClick();
    }

    /**
     * Presses the button and gives the latest dialog, which is the one the button opened.
     */
    Dialog abrirDialogo(int boton) {
        activity.findViewById(boton).performClick();
        esperar(() -> true);
        return dialogo();
    }

    /** Presses GENERAR ENTREGA and signs both signature dialogs with names that carry marca. */
    void generar(String marca) {
        // Generating asks for two signatures in turn: first the client's name and DNI, then the
        // receiver's name and support technician.
        Dialog firma = abrirDialogo(R.id.generar_entrega);
        escribir(firma, R.id.nombreCliente, "CLIENTE " + marca);
        escribir(firma, R.id.dniCliente, "12345678");
        firmar(firma);
        clic(firma, R.id.confirmarFirma);
        // Confirming the first signature opens the second, which then becomes the latest dialog.
        Dialog recibe = dialogo();
        escribir(recibe, R.id.nombreCliente, "RECIBE " + marca);
        escribir(recibe, R.id.dniCliente, "APOYO " + marca);
        firmar(recibe);
        clic(recibe, R.id.confirmarFirma);
    }

    @Test
    public void abrirLlenaLocalesYVendedores() throws Exception {
        String ot = internamiento("V" + System.nanoTime());
        abrir();
        assertEquals(List.of("SEDE TRUJILLO", "SEDE LIMA"), items(activity.findViewById(R.id.localesHabilitados)));
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        Spinner vendedores = abrirDialogo(R.id.datosCliente).findViewById(R.id.vendedorS);
        assertEquals(List.of("-- SELECCIONE --", "CARLOS RAMIREZ", "MARIA TORRES", "LUIS CASTILLO"), items(vendedores));
        assertEquals("MARIA TORRES", vendedores.getSelectedItem());
    }

    @Test
    public void buscarOTLlenaLosDatosYDescargaElInternamiento() throws Exception {
        String marca = "B" + System.nanoTime();
        String ot = internamiento(marca);
        abrir();
        View generar = activity.findViewById(R.id.generar_entrega);
        // The generate button stays INVISIBLE until an OT is found.
        assertEquals(View.INVISIBLE, generar.getVisibility());
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        assertEquals(View.VISIBLE, generar.getVisibility());
        // The download finishes after the OT is found, so it is waited for before the dialogs are
        // read.
        esperarDescarga(marca);
        Dialog cliente = abrirDialogo(R.id.datosCliente);
        assertEquals("TRANSPORTES ANDINOS S.A.C.", leer(cliente, R.id.cliente));
        assertEquals(RUC, leer(cliente, R.id.ruc));
        assertEquals("flota@transportes-andinos.example.com", leer(cliente, R.id.correo));
        Spinner contactos = cliente.findViewById(R.id.responsableS);
        // The contacts are checked with containsAll, since other tests may add contacts to the
        // same client.
        assertTrue(items(contactos).containsAll(List.of("NINGUNO", "ROSA GUTIERREZ", "PEDRO SALAZAR")));
        assertEquals("ROSA GUTIERREZ", contactos.getSelectedItem());
        cliente.dismiss();
        Dialog unidad = abrirDialogo(R.id.datosUnidad);
        assertEquals("B2C-789", leer(unidad, R.id.placa));
        assertEquals("HINO", leer(unidad, R.id.marca));
        unidad.dismiss();
        assertEquals("MOD-" + marca, leer(abrirDialogo(R.id.datosComponente), R.id.modelo));

        // An unknown OT hides and disables generate, and afterwards the data buttons refuse again
        // with SIN_OT.
        buscar("99999999");
        esperarToast("NO SE ENCONTRÓ OT CON EL NÚMERO 99999999");
        assertEquals(View.INVISIBLE, generar.getVisibility());
        assertFalse(generar.isEnabled());
        activity.findViewById(R.id.datosCliente).performClick();
        assertEquals(SIN_OT, toast());
    }

    @Test
    public void dialogosClienteYUnidadBuscanAgreganYConfirman() throws Exception {
        String ot = internamiento("D" + System.nanoTime());
        abrir();
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        Dialog cliente = abrirDialogo(R.id.datosCliente);
        // A RUC unknown to the workshop is looked up in the tax registry.
        escribir(cliente, R.id.ruc, "20600011122");
        // The name is cleared so that only the RUC is looked up, and the wait can see the name
        // being filled.
        escribir(cliente, R.id.cliente, "");
        clic(cliente, R.id.validar_datos);
        esperar(() -> leer(cliente, R.id.cliente).equals("MINERA LOS ANDES S.A.A."));
        assertEquals("JR. LAS PALMERAS 456, TRUJILLO", leer(cliente, R.id.direccion));
        // A contact is added to the client found.
        String nombre = "CONTACTO " + System.nanoTime();
        clic(cliente, R.id.agregar_asesor);
        Dialog asesor = dialogoCon(R.id.agregarAsesor);
        escribir(asesor, R.id.nombre, nombre);
        escribir(asesor, R.id.cargo, "JEFE");
        clic(asesor, R.id.agregarAsesor);
        esperarToast("ASESOR AGREGADOR CORRECTAMENTE");
        assertFalse(asesor.isShowing());
        // The new contact is checked in the back-end with buscarPCAPP for the same RUC.
        assertTrue(api("buscarPCAPP", "ruc", "20600011122").contains(nombre));
        // A client in the workshop's records fills the dialog.
        escribir(cliente, R.id.ruc, RUC);
        clic(cliente, R.id.validar_datos);
        esperar(() -> leer(cliente, R.id.cliente).equals("TRANSPORTES ANDINOS S.A.C."));
        escribir(cliente, R.id.telefono, "044-999999");
        clic(cliente, R.id.confirmarDatos);
        assertEquals("CLIENTE CONFIRMADO", toast());
        assertFalse(cliente.isShowing());
        // Reopening the dialog shows the phone typed before the confirmation.
        assertEquals("044-999999", leer(abrirDialogo(R.id.datosCliente), R.id.telefono));
        dialogo().dismiss();

        Dialog unidad = abrirDialogo(R.id.datosUnidad);
        escribir(unidad, R.id.placa, "T1A-234");
        clic(unidad, R.id.validar_datos);
        esperar(() -> leer(unidad, R.id.marca).equals("VOLVO"));
        assertEquals("D13A", leer(unidad, R.id.motor));
        clic(unidad, R.id.confirmarDatos);
        assertEquals("DATOS DE VEHICULO CONFIRMADO", toast());
        assertEquals("T1A-234", leer(abrirDialogo(R.id.datosUnidad), R.id.placa));
    }

    @Test
    public void fotosDelComponenteSeTomanMuestranYBorran() throws Exception {
        String ot = internamiento("C" + System.nanoTime());
        abrir();
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        Dialog comp = abrirDialogo(R.id.datosComponente);
        tomarFoto(comp);
        tomarFoto(comp);
        RecyclerView lista = comp.findViewById(R.id.listaImagenes);
        assertEquals(2, lista.getAdapter().getItemCount());
        File f0 = archivo("COMPONENTE0.png");
        File f1 = archivo("COMPONENTE1.png");
        assertTrue(f0.length() > 0);
        // The second photo's bytes are read now, so that after the delete they can be found under
        // the first name.
        byte[] segunda = Files.readAllBytes(f1.toPath());
        // The list's children exist only once it is laid out, and the first one is tapped to
        // delete.
        esperar(() -> lista.getChildCount() == 2);
        lista.getChildAt(0).performClick();
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        // The photo left takes the first name.
        assertArrayEquals(segunda, Files.readAllBytes(f0.toPath()));
        // After the rename, COMPONENTE1.png is gone.
        assertFalse(f1.exists());
    }

    @Test
    public void generarEntregaGuardaYEnviaElPdfUnido() throws Exception {
        String marca = "G" + System.nanoTime();
        String ot = internamiento(marca);
        abrir();
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        esperarDescarga(marca);
        Dialog cliente = abrirDialogo(R.id.datosCliente);
        escribir(cliente, R.id.observacion, "OBS-" + marca);
        clic(cliente, R.id.confirmarDatos);
        Dialog unidad = abrirDialogo(R.id.datosUnidad);
        escribir(unidad, R.id.falla, "FV-" + marca);
        clic(unidad, R.id.confirmarDatos);
        Dialog comp = abrirDialogo(R.id.datosComponente);
        tomarFoto(comp);
        // The component dialog is closed so that generate can be pressed on the screen.
        comp.dismiss();

        generar(marca);
        esperarToast("ENTREGA REGISTRADA CORRECTAMENTE PARA LA OT " + ot);

        // MERGE.pdf: the downloaded intake PDF, then the delivery PDF.
        File merge = archivo("MERGE.pdf");
        // MERGE.pdf has more than one page. Page 1 is the downloaded intake, holding only its
        // paragraph, and the delivery follows.
        PdfReader r = new PdfReader(merge.getPath());
        assertTrue(r.getNumberOfPages() > 1);
        assertEquals("INTERNAMIENTO " + marca, PdfTextExtractor.getTextFromPage(r, 1).trim());
        String t = textoPdf(r, 2);
        for (String s : new String[]{"ENTREGA DE COMPONENTE", "Nº " + ot, "OBSERVACIÓN : OBS-" + marca,
                "PLACA Nº : B2C-789", "FALLAS QUE PRESENTA : FV-" + marca, "MODELO : MOD-" + marca,
                "OTROS : OTR-" + marca, "FALTANTES : FAL-" + marca, "NOMBRE : CLIENTE " + marca, "DNI : 12345678",
                "NOMBRE : RECIBE " + marca, "TEC. APOYO : APOYO " + marca}) {
            assertTrue(s + " in\n" + t, t.contains(s));
        }
        // The photo taken appears on the delivery pages as a 64x48 image.
        assertTrue(imagenes(r, 2).contains("64x48"));
        r.close();

        // The back-end stored MERGE.pdf as the OT's delivery.
        JSONArray docs = new JSONArray(api("buscarExpediente", "ruc", ot, "tipoBusqueda", "1", "fechaI", "", "fechaF", ""));
        String archivo = null;
        for (int i = 0; i < docs.length(); i++) {
            // The last document whose name starts with "ENTREGA OT " and the number is kept. If
            // none matches, archivo stays null and the File lookup below fails.
            if (docs.getJSONObject(i).getString("nombre").startsWith("ENTREGA OT " + ot)) {
                archivo = docs.getJSONObject(i).getString("archivo");
            }
        }
        byte[] pdf = Files.readAllBytes(merge.toPath());
        // The stored file must equal MERGE.pdf byte for byte.
        assertArrayEquals(pdf, Files.readAllBytes(new File(DATOS, archivo).toPath()));

        // The mail dialog offers the client's address and sends MERGE.pdf.
        Dialog correo = dialogoCon(R.id.enviar);
        // The mail dialog is filled with the client's address from the OT, and "abc" is refused.
        assertEquals("flota@transportes-andinos.example.com", leer(correo, R.id.correo));
        escribir(correo, R.id.correo, "abc");
        clic(correo, R.id.enviar);
        assertEquals("DIGITE EL CORREO CORRECTAMENTE", toast());
        String destino = "entrega-" + marca.toLowerCase() + "@example.com";
        escribir(correo, R.id.correo, destino);
        clic(correo, R.id.enviar);
        esperarToast("CORREO ENVIADO");
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new FileInputStream(correoPara(destino)));
        assertEquals("INTERNAMIENTO Y ENTREGA DE COMPONENTE TRANSPORTES ANDINOS S.A.C.", mail.getSubject());
        javax.mail.BodyPart adjunto = ((Multipart) mail.getContent()).getBodyPart(1);
        assertEquals("INTERNAMIENTO Y ENTREGA DE COMPONENTE TRANSPORTES ANDINOS S.A.C..pdf", adjunto.getFileName());
        // The attachment must be MERGE.pdf byte for byte, so the mail carries both the intake and
        // the delivery.
        assertArrayEquals(pdf, adjunto.getInputStream().readAllBytes());
    }

    @Test
    public void negativasConSusAvisos() throws Exception {
        String ot = internamiento("N" + System.nanoTime());
        abrir();
        for (int boton : new int[]{R.id.datosCliente, R.id.datosUnidad, R.id.datosComponente}) {
            // The toast is reset before each press, so each one must raise SIN_OT again and not
            // just leave the earlier toast in place.
            ShadowToast.reset();
            activity.findViewById(boton).performClick();
            assertEquals(SIN_OT, toast());
        }
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        Dialog cliente = abrirDialogo(R.id.datosCliente);
        // The one-digit RUC with an empty name is refused before any lookup.
        escribir(cliente, R.id.ruc, "2");
        escribir(cliente, R.id.cliente, "");
        clic(cliente, R.id.validar_datos);
        assertEquals("DIGITE EL RUC O EL NOMBRE DEL CLIENTE CORRECTAMENTE", toast());
        clic(cliente, R.id.confirmarDatos);
        assertEquals("DATOS MINIMOS CLIENTE, DIRECCION, RUC", toast());
        escribir(cliente, R.id.ruc, "20999999999");
        clic(cliente, R.id.validar_datos);
        // A well-formed RUC that is not known anywhere gives a not-found toast.
        esperarToast("TAMPOCO SE ENCONTRÓ EN SUNAT");
        clic(cliente, R.id.agregar_asesor);
        Dialog asesor = dialogoCon(R.id.agregarAsesor);
        clic(asesor, R.id.agregarAsesor);
        assertEquals("DIGITE EL NOMBRE DEL ASESOR COMO MÍNIMO", toast());
        // The refusal leaves no progress dialog blocking the screen.
        assertFalse(dialogo() instanceof ProgressDialog && dialogo().isShowing());
        asesor.dismiss();
        cliente.dismiss();

        Dialog unidad = abrirDialogo(R.id.datosUnidad);
        // The short plate "AB" is refused before the lookup, and the well-formed unknown "ZZZ-000"
        // reaches it and is not found.
        escribir(unidad, R.id.placa, "AB");
        clic(unidad, R.id.validar_datos);
        assertEquals("DIGITE LA PLACA CORRECTAMENTE", toast());
        escribir(unidad, R.id.placa, "ZZZ-000");
        clic(unidad, R.id.validar_datos);
        esperarToast("NO SE ENCONTRÓ VEHICULO");
        unidad.dismiss();

        Dialog firma = abrirDialogo(R.id.generar_entrega);
        // The first signature dialog refuses an empty name. A name alone is enough to close it.
        clic(firma, R.id.confirmarFirma);
        assertEquals("LLENE EL NOMBRE Y EL DNI DEL CLIENTE", toast());
        escribir(firma, R.id.nombreCliente, "CLIENTE");
        clic(firma, R.id.confirmarFirma);
        assertFalse(firma.isShowing());
        Dialog recibe = dialogo();
        escribir(recibe, R.id.nombreCliente, "RECIBE");
        // The second dialog needs the support technician too, and stays open when it is empty.
        clic(recibe, R.id.confirmarFirma);
        assertEquals("DIGITE EL NOMBRE Y EL APOYO", toast());
        assertTrue(recibe.isShowing());
    }

    @Test
    public void laDescargaDelInternamientoNoDetieneLaPantalla() throws Exception {
        String ot = internamiento("H" + System.nanoTime());
        abrir();
        String url = MainActivity.url;
        // The server holds the PDF until the test counts down visto. The test can only do that
        // after the found-OT toast, which needs the main thread.
        CountDownLatch visto = new CountDownLatch(1);
        AtomicBoolean libre = new AtomicBoolean();
        HttpServer s = servidorPropio(ot, h -> {
            try {
                // await gives false if three seconds pass first, as happens when the main thread
                // waits on the download.
                libre.set(visto.await(3, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Three bytes, so a file length of 3 shows the download has been written.
            h.sendResponseHeaders(200, 3);
            h.getResponseBody().write("PDF".getBytes(StandardCharsets.UTF_8));
            h.close();
        });
        try {
            buscar(ot);
            esperarToast("OT ENCONTRADA EXITOSAMENTE");
            visto.countDown();
            esperar(() -> archivo("INTERNAMIENTO_OLD.pdf").length() == 3);
            // libre is true only when visto was counted down before the timeout.
            assertTrue("the main thread waited for the download", libre.get());
        } finally {
            s.stop(0);
            MainActivity.url = url;
        }
    }

    @Test
    public void descargaFallidaAvisaSinRepetirse() throws Exception {
        String ot = internamiento("F" + System.nanoTime());
        abrir();
        String url = MainActivity.url;
        AtomicInteger pedidos = new AtomicInteger();
        HttpServer s = servidorPropio(ot, h -> {
            pedidos.incrementAndGet();
            // The -1 length means the 404 carries no body.
            h.sendResponseHeaders(404, -1);
            h.close();
        });
        try {
            buscar(ot);
            esperarToast("ERROR AL DESCARGAR EL PDF");
            // A count of exactly 1 shows the failed download was not retried.
            assertEquals(1, pedidos.get());
        } finally {
            s.stop(0);
            MainActivity.url = url;
        }
    }

    @Test
    public void sinPdfDelInternamientoSanoAvisaYNoSigue() throws Exception {
        String marca = "S" + System.nanoTime();
        String ot = internamiento(marca);
        abrir();
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        esperarDescarga(marca);
        // The intake PDF is missing, then damaged: no upload, no mail dialog, a word to the user.
        assertTrue(archivo("INTERNAMIENTO_OLD.pdf").delete());
        generar(marca);
        esperarToast("ERROR AL GENERAR EL PDF");
        Files.write(archivo("INTERNAMIENTO_OLD.pdf").toPath(), "NO ES UN PDF".getBytes(StandardCharsets.UTF_8));
        // The toast is reset so the second wait must see a new error toast.
        ShadowToast.reset();
        generar(marca);
        esperarToast("ERROR AL GENERAR EL PDF");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && d.findViewById(R.id.enviar) != null);
        }
        // The back-end has no delivery document for the OT.
        assertFalse(api("buscarExpediente", "ruc", ot, "tipoBusqueda", "1", "fechaI", "", "fechaF", "").contains("ENTREGA OT"));
    }

    @Test
    public void subidaRechazadaAvisaYOfreceReenviar() throws Exception {
        String marca = "R" + System.nanoTime();
        String ot = internamiento(marca);
        abrir();
        buscar(ot);
        esperarToast("OT ENCONTRADA EXITOSAMENTE");
        esperarDescarga(marca);
        // The back-end refuses the delivery of an OT number that it does not know.
        ((EditText) activity.findViewById(R.id.numeroOT)).setText("99999999");
        generar(marca);
        esperarToast("ERROR AL INSERTAR EL PDF");
        // The latest dialog is the question raised after the refusal, and its positive button
        // reads ENVIAR.
        assertEquals("ENVIAR", ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
