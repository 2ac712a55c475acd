package com.example.wvdiesel;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live preview of an opened Camera. The preview starts when the surface is created; when
 * the surface is destroyed (its dialog closed) the preview stops and the camera is released, so the
 * next Camera.open can succeed.
 */
public class surfaceView extends SurfaceView implements SurfaceHolder.Callback {

    Camera camara;

    public surfaceView(Context context, Camera camara) {
        super(context);
        this.camara = camara;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camara.setPreviewDisplay(holder);
            camara.startPreview();
        } catch (IOException | RuntimeException e) {
            // Nothing to show: the dialog stays open without a preview.
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camara.stopPreview();
        } catch (RuntimeException e) {
            // Already stopped, or already released.
        }
        camara.release();
    }
}
