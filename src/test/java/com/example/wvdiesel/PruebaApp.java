package com.example.wvdiesel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the back-end and mail stand-ins of stubs/ when they are not running,
 * starts MainActivity, and waits for Volley's answers by running the main looper.
 */
public abstract class PruebaApp {
    static final int PUERTO = 8780, PUERTO_CORREO = 2525;
    static final File DATOS = new File("target/backend");
    static Process servidor;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        if (escucha(PUERTO) && escucha(PUERTO_CORREO)) {
            return;
        }
        servidor = new ProcessBuilder("python3", "stubs/backend.py", "--data", DATOS.getPath())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
        for (int i = 0; i < 200 && !(escucha(PUERTO) && escucha(PUERTO_CORREO)); i++) {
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

    public static MainActivity iniciar() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }
}
