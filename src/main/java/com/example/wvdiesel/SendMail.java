/*
 * The constructor reads the SMTP settings from resources. execute then runs doInBackground, which
 * builds a multipart message of text, the file and the optional guide and sends it. onPostExecute
 * turns the result into a toast. A null result means sent and any other value is the error text.
 * Messaging and runtime failures are caught and come back as that text instead of being thrown.
 */
package com.example.wvdiesel;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail in the background over SMTP, without authentication, to the server and from the
 * sender set in the resources (smtp_host, smtp_port, smtp_remitente). It carries the body text, the
 * file under the given name and, when one is given, a second file (the guide) under its own name.
 * A toast then tells whether it was sent.
 */
public class SendMail extends AsyncTask<Void, Void, String> {

    Context context;
    String correo;
    String asunto;
    String mensaje;
    File archivo;
    String nombreArchivo;
    File guia;
    String host;
    int puerto;
    String remitente;

    /**
     * Sends without a guide; the same as the full constructor with guia null.
     */
    public SendMail(Context context, String correo, String asunto, String mensaje, File archivo, String nombreArchivo) {
        this(context, correo, asunto, mensaje, archivo, nombreArchivo, null);
    }

    public SendMail(Context context, String correo, String asunto, String mensaje, File archivo, String nombreArchivo, File guia) {
        this.context = context;
        this.correo = correo;
        this.asunto = asunto;
        this.mensaje = mensaje;
        this.archivo = archivo;
        this.nombreArchivo = nombreArchivo;
        this.guia = guia;
        host = context.getString(R.string.smtp_host);
        puerto = context.getResources().getInteger(R.integer.smtp_port);
        remitente = context.getString(R.string.smtp_remitente);
    }

    /**
     * Gives null when the mail was sent, or else the error's text.
     */
    @Override
    protected String doInBackground(Void... nada) {
        Properties propiedades = new Properties();
        propiedades.put("mail.smtp.host", host);
        propiedades.put("mail.smtp.port", String.valueOf(puerto));
        propiedades.put("mail.smtp.auth", "false");
        // Timeouts in milliseconds: 30 s to connect and 60 s for each socket read, so a silent
        // server ends in an error instead of blocking the task.
        propiedades.put("mail.smtp.connectiontimeout", "30000");
        propiedades.put("mail.smtp.timeout", "60000");
        try {
            MimeMessage mail = new MimeMessage(Session.getInstance(propiedades));
            mail.setFrom(new InternetAddress(remitente));
            // parse accepts a comma-separated list, so correo may name several recipients. A null
            // correo throws here, and the exception is caught below as a RuntimeException.
            mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(correo.trim()));
            mail.setSubject(asunto, "UTF-8");
            Multipart partes = new MimeMultipart();
            MimeBodyPart texto = new MimeBodyPart();
            texto.setText(mensaje, "UTF-8");
            partes.addBodyPart(texto);
            // The first file is attached under nombreArchivo, not its own file name, while the
            // guide keeps its own name.
            partes.addBodyPart(adjunto(archivo, nombreArchivo));
            if (guia != null) {
                partes.addBodyPart(adjunto(guia, guia.getName()));
            }
            mail.setContent(partes);
            Transport.send(mail);
            return null;
        } catch (MessagingException | RuntimeException e) {
            // Some exceptions have no message, so toString still gives a non-null text; a null
            // here would be read as success.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            Toast.makeText(context, "CORREO ENVIADO", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "ERROR AL ENVIAR CORREO : " + error, Toast.LENGTH_LONG).show();
        }
    }

    static MimeBodyPart adjunto(File file, String nombre) throws MessagingException {
        MimeBodyPart parte = new MimeBodyPart();
        // FileDataSource reads the file only when the message is written, so a missing file fails
        // inside Transport.send rather than here.
        parte.setDataHandler(new DataHandler(new FileDataSource(file)));
        parte.setFileName(nombre);
        return parte;
    }
}
