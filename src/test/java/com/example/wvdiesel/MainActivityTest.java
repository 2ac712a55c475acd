package com.example.wvdiesel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.example.wvdiesel.ui.actualizaciones.ActualizacionesFragment;
import com.example.wvdiesel.ui.cotizacion.CotizacionFragment;
import com.example.wvdiesel.ui.entrega.EntregaFragment;
import com.example.wvdiesel.ui.gallery.GalleryFragment;
import com.example.wvdiesel.ui.home.HomeFragment;
import com.example.wvdiesel.ui.informe.InformeFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PruebaApp {

    @Test
    public void startsOnIntakeAndEachMenuEntryOpensItsScreen() {
        MainActivity activity = iniciar();
        // The field is static, and PruebaApp.servidorPropio rewrites it.
        assertEquals("http://localhost:8780/", MainActivity.url);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "internamientoComponente").isDirectory());
        // The order must match the menu's item positions, because entry i is expected to open
        // pantallas[i].
        Class<?>[] pantallas = {HomeFragment.class, GalleryFragment.class, CotizacionFragment.class,
                EntregaFragment.class, InformeFragment.class, ActualizacionesFragment.class};
        // No tap has happened yet, so the intake screen must be the one shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contenedor) instanceof HomeFragment);
        for (int i = 0; i < pantallas.length; i++) {
            shadowOf(activity).clickMenuItem(i);
            // Each screen's own requests answer before the next screen replaces it.
            esperarRespuestas(activity);
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor);
            assertEquals(pantallas[i], f.getClass());
            // A non-null view shows the fragment got through onCreateView.
            assertNotNull(f.getView());
        }
    }
}
