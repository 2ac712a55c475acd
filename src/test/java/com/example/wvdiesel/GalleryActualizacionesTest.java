/*
 * Tests the file search screen, the user guide screen and the new-version dialog through a running
 * MainActivity under Robolectric, against the back end behind MainActivity.url and its SQLite
 * database. Helpers store an intake through the API and edit the database directly. They also open
 * a screen from the menu, run a search and pick calendar dates by tapping them. Each test builds
 * unique RUC, plate and code values from the clock, so rows left by other runs never match its
 * searches. Version rows inserted into the database are deleted in finally blocks.
 */
package com.example.wvdiesel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.wvdiesel.ui.gallery.GalleryFragment;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** File search (ARCHIVOS), user guide (ACTUALIZACIONES) and the version check of the screens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActualizacionesTest extends PruebaApp {
    /**
     * Store link put in the versiones row; the download button's intent must carry exactly this
     * string.
     */
    static final String TIENDA = "market://details?id=com.wvdieselapp.wvdiesel";
    /**
     * Smallest readable PDF; it is uploaded base64-encoded with the intake and later downloaded
     * and compared byte for byte.
     */
    static final byte[] PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[]"
            + "/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

    /** Stores an intake through the back-end's API; returns its OT number. */
    static int internamiento(String ruc, String placa, String numero) throws Exception {
        // Builds alternating key, value pairs for api's varargs; wrapped in an ArrayList because
        // List.of alone cannot be appended to.
        List<String> f = new ArrayList<>(List.of("cliente", ruc, "archivo", Base64.getEncoder().encodeToString(PDF)));
        for (String k : new String[]{"descripcion", "modelo", "inyector", "regulador", "otros", "faltantes",
                "fallas", "trajo", "tipoAtencion", "fallaVehiculo", "observacionCliente"}) {
            Collections.addAll(f, k, "PRUEBA");
        }
        Collections.addAll(f, "numero", numero, "placa", placa, "vendedor", "VENDEDOR", "idUser", "1",
                "local", "TRUJILLO", "imagenesInternamiento", "", "otEdit", "0");
        String r = api("internamiento", f.toArray(new String[0]));
        // Keeps only the digits of the reply, e.g. "OT 123 guardada" gives 123; digits elsewhere
        // in the reply would be joined in, and a reply without digits throws
        // NumberFormatException.
        return Integer.parseInt(r.replaceAll("\\D+", ""));
    }

    /**
     * Opens the app's database file read-write for one statement with bound values; the finally
     * closes it even when the statement throws.
     */
    static void sql(String sentencia, Object... valores) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DATOS.getAbsolutePath() + "/wvdiesel.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sentencia, valores);
        } finally {
            db.close();
        }
    }

    /**
     * Taps menu item i and idles the main looper so the fragment transaction commits; returns null
     * when the fragment in contenedor has no view.
     */
    static View pantalla(MainActivity a, int i) {
        shadowOf(a).clickMenuItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.contenedor);
        return f.getView();
    }

    static List<String> buscar(View root, int tipo, String texto) {
        ((Spinner) root.findViewById(R.id.tipoBusqueda)).setSelection(tipo);
        ((EditText) root.findViewById(R.id.ruc)).setText(texto);
        ListView lista = root.findViewById(R.id.lista_archivos);
        // The adapter object is kept so a finished search is detected by a new adapter; comparing
        // counts would miss a search with the same number of rows.
        ListAdapter antes = lista.getAdapter();
        root.findViewById(R.id.buscar).performClick();
        esperar(() -> lista.getAdapter() != antes);
        // The search must have shown a progress dialog and closed it by the time the adapter
        // changed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            filas.add((String) lista.getAdapter().getItem(i));
        }
        return filas;
    }

    /**
     * Taps the date field, shows the given month in the calendar dialog (it opens on Robolectric's
     * clock, in 1970, so the month is scrolled to as a person would) and taps the day (mes 0-based).
     */
    static void elegirFecha(TextView campo, int anio, int mes, int dia) {
        campo.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CalendarView) d.findViewById(R.id.calendario)).setDate(new GregorianCalendar(anio, mes, 1).getTimeInMillis());
        shadowOf(Looper.getMainLooper()).idle();
        View mes1 = mesVisible(d.findViewById(R.id.calendario));
        // The day number is passed as the virtual view id to the month view's accessibility
        // provider, which taps that day.
        mes1.getAccessibilityNodeProvider().performAction(dia, AccessibilityNodeInfo.ACTION_CLICK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a day must close the dialog.
        assertFalse(d.isShowing());
    }

    /**
     * Depth-first search for the month page currently in view: a SimpleMonthView whose left edge
     * equals its parent's scroll offset, since neighbouring pages sit at other offsets; it is
     * matched by class name because that class is not public API; returns null when none is found.
     */
    static View mesVisible(View v) {
        if (v.getClass().getSimpleName().equals("SimpleMonthView")
                && v.getLeft() == ((View) v.getParent()).getScrollX()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View m = mesVisible(((ViewGroup) v).getChildAt(i));
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    @Test
    public void cadaBusquedaListaLosDocumentosYAbreElElegido() throws Exception {
        MainActivity a = iniciar();
        // n is the last nine digits of nanoTime; e.g. n=123 gives RUC "20000000123", plate "G123"
        // and code "COD-123-X".
        long n = System.nanoTime() % 1000000000L;
        String ruc = String.format("20%09d", n), placa = "G" + n, codigo = "COD-" + n + "-X";
        int ot = internamiento(ruc, placa, codigo);
        String fila = "\nINTERNAMIENTO OT " + ot + " " + ruc + " FECHA "
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n";
        View root = pantalla(a, 1);
        // Search types 0, 1, 3 and 4 each find the single row: by RUC, by OT number, by lowercased
        // plate and by the lowercase tail "123-x" of the code.
        assertEquals(List.of(fila), buscar(root, 0, ruc));
        assertEquals(List.of(fila), buscar(root, 1, "" + ot));
        assertEquals(List.of(fila), buscar(root, 3, placa.toLowerCase()));
        assertEquals(List.of(fila), buscar(root, 4, n + "-x"));

        // By dates: the document moved to a past date is found only through the dates picked.
        sql("UPDATE documentos SET fecha=? WHERE idInternamiento=(SELECT id FROM internamientos WHERE correlativo=?)",
                "2019-06-15", ot);
        TextView fechaI = root.findViewById(R.id.fechaI), fechaF = root.findViewById(R.id.fechaF);
        // Months are 0-based, so 2 and 10 give 2019-03-05 to 2019-11-20, a range holding the moved
        // date 2019-06-15.
        elegirFecha(fechaI, 2019, 2, 5);
        elegirFecha(fechaF, 2019, 10, 20);
        assertEquals("2019-03-05", fechaI.getText().toString());
        assertEquals("2019-11-20", fechaF.getText().toString());
        // Other documents may fall in the same range, so the row is looked up with indexOf instead
        // of compared as the whole list.
        List<String> filas = buscar(root, 2, "");
        // Since . stops at a newline, the trailing "\n" is kept: "FECHA <today>\n" becomes "FECHA
        // 2019-06-15\n".
        int i = filas.indexOf(fila.replaceAll("FECHA .*", "FECHA 2019-06-15"));
        assertTrue(filas.toString(), i >= 0);

        ListView lista = root.findViewById(R.id.lista_archivos);
        // Without draining, getNextStartedActivity would return an earlier intent instead of the
        // one started by the item click.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drops the permission request of the start
        }
        shadowOf(lista).performItemClick(i);
        Intent abierto = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        String url = abierto.getDataString();
        // The file must be served under files/ot<OT>/ and hold the uploaded bytes.
        assertTrue(url, url.startsWith(MainActivity.url + "files/ot" + ot + "/"));
        assertArrayEquals(PDF, pedir(url.substring(MainActivity.url.length()), null));
    }

    @Test
    public void unaRespuestaIlegibleVaciaLaLista() throws Exception {
        MainActivity a = iniciar();
        String ruc = String.format("20%09d", System.nanoTime() % 1000000000L);
        internamiento(ruc, "I" + ruc, "X");
        View root = pantalla(a, 1);
        // A real search first, so the screen holds one row before the unreadable reply arrives.
        assertEquals(1, buscar(root, 0, ruc).size());
        String url = MainActivity.url;
        HttpServer ilegible = servidorPropio(e -> {
            // Each object carries only fecha, none of the other fields of a row.
            byte[] b = "[{\"fecha\":\"2020-01-01\"}]".getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(200, b.length);
            e.getResponseBody().write(b);
            e.close();
        });
        try {
            root.findViewById(R.id.buscar).performClick();
            // Here the dialog closing marks the end, as an empty result is what is expected.
            esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((ListView) root.findViewById(R.id.lista_archivos)).getCount());
        } finally {
            // The saved URL is put back and the server stopped whatever the assertions did.
            MainActivity.url = url;
            ilegible.stop(0);
        }
    }

    @Test
    public void sinConexionArchivosNoMuestraVista() {
        MainActivity a = iniciar();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as disconnected Wi-Fi before the screen opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Without a connection the screen is still GalleryFragment but has no view, and a toast
        // says why.
        assertNull(pantalla(a, 1));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof GalleryFragment);
        assertEquals("SIN CONEXION A INTERNET", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guiaDeUsuarioCargaLaPaginaDelServidor() throws Exception {
        MainActivity a = iniciar();
        // Menu item 5 shows the user guide, loaded from the back end's guiaUsuario page.
        WebView web = pantalla(a, 5).findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(MainActivity.url + "guiaUsuario", url);
        assertTrue(new String(pedir(url.substring(MainActivity.url.length()), null), StandardCharsets.UTF_8)
                .contains("<title>Gu\u00eda de usuario - WV Diesel</title>"));
    }

    /**
     * Waits for an alert dialog that is not null and differs from antes; pass null for the first
     * one after start.
     */
    static AlertDialog dialogoVersion(Dialog antes) {
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionMayorMuestraDialogoYDescargarAbreLaTienda() throws Exception {
        // Version 9.5 is above the current 1.0, so the app offers the update.
        sql("INSERT INTO versiones(version, ruta) VALUES(?, ?)", 9.5, TIENDA);
        try {
            MainActivity a = iniciar();
            AlertDialog d = dialogoVersion(null);
            // -1 checks the dialog shown at start without a tap; menu items 1, 2 and 5 each show a
            // new dialog.
            for (int pantalla : new int[]{-1, 1, 2, 5}) {
                if (pantalla >= 0) {
                    shadowOf(a).clickMenuItem(pantalla);
                    d = dialogoVersion(d);
                }
                assertEquals("NUEVA VERSION", shadowOf(d).getTitle().toString());
                assertTrue(shadowOf(d).getMessage().toString().endsWith("VERSION ACTUAL : 1.0\nNUEVA VERSION : 9.5"));
                while (shadowOf(a).getNextStartedActivity() != null) {
                    // drops the permission request of the start
                }
                // The positive button must start a view intent for the stored link.
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Intent tienda = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, tienda.getAction());
                assertEquals(TIENDA, tienda.getDataString());
            }
        } finally {
            sql("DELETE FROM versiones WHERE version=?", 9.5);
        }
    }

    @Test
    public void versionIgualNoMuestraNada() {
        MainActivity a = iniciar();
        for (int pantalla : new int[]{1, 2, 5}) {
            // Pauses between taps give each pending check time to answer.
            pausa(1000);
            shadowOf(a).clickMenuItem(pantalla);
        }
        pausa(1500);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog with a null title is allowed, and the null check comes first so toString is
            // not called on it.
            assertTrue(!(d instanceof AlertDialog) || shadowOf((AlertDialog) d).getTitle() == null
                    || !"NUEVA VERSION".equals(shadowOf((AlertDialog) d).getTitle().toString()));
        }
        assertFalse(ShadowToast.showedToast("ERROR AL BUSCAR NUEVA VERSION"));
    }

    @Test
    public void dejarLaPantallaAntesDeLaVersionNoFalla() {
        MainActivity a = iniciar();
        // Switching to item 4 right after 1 or 5 leaves the screen before its check answers; the
        // pause lets the answer arrive, and the test passes if nothing throws.
        for (int pantalla : new int[]{1, 5}) {
            shadowOf(a).clickMenuItem(pantalla);
            shadowOf(a).clickMenuItem(4);
            pausa(1500);
        }
    }

    @Test
    public void versionIlegibleAvisaConToast() {
        sql("INSERT INTO versiones(version, ruta) VALUES(NULL, ?)", TIENDA);
        try {
            MainActivity a = iniciar();
            pausa(1000);
            // Toasts from start-up are cleared so only the one after tapping item 5 counts.
            ShadowToast.reset();
            shadowOf(a).clickMenuItem(5);
            esperar(() -> ShadowToast.showedToast("ERROR AL BUSCAR NUEVA VERSION"));
        } finally {
            // Removed with IS NULL because version=NULL never matches in SQL.
            sql("DELETE FROM versiones WHERE version IS NULL");
        }
    }
}
