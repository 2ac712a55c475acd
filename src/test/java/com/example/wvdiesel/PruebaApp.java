package com.example.wvdiesel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.example.wvdiesel.stubs.ReceptorCorreo;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: starts the back-end and mail stand-ins of stubs/ when they are not running,
 * starts MainActivity, and waits for Volley's answers by running the main looper; also the
 * helpers that several test classes share (back-end calls, dialogs, toasts, spinners, PDFs).
 */
public abstract class PruebaApp {
    /** Where the back-end stand-in keeps its database, stored files and mail (mail/). */
    public static final File DATOS = new File("target/backend");
    static Process servidor;

    /** Starts the stand-ins on the ports that the app's settings name, unless they run already. */
    @Before
    public void iniciarServidor() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        int puerto = Uri.parse(c.getString(R.string.url)).getPort();
        int puertoCorreo = c.getResources().getInteger(R.integer.smtp_port);
        if (!escucha(puertoCorreo)) {
            ReceptorCorreo.iniciar(puertoCorreo, new File(DATOS, "mail"));
        }
        if (escucha(puerto)) {
            return;
        }
        servidor = new ProcessBuilder("python3", "stubs/backend.py", "--data", DATOS.getPath(),
                "--port", "" + puerto).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
        for (int i = 0; i < 200 && !escucha(puerto); i++) {
            Thread.sleep(50);
        }
    }

    /** The last mail that the mail stand-in saved for destino, or null. */
    static File correoPara(String destino) throws IOException {
        File mail = null;
        for (File f : new File(DATOS, "mail").listFiles()) {
            if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains("To: " + destino)) {
                mail = f;
            }
        }
        return mail;
    }

    /** Starts a back-end of the test's own on 127.0.0.1, which answers every call with h, and points MainActivity.url at it. */
    static HttpServer servidorPropio(HttpHandler h) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", h);
        s.start();
        MainActivity.url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        return s;
    }

    static boolean escucha(int puerto) {
        try (Socket s = new Socket("127.0.0.1", puerto)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending requests finish: runs the main looper for the given milliseconds. */
    public static void pausa(long ms) {
        long fin = System.currentTimeMillis() + ms;
        esperar(() -> System.currentTimeMillis() > fin);
    }

    /** Starts the app and waits for the intake screen's first answers, as a person would. */
    public static MainActivity iniciar() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        esperarRespuestas(c.get());
        return c.get();
    }

    /** Runs the main looper until the shown screen's Volley queue has answered every request. */
    public static void esperarRespuestas(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pantalla = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor);
        RequestQueue cola = (RequestQueue) campo(pantalla.getClass(), pantalla, "queue");
        if (cola != null) {
            Set<?> pendientes = (Set<?>) campo(RequestQueue.class, cola, "mCurrentRequests");
            esperar(() -> {
                synchronized (pendientes) {
                    return pendientes.isEmpty();
                }
            });
        }
    }

    static Object campo(Class<?> clase, Object objeto, String nombre) {
        try {
            Field f = clase.getDeclaredField(nombre);
            f.setAccessible(true);
            return f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs the form fields (name, value, ...) with the app's user to the back-end stand-in; gives its answer. */
    public static String api(String nombre, String... campos) {
        Context app = RuntimeEnvironment.getApplication();
        List<String> todos = new ArrayList<>(List.of("usuario", app.getString(R.string.usuario),
                "contra", app.getString(R.string.contra)));
        Collections.addAll(todos, campos);
        StringBuilder cuerpo = new StringBuilder();
        for (int i = 0; i < todos.size(); i += 2) {
            cuerpo.append(i == 0 ? "" : "&").append(todos.get(i)).append('=')
                    .append(URLEncoder.encode(todos.get(i + 1), StandardCharsets.UTF_8));
        }
        return new String(pedir(nombre, cuerpo.toString()), StandardCharsets.UTF_8);
    }

    /**
     * Sends the form cuerpo to ruta of the back-end stand-in (null: a plain GET, as a browser opens
     * a file); gives the answer's bytes, failing unless it is 200.
     */
    public static byte[] pedir(String ruta, String cuerpo) {
        try {
            String url = RuntimeEnvironment.getApplication().getString(R.string.url);
            HttpURLConnection c = (HttpURLConnection) new URL(url + ruta).openConnection();
            if (cuerpo != null) {
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(cuerpo.getBytes(StandardCharsets.UTF_8));
                }
            }
            int codigo = c.getResponseCode();
            try (InputStream in = codigo < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] respuesta = in.readAllBytes();
                assertEquals(ruta + ": " + new String(respuesta, StandardCharsets.UTF_8), 200, codigo);
                return respuesta;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The view with this id inside a View or a Dialog. */
    static View vista(Object en, int id) {
        return en instanceof Dialog ? ((Dialog) en).findViewById(id) : ((View) en).findViewById(id);
    }

    /** Types texto into the EditText with this id of a View or a Dialog. */
    public static void escribir(Object en, int id, String texto) {
        ((EditText) vista(en, id)).setText(texto);
    }

    /** Taps the view with this id of a View or a Dialog and runs the main looper once. */
    public static void clic(Object en, int id) {
        vista(en, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with this id of dialog d. */
    public static String leer(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog still showing that holds a view with this id. */
    public static Dialog dialogoCon(int id) {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i).isShowing() && l.get(i).findViewById(id) != null) {
                return l.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** The items of a spinner, as text. */
    public static List<String> items(Spinner s) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            l.add(String.valueOf(s.getItemAtPosition(i)));
        }
        return l;
    }

    /** The text of the PDF's pages from desde on, each page ending in a line break. */
    public static String textoPdf(PdfReader r, int desde) throws IOException {
        StringBuilder t = new StringBuilder();
        for (int i = desde; i <= r.getNumberOfPages(); i++) {
            t.append(PdfTextExtractor.getTextFromPage(r, i)).append('\n');
        }
        return t.toString();
    }

    /** A file of the folder where the screens keep their photos and PDFs. */
    public static File archivo(String nombre) {
        return new File(Environment.getExternalStorageDirectory(), "internamientoComponente/" + nombre);
    }
}
