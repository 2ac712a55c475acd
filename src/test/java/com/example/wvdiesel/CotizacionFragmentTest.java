/*
 * Drives the quotation screen through the menu and checks it against the back-end through api and
 * against the mail files read by correoPara. Each test first registers its own intake under a tag
 * built from System.nanoTime, so rows left by other tests never match its lookups. The helpers at
 * the top follow the screen's order. abrir opens the screen, panel taps an intake to open its
 * quotation dialog, and generar confirms the header and generates. Some tests point
 * MainActivity.url at a server of their own and restore it in a finally block, so that later tests
 * reach the normal back-end again.
 */
package com.example.wvdiesel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.wvdiesel.ui.cotizacion.CotizacionFragment;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The quotation screen (menu entry 2) against the back-end and mail stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CotizacionFragmentTest extends PruebaApp {

    /**
     * The client name that the back-end gives for the RUC that internamiento sends; the panel and
     * the mail subject are expected to carry it.
     */
    static final String CLIENTE = "TRANSPORTES ANDINOS S.A.C.";
    /**
     * Set by abrir; root and lista are found through it, so each test calls abrir before using any
     * of the three.
     */
    MainActivity activity;
    View root;
    ListView lista;

    // ---------------------------------------------------------------- helpers

    /** Registers an intake of the branch with the description; gives its number (OT). */
    static int internamiento(String local, String descripcion) throws Exception {
        // Every field the intake call needs is passed as a name/value pair. Only local and
        // descripcion vary, so each test can place its intake in a branch and find it again by its
        // description.
        String r = api("internamiento", "cliente", "20481234567", "archivo", "JVBERi0xLjQK",
                "descripcion", descripcion, "local", local, "fallas", "NO ARRANCA", "faltantes", "TAPA");
        // The greedy ".*OT " drops everything up to and including the last "OT ". A reply ending
        // in "OT 58" leaves "58", which trim and parseInt turn into 58. A reply without "OT "
        // stays whole and parseInt throws.
        return Integer.parseInt(r.replaceAll(".*OT ", "").trim());
    }

    /**
     * Gives the list's rows as strings, in adapter order.
     */
    static List<String> filas(ListView l) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yet gives an empty list
        // instead of throwing.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            out.add(String.valueOf(l.getAdapter().getItem(i)));
        }
        return out;
    }

    /**
     * Gives the index of the first row containing texto, or -1 when no row does. The match is on a
     * substring, so a tag that is the start of another tag would match both.
     */
    static int fila(ListView l, String texto) {
        List<String> f = filas(l);
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i).contains(texto)) {
                return i;
            }
        }
        return -1;
    }

    /** The showing dialog holding a view with this id. */
    static AlertDialog dialogo(int id) {
        // Only dialogs still showing count, so a dismissed panel never hides a newer one with the
        // same view. The cast assumes that every dialog holding the id is an AlertDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The lines the quotation's detail list shows, laid out so that they can be tapped. */
    static List<View> lineas(AlertDialog panel) {
        // A RecyclerView creates no child views until it is measured and laid out, so without the
        // two calls below getChildCount would stay 0.
        RecyclerView rv = panel.findViewById(R.id.lista_detalle);
        // The width is fixed at 800 and the height left UNSPECIFIED, so the list grows to fit and
        // every line gets a child view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 800, rv.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    static String texto(View linea) {
        return ((TextView) linea.findViewById(R.id.texto)).getText().toString();
    }

    /** Which header rows of the panel are shown. */
    static String filasVisibles(AlertDialog panel) {
        // ids and nombres are parallel arrays, and a row must sit at the same index in both. The
        // order here is the order of the names in the result.
        int[] ids = {R.id.lmodelo, R.id.lmotor, R.id.lbomba, R.id.lmarca, R.id.laplicacion, R.id.lmaquina,
                R.id.lbin, R.id.linyector, R.id.lregulador, R.id.lanio, R.id.lnumero};
        String[] nombres = {"modelo", "motor", "bomba", "marca", "aplicacion", "maquina", "bin", "inyector",
                "regulador", "anio", "numero"};
        // The names of the visible rows are joined with single spaces and no leading space. When
        // only modelo, marca and numero are shown, the result is "modelo marca numero".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Only VISIBLE counts, so rows that are INVISIBLE or GONE are both left out.
            if (panel.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                b.append(b.length() == 0 ? "" : " ").append(nombres[i]);
            }
        }
        return b.toString();
    }

    /** Starts the app and opens the quotation screen from the menu, waiting for its first list. */
    void abrir() {
        // Menu item 2 is the quotation screen. The fragment swap in contenedor is waited for,
        // because the menu click does not replace it at once.
        activity = iniciar();
        shadowOf(activity).clickMenuItem(2);
        esperar(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof CotizacionFragment);
        root = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor).getView();
        // The list only gets its adapter once the first load of intakes answers, and every helper
        // that reads rows needs it.
        lista = root.findViewById(R.id.internamientos);
        esperar(() -> lista.getAdapter() != null);
    }

    /** Taps the listed intake with this description and waits for the quotation panel. */
    AlertDialog panel(String descripcion) {
        // The row is looked up again after the wait, because its index may change while the list
        // reloads.
        esperar(() -> fila(lista, descripcion) >= 0);
        shadowOf(lista).performItemClick(fila(lista, descripcion));
        // The panel is recognised by its tipoComponente spinner, since no other dialog holds it.
        esperar(() -> dialogo(R.id.tipoComponente) != null);
        return dialogo(R.id.tipoComponente);
    }

    /** Confirms the panel's header as it stands and answers GENERAR to the question. */
    static void generar(AlertDialog panel) {
        // The confirmation comes first because generarCotizacion is shown only after the header is
        // confirmed.
        clic(panel, R.id.confirmarDatos);
        // Generating asks a question first, and the latest dialog is that question, so its
        // positive button is pressed.
        clic(panel, R.id.generarCotizacion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * A back-end of the test's own on 127.0.0.1, which MainActivity.url is pointed at: it counts
     * each call by its path in llamadas and answers it with codigo once abierto opens.
     */
    static HttpServer otroServidor(int codigo, CountDownLatch abierto, Map<String, Integer> llamadas) throws IOException {
        // servidorPropio leaves MainActivity.url pointing at this server, which is why the callers
        // save and restore it.
        return servidorPropio(x -> {
            // merge adds 1 per path, and the ConcurrentHashMap from the callers takes calls that
            // arrive on several threads.
            llamadas.merge(x.getRequestURI().getPath(), 1, Integer::sum);
            // The request body is read in full before the answer is held back, so the client's
            // upload finishes and only the response waits.
            x.getRequestBody().readAllBytes();
            try {
                // A latch already at 0 answers at once. One at 1 holds every request until the
                // test counts it down.
                abierto.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The length 2 matches the two bytes of "OK" that follow.
            x.sendResponseHeaders(codigo, 2);
            x.getResponseBody().write("OK".getBytes());
            x.close();
        });
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void cadaLocalListaSusInternamientosSinCotizacion() throws Exception {
        // A tag unique to this run, so the rows can be told apart from intakes left by earlier
        // runs.
        String t = "LOC" + System.nanoTime();
        internamiento("SEDE TRUJILLO", t + "A");
        internamiento("SEDE LIMA", t + "B");
        abrir();
        Spinner locales = root.findViewById(R.id.localesHabilitados);
        // The branch spinner lists exactly the two branches, in this order. The first branch is
        // selected at the start, so only intake A is listed.
        assertEquals(2, locales.getCount());
        assertEquals("SEDE TRUJILLO", locales.getItemAtPosition(0));
        assertEquals("SEDE LIMA", locales.getItemAtPosition(1));
        esperar(() -> fila(lista, t + "A") >= 0);
        assertEquals(-1, fila(lista, t + "B"));

        // Choosing the second branch reloads the list with that branch's intakes only.
        locales.setSelection(1);
        esperar(() -> fila(lista, t + "B") >= 0);
        assertEquals(-1, fila(lista, t + "A"));

        // An intake registered after the list was shown appears only once refrescar reloads the
        // list.
        int ot = internamiento("SEDE LIMA", t + "C");
        clic(root, R.id.refrescar);
        esperar(() -> fila(lista, t + "C") >= 0);
        // Each row starts with a line break, then "Nº " with the OT number, then another line
        // break.
        assertTrue(filas(lista).get(fila(lista, t + "C")).startsWith("\nNº " + ot + "\n"));
    }

    /**
     * Searching by the OT number leaves only that intake in the list, even though another intake
     * of the same branch exists.
     */
    @Test
    public void buscarListaSoloEseNumero() throws Exception {
        String t = "BUS" + System.nanoTime();
        int ot = internamiento("SEDE TRUJILLO", t + "A");
        internamiento("SEDE TRUJILLO", t + "B");
        abrir();
        esperar(() -> fila(lista, t + "B") >= 0);
        escribir(root, R.id.correlativo, String.valueOf(ot));
        clic(root, R.id.buscar);
        // Waiting for a size of 1 also waits for the reload to replace the earlier rows.
        esperar(() -> filas(lista).size() == 1);
        assertTrue(filas(lista).get(0).contains(t + "A"));
    }

    /**
     * Opening an intake's panel fills the client and offers each article as a component type. Each
     * type shows only the header rows it needs.
     */
    @Test
    public void elPanelOfreceLosArticulosYLasFilasDeCadaTipo() throws Exception {
        String t = "PAN" + System.nanoTime();
        internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        assertEquals(CLIENTE, ((EditText) panel.findViewById(R.id.cliente)).getText().toString());
        Spinner tipo = panel.findViewById(R.id.tipoComponente);
        JSONArray articulos = new JSONArray(api("listaArticulos"));
        // The spinner has as many entries as listaArticulos returns, in the same order, compared
        // entry by entry below.
        assertEquals(articulos.length(), tipo.getCount());
        for (int i = 0; i < articulos.length(); i++) {
            assertEquals(articulos.getJSONObject(i).getString("descripcion"), tipo.getItemAtPosition(i));
        }
        // Position -> the header rows that type needs (3 to 6 share one set).
        int[] posiciones = {0, 1, 2, 4, 7};
        // Each entry matches the position at the same index in posiciones. Positions 3, 5 and 6
        // are not checked, because they show the same rows as 4.
        String[] esperadas = {
                "modelo motor bomba marca aplicacion bin regulador",
                "modelo motor bomba marca bin inyector regulador",
                "modelo motor bomba marca maquina bin inyector anio",
                "modelo marca numero",
                "modelo motor bomba marca aplicacion maquina bin inyector regulador anio numero"};
        for (int i = 0; i < posiciones.length; i++) {
            tipo.setSelection(posiciones[i]);
            // The selection listener runs on the main looper, so the looper is idled before the
            // rows are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("posicion " + posiciones[i], esperadas[i], filasVisibles(panel));
        }
        // A free-text component locks the spinner and shows every row.
        tipo.setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Typing the component by hand overrides the chosen type. The rows match the set for
        // position 7, and the spinner is disabled.
        escribir(panel, R.id.componenteE, "BOMBA DE ALTA PRESION");
        assertEquals(esperadas[4], filasVisibles(panel));
        assertFalse(tipo.isEnabled());
    }

    /**
     * Covers the detail lines: material search, adding, editing, deleting, and a draft that stays
     * after the panel is closed and reopened.
     */
    @Test
    public void lasLineasSeEligenSeEditanYSeBorran() throws Exception {
        String t = "LIN" + System.nanoTime();
        internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        ((Spinner) panel.findViewById(R.id.tipoComponente)).setSelection(3);
        clic(panel, R.id.agregarDetalle);
        AlertDialog buscar = dialogo(R.id.lista_materiales);
        ListView materiales = buscar.findViewById(R.id.lista_materiales);
        // With type 3 chosen, the material dialog lists only that type's two materials. Each row
        // sits between line breaks.
        assertEquals(List.of("\nKIT DE REPARACION TURBO\n", "\nCARTUCHO CHRA\n"), filas(materiales));
        // The filter matches case-insensitively: "chra" keeps "CARTUCHO CHRA".
        escribir(buscar, R.id.pieza, "chra");
        assertEquals(List.of("\nCARTUCHO CHRA\n"), filas(materiales));

        clic(buscar, R.id.todosMateriales);
        esperar(() -> fila(materiales, "FILTRO DE PETROLEO") >= 0);
        assertEquals(new JSONArray(api("listarInventarioApp")).length(), filas(materiales).size());
        escribir(buscar, R.id.pieza, "SELLO");
        assertEquals(List.of("\nSELLO DE ACEITE\n"), filas(materiales));
        // The SELLO filter leaves one row, so the tap on index 0 picks it. The quantity dialog
        // starts at 1.
        shadowOf(materiales).performItemClick(0);
        AlertDialog agregar = dialogo(R.id.cantidad);
        assertEquals("1", ((EditText) agregar.findViewById(R.id.cantidad)).getText().toString());
        escribir(agregar, R.id.cantidad, "3");
        escribir(agregar, R.id.codigos, "SA-45");
        clic(agregar, R.id.agregar);
        assertEquals("MATERIAL AGREGADO", ShadowToast.getTextOfLatestToast());
        // Only the search dialog is closed here, so the panel stays open to show the new line.
        buscar.dismiss();

        List<View> l = lineas(panel);
        assertEquals(1, l.size());
        // The line shows the material, the quantity and the unit price.
        assertEquals("SELLO DE ACEITE\nCANTIDAD : 3    PRECIO : 12.0", texto(l.get(0)));
        // Tapping a line opens the same quantity dialog, filled with its codes. Pressing agregar
        // there updates the line rather than adding a second one.
        l.get(0).performClick();
        AlertDialog editar = dialogo(R.id.cantidad);
        assertEquals("SA-45", ((EditText) editar.findViewById(R.id.codigos)).getText().toString());
        escribir(editar, R.id.cantidad, "5");
        clic(editar, R.id.agregar);
        assertEquals("SELLO DE ACEITE\nCANTIDAD : 5    PRECIO : 12.0", texto(lineas(panel).get(0)));
        // The draft outlives closing the panel.
        panel.dismiss();
        // Reopening the same intake shows the line edited before.
        panel = panel(t);
        assertEquals("SELLO DE ACEITE\nCANTIDAD : 5    PRECIO : 12.0", texto(lineas(panel).get(0)));
        lineas(panel).get(0).performClick();
        // eliminar in the line's dialog removes it, which leaves the list empty.
        clic(dialogo(R.id.cantidad), R.id.eliminar);
        assertEquals(0, lineas(panel).size());
    }

    /**
     * The full path: header and one line, then the PDF on external storage, the local database
     * rows, the intake leaving the list, and the mail with the PDF attached.
     */
    @Test
    public void generarGuardaElPdfLaCotizacionYLoEnviaPorCorreo() throws Exception {
        String t = "GEN" + System.nanoTime();
        int ot = internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        // Before the header is confirmed, the generate button is not shown.
        assertFalse(panel.findViewById(R.id.generarCotizacion).isShown());
        // BOMBA LINEAL and one of its materials.
        ((Spinner) panel.findViewById(R.id.tipoComponente)).setSelection(0);
        clic(panel, R.id.agregarDetalle);
        AlertDialog buscar = dialogo(R.id.lista_materiales);
        ListView materiales = buscar.findViewById(R.id.lista_materiales);
        shadowOf(materiales).performItemClick(fila(materiales, "ELEMENTO BOMBA LINEAL"));
        AlertDialog agregar = dialogo(R.id.cantidad);
        escribir(agregar, R.id.cantidad, "2");
        escribir(agregar, R.id.codigos, "EL-" + t);
        clic(agregar, R.id.agregar);
        buscar.dismiss();
        escribir(panel, R.id.atencion, "ING " + t);
        escribir(panel, R.id.modelo, "FH 440");
        escribir(panel, R.id.motor, "D13A");
        escribir(panel, R.id.bomba, "PE6P");
        escribir(panel, R.id.marca, "BOSCH");
        escribir(panel, R.id.aplicacion, "CARGA");
        escribir(panel, R.id.bin, "BI-9");
        escribir(panel, R.id.regulador, "RQV");
        escribir(panel, R.id.observacion, "URGENTE");
        clic(panel, R.id.confirmarDatos);
        assertEquals("CABECERA DE LA COTIZACIÓN CONFIRMADA", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.generarCotizacion).getVisibility());

        // The old file is deleted first, so the text read below must come from this generation.
        File pdf = new File(Environment.getExternalStorageDirectory(), "internamientoComponente/Cotizacion.pdf");
        pdf.delete();
        clic(panel, R.id.generarCotizacion);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> dialogo(R.id.correo) != null);
        // The mail dialog opens and the success toast names the OT. The panel is closed by then.
        esperar(() -> ("COTIZACION REGISTRADA CORRECTAMENTE PARA LA OT " + ot).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(panel.isShowing());

        // Only page 1 is read. Each expected line must appear in its text, and a failure prints
        // the whole page.
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        for (String s : new String[]{"BOMBA LINEAL", "ATENCION : ING " + t, "MODELO DE UNIDAD : FH 440",
                "OT : " + ot, "MOTOR : D13A", "APLICACIÓN : CARGA", "MODELO BOMBA : PE6P", "B/I Nº : BI-9",
                "MARCA : BOSCH", "REGULADOR : RQV", "1 2 12 EL-" + t + " ELEMENTO BOMBA LINEAL", "URGENTE"}) {
            assertTrue(s + " in\n" + texto, texto.contains(s));
        }

        // The database is opened read-only. The join goes from the intake's OT number through the
        // quotation to its detail row.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(DATOS, "wvdiesel.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT q.atencion, q.codPadre, q.cliente, q.ruta, d.idMaterial, d.cantidad, "
                     + "d.codigo, d.precio FROM cotizaciones q JOIN internamientos i ON i.id=q.idInternamiento "
                     + "JOIN cotizacion_detalle d ON d.idCotizacion=q.id WHERE i.correlativo=?",
                     new String[]{String.valueOf(ot)})) {
            assertTrue(c.moveToFirst());
            assertEquals("ING " + t, c.getString(0));
            // codPadre is the id of the first listed article, because position 0 was chosen.
            assertEquals(new JSONArray(api("listaArticulos")).getJSONObject(0).getInt("id"), c.getInt(1));
            assertEquals(CLIENTE, c.getString(2));
            // ruta is a path relative to DATOS, and the file there must not be empty.
            assertTrue(new File(DATOS, c.getString(3)).length() > 0);
            assertEquals(102, c.getInt(4));
            assertEquals(2, c.getInt(5));
            assertEquals("EL-" + t, c.getString(6));
            assertEquals(145.5, c.getDouble(7), 0.001);
            // A count of 1 means the quotation has exactly the one detail line that was added.
            assertEquals(1, c.getCount());
        }
        // Once quoted, the intake drops out of the list.
        esperar(() -> fila(lista, t) < 0);

        AlertDialog correo = dialogo(R.id.correo);
        // "a@b" is refused before anything is sent.
        escribir(correo, R.id.correo, "a@b");
        clic(correo, R.id.enviar);
        assertEquals("DIGITE EL CORREO CORRECTAMENTE", ShadowToast.getTextOfLatestToast());
        String destino = t.toLowerCase() + "@example.com";
        escribir(correo, R.id.correo, destino);
        clic(correo, R.id.enviar);
        esperar(() -> "CORREO ENVIADO".equals(ShadowToast.getTextOfLatestToast()));
        // correoPara finds the stored mail for the address, which the test then parses as a MIME
        // message.
        File mail = correoPara(destino);
        assertNotNull(mail);
        try (InputStream in = new FileInputStream(mail)) {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), in);
            assertEquals("COTIZACION TECNICO " + CLIENTE + " N° " + ot, m.getSubject());
            // Part 1 is the attachment. It must carry the OT number in its file name and its PDF
            // text.
            Part adjunto = ((Multipart) m.getContent()).getBodyPart(1);
            assertEquals("COTIZACION TECNICO " + CLIENTE + " N° " + ot + ".pdf", adjunto.getFileName());
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            adjunto.getInputStream().transferTo(b);
            assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(b.toByteArray()), 1).contains("OT : " + ot));
        }
    }

    // ---------------------------------------------------------------- refusals

    @Test
    public void rechazaBuscarSinNumeroYAbrirUnInternamientoYaCotizado() throws Exception {
        // Two refusals: a blank search, and an intake that was quoted after the list showed it.
        String t = "REC" + System.nanoTime();
        int ot = internamiento("SEDE TRUJILLO", t);
        abrir();
        esperar(() -> fila(lista, t) >= 0);
        int antes = filas(lista).size();
        // Two spaces count as empty, so only spaces are refused like a blank field.
        escribir(root, R.id.correlativo, "  ");
        clic(root, R.id.buscar);
        assertEquals("DIGITE EL Nº DE INTERNAMIENTO A BUSCAR", ShadowToast.getTextOfLatestToast());
        // The pause gives any reload time to happen before the row count is compared.
        pausa(300);
        assertEquals(antes, filas(lista).size());

        // Quoted elsewhere after the list was shown: the back-end no longer offers it.
        int id = new JSONArray(api("listarInternamientosSCB", "local", "SEDE TRUJILLO",
                "idInternamiento", String.valueOf(ot))).getJSONObject(0).getInt("id");
        // The intake is quoted straight through the back-end, so the row tapped next is out of
        // date.
        api("cotiTecnico", "idInternamiento", String.valueOf(id), "archivo", "JVBERi0xLjQK", "local", "SEDE TRUJILLO");
        shadowOf(lista).performItemClick(fila(lista, t));
        esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("ERROR INTERNAMIENTO HABILITADO"));
        // No panel opens for an intake that has already been quoted.
        assertNull(dialogo(R.id.tipoComponente));
    }

    /**
     * An empty quantity is refused both when adding and when updating. In both cases the lines
     * stay as they were.
     */
    @Test
    public void unaCantidadVaciaSeRechazaAlAgregarYAlActualizar() throws Exception {
        String t = "CAN" + System.nanoTime();
        internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        clic(panel, R.id.agregarDetalle);
        AlertDialog buscar = dialogo(R.id.lista_materiales);
        shadowOf((ListView) buscar.findViewById(R.id.lista_materiales)).performItemClick(0);
        AlertDialog agregar = dialogo(R.id.cantidad);
        // The quantity field is cleared because it starts at 1.
        escribir(agregar, R.id.cantidad, "");
        clic(agregar, R.id.agregar);
        assertEquals("DIGITE LA CANTIDAD CORRECTAMENTE", toast());
        assertEquals(0, lineas(panel).size());
        escribir(agregar, R.id.cantidad, "2");
        clic(agregar, R.id.agregar);
        buscar.dismiss();
        lineas(panel).get(0).performClick();
        AlertDialog editar = dialogo(R.id.cantidad);
        escribir(editar, R.id.cantidad, "");
        clic(editar, R.id.agregar);
        assertEquals("DIGITE LA CANTIDAD CORRECTAMENTE", toast());
        // The trailing space keeps "CANTIDAD : 2" from matching a larger number such as 20.
        assertTrue(texto(lineas(panel).get(0)).contains("CANTIDAD : 2 "));
    }

    @Test
    public void siElInventarioFallaSeSigueEligiendoEntreLosMaterialesDelComponente() throws Exception {
        // When loading the whole inventory fails, the list keeps the component's materials and can
        // still be picked from.
        String t = "INV" + System.nanoTime();
        internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        clic(panel, R.id.agregarDetalle);
        AlertDialog buscar = dialogo(R.id.lista_materiales);
        ListView materiales = buscar.findViewById(R.id.lista_materiales);
        List<String> antes = filas(materiales);
        String real = MainActivity.url;
        HttpServer s = otroServidor(500, new CountDownLatch(0), new ConcurrentHashMap<>());
        // First nothing answers; then the server answers with an error, whose Volley error has no message.
        String[] urls = {"http://127.0.0.1:1/", MainActivity.url};
        try {
            for (String u : urls) {
                MainActivity.url = u;
                clic(buscar, R.id.todosMateriales);
                // The latest dialog after the click is the wait dialog. Once it closes, the
                // request has ended.
                Dialog espera = ShadowDialog.getLatestDialog();
                esperar(() -> !espera.isShowing());
                assertEquals(antes, filas(materiales));
            }
        } finally {
            MainActivity.url = real;
            s.stop(0);
        }
        shadowOf(materiales).performItemClick(0);
        // Picking the first row still opens the quantity dialog for that material.
        assertEquals("MATERIAL : " + antes.get(0).trim(), leer(dialogo(R.id.cantidad), R.id.material));
    }

    @Test
    public void sinServidorLosArticulosNoSePidenUnaYOtraVezSinPausa() throws Exception {
        // Switching branch while the back-end answers only 500 must not set off a burst of article
        // requests.
        abrir();
        Map<String, Integer> llamadas = new ConcurrentHashMap<>();
        String real = MainActivity.url;
        HttpServer s = otroServidor(500, new CountDownLatch(0), llamadas);
        try {
            ((Spinner) root.findViewById(R.id.localesHabilitados)).setSelection(1);
            // The pause gives time for repeated requests to pile up if failures were re-sent at
            // once.
            pausa(1500);
        } finally {
            MainActivity.url = real;
            s.stop(0);
        }
        // The articles are asked for as often as the branch's intakes: a failure is not re-sent at once.
        assertNotNull(llamadas.get("/listaArticulos"));
        // Equal counts mean one article request for each intake request.
        assertEquals(llamadas.get("/listarInternamientosSC"), llamadas.get("/listaArticulos"));
    }

    @Test
    public void elPdfYElCorreoNombranElComponenteEscritoYEstaCotizacionAunSinSubir() throws Exception {
        // A typed component names the PDF's first line. Mailing works while the upload is still
        // unanswered.
        String t = "ESC" + System.nanoTime();
        int ot = internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        escribir(panel, R.id.componenteE, "TURBO " + t);
        String destino = t.toLowerCase() + "@example.com";
        String real = MainActivity.url;
        // This latch holds the upload's answer until the finally block counts it down.
        CountDownLatch subida = new CountDownLatch(1);
        HttpServer s = otroServidor(200, subida, new ConcurrentHashMap<>());
        try {
            generar(panel);
            esperar(() -> dialogo(R.id.correo) != null);
            // The URL is restored before mailing, so only the upload reached the holding server.
            MainActivity.url = real;
            // Sent while the upload still waits for its answer.
            escribir(dialogo(R.id.correo), R.id.correo, destino);
            clic(dialogo(R.id.correo), R.id.enviar);
            esperar(() -> "CORREO ENVIADO".equals(toast()));
        } finally {
            MainActivity.url = real;
            subida.countDown();
            // stop(2) waits up to two seconds for the released upload to finish.
            s.stop(2);
        }
        // The panel closes only after the upload has answered.
        esperar(() -> !panel.isShowing());
        try (InputStream in = new FileInputStream(correoPara(destino))) {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), in);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ((Multipart) m.getContent()).getBodyPart(1).getInputStream().transferTo(b);
            String titulo = PdfTextExtractor.getTextFromPage(new PdfReader(b.toByteArray()), 1).split("\n")[0];
            // Both values are compared in one string, so a failure shows the PDF title and the
            // subject side by side.
            assertEquals("TURBO " + t + " | COTIZACION TECNICO " + CLIENTE + " N° " + ot, titulo + " | " + m.getSubject());
        }
    }

    @Test
    public void sinCarpetaDeSalidaAvisaQueNoSeGeneroElPdf() throws Exception {
        // When the output folder is missing, the PDF is not written, the panel stays open and no
        // mail dialog appears.
        String t = "CAR" + System.nanoTime();
        internamiento("SEDE TRUJILLO", t);
        abrir();
        AlertDialog panel = panel(t);
        // The folder holding Cotizacion.pdf is renamed away, so writing the PDF fails.
        File carpeta = archivo("Cotizacion.pdf").getParentFile();
        File fuera = new File(carpeta.getPath() + ".fuera");
        assertTrue(carpeta.renameTo(fuera));
        try {
            generar(panel);
            esperar(() -> "ERROR AL GENERAR EL PDF".equals(toast()));
        } finally {
            // The folder is renamed back even if the wait fails, so later tests can still write
            // there.
            fuera.renameTo(carpeta);
        }
        assertTrue(panel.isShowing());
        assertNull(dialogo(R.id.correo));
    }
}
