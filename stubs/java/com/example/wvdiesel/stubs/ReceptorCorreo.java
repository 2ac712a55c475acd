/*
 * Stand-in for the workshop's mail server (SMTP), the one SendMail sends to at smtp_host and
 * smtp_port: SubEthaSMTP on 127.0.0.1 at the given port, without authentication or TLS. Each
 * message it accepts is saved as received, one file per message, as *.eml in the given folder.
 */
package com.example.wvdiesel.stubs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.subethamail.smtp.server.SMTPServer;

public final class ReceptorCorreo {
    private static final AtomicInteger MENSAJES = new AtomicInteger();

    private ReceptorCorreo() {
    }

    /** Starts the receiver on 127.0.0.1 at puerto; each message goes to carpeta. */
    public static void iniciar(int puerto, File carpeta) {
        carpeta.mkdirs();
        SMTPServer.port(puerto)
                .bindAddress(InetAddress.getLoopbackAddress())
                .messageHandler((contexto, de, para, datos) -> {
                    File eml = new File(carpeta, System.currentTimeMillis() + "-" + MENSAJES.incrementAndGet() + ".eml");
                    try {
                        Files.write(eml.toPath(), datos);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                })
                .build()
                .start();
    }
}
