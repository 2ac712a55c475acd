/*
 * Sets up shared state before any screen runs. onCreate fills the static url and usuarioRegistado
 * from resources, opens the thread policy, makes the storage folder, asks for permissions and then
 * shows the first screen. Screens reach that state through the static fields, so these hold values
 * only after onCreate has run in this process. Menu ids are the indexes into PANTALLAS, and
 * onOptionsItemSelected maps each id to its fragment. The array's order and the switch must
 * therefore stay in step.
 */
package com.example.wvdiesel;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.wvdiesel.BEAN.Usuario;
import com.example.wvdiesel.ui.actualizaciones.ActualizacionesFragment;
import com.example.wvdiesel.ui.cotizacion.CotizacionFragment;
import com.example.wvdiesel.ui.entrega.EntregaFragment;
import com.example.wvdiesel.ui.gallery.GalleryFragment;
import com.example.wvdiesel.ui.home.HomeFragment;
import com.example.wvdiesel.ui.informe.InformeFragment;

import java.io.File;

/**
 * The launcher activity. It holds the back-end's base url and the user every screen sends, and
 * shows one screen at a time, chosen from the action bar's menu; the intake screen comes first.
 */
public class MainActivity extends FragmentActivity {
    public static String url;
    public static Usuario usuarioRegistado;

    /**
     * Each entry's index is its menu item's id and order and its title. Reordering the array
     * without the switch makes items open screens that don't match their labels; for example,
     * swapping the first two entries makes the item labelled ARCHIVOS open HomeFragment.
     */
    static final String[] PANTALLAS = {"INTERNAMIENTO", "ARCHIVOS", "COTIZACION", "ENTREGA",
            "INFORME TECNICO", "ACTUALIZACIONES"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getString(R.string.url);
        usuarioRegistado = new Usuario();
        usuarioRegistado.setId(getResources().getInteger(R.integer.usuario_id));
        usuarioRegistado.setUsuario(getString(R.string.usuario));
        usuarioRegistado.setContra(getString(R.string.contra));
        // Lets network calls run on the main thread, which Android otherwise refuses.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Every screen writes its photos and PDFs here.
        new File(Environment.getExternalStorageDirectory(), "internamientoComponente").mkdirs();
        // Runtime permission requests exist from API 23 on. No result callback is handled here, so
        // the layout is set without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        setContentView(R.layout.activity_main);
        // On a recreation the fragment manager restores the screen that was shown. Showing the
        // intake screen again would replace that restored screen.
        if (savedInstanceState == null) {
            mostrar(new HomeFragment(), PANTALLAS[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < PANTALLAS.length; i++) {
            menu.add(Menu.NONE, i, i, PANTALLAS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment pantalla;
        switch (item.getItemId()) {
            case 0: pantalla = new HomeFragment(); break;
            case 1: pantalla = new GalleryFragment(); break;
            case 2: pantalla = new CotizacionFragment(); break;
            case 3: pantalla = new EntregaFragment(); break;
            case 4: pantalla = new InformeFragment(); break;
            case 5: pantalla = new ActualizacionesFragment(); break;
            default: return super.onOptionsItemSelected(item);
        }
        // Only reached for ids 0 to 5, so the index into PANTALLAS stays in range.
        mostrar(pantalla, PANTALLAS[item.getItemId()]);
        return true;
    }

    void mostrar(Fragment fragment, String titulo) {
        setTitle(titulo);
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }

    /**
     * Whether the device has a connected network; when it has not, says so in a toast.
     */
    public static boolean isAccesible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; a null manager is treated the
        // same way.
        NetworkInfo red = cm == null ? null : cm.getActiveNetworkInfo();
        if (red != null && red.isConnected()) {
            return true;
        }
        Toast.makeText(context, "SIN CONEXION A INTERNET", Toast.LENGTH_LONG).show();
        return false;
    }
}
