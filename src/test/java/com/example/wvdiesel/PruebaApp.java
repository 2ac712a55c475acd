package com.example.wvdiesel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Set;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the back-end and mail stand-ins of stubs/ when they are not running,
 * starts MainActivity, and waits for Volley's answers by running the main looper.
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
        if (escucha(puerto) && escucha(puertoCorreo)) {
            return;
        }
        servidor = new ProcessBuilder("python3", "stubs/backend.py", "--data", DATOS.getPath(),
                "--port", "" + puerto, "--smtp-port", "" + puertoCorreo).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
        for (int i = 0; i < 200 && !(escucha(puerto) && escucha(puertoCorreo)); i++) {
            Thread.sleep(50);
        }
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
}
