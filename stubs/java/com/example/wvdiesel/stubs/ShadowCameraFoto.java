/*
 * Stand-in for the device's camera under Robolectric: a shadow of android.hardware.Camera whose
 * takePicture hands the JPEG callback a small real JPEG (Robolectric's own shadow hands it an
 * empty array, which the screens cannot decode). Tests use it through @Config(shadows = ...).
 */
package com.example.wvdiesel.stubs;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraFoto extends ShadowCamera {
    /** How many pictures were taken; each one is drawn in its own shade. */
    public static int fotos;

    @RealObject
    Camera camara;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpeg(), camara);
        }
    }

    static byte[] jpeg() {
        BufferedImage imagen = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = imagen.createGraphics();
        g.setColor(new Color(40, 90 + (fotos++ * 37) % 160, 160));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try {
            ImageIO.write(imagen, "jpg", salida);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return salida.toByteArray();
    }
}
