/*
 * Shows the server's user-guide page in a WebView and asks the server for a newer app version each
 * time the view is created. onCreateView inflates the layout, loads MainActivity.url plus
 * "guiaUsuario" with JavaScript enabled, builds a Volley queue and then calls ultimaVersion.
 * ultimaVersion posts to "updateApp" and reads a JSON array of entries that each carry a numeric
 * version. Any entry newer than the installed versionName raises a dialog that points to the store
 * listing. root and queue must be set before ultimaVersion runs, and onDestroyView stops the
 * queue.
 */
package com.example.wvdiesel.ui.actualizaciones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActualizacionesFragment extends Fragment {

    private ActualizacionesViewModel actualizacionesViewModel;
    View root;
    WebView pagina_guia;
    /**
     * One queue per created view: it must be set before ultimaVersion runs, and it is stopped, not
     * reused, when the view goes.
     */
    RequestQueue queue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        actualizacionesViewModel =
                ViewModelProviders.of(this).get(ActualizacionesViewModel.class);
         root = inflater.inflate(R.layout.fragment_actualizaciones, container, false);
         pagina_guia = root.findViewById(R.id.webview);
         pagina_guia.getSettings().setJavaScriptEnabled(true);
        pagina_guia.loadUrl(MainActivity.url+"guiaUsuario");
        queue = Volley.newRequestQueue(root.getContext());

        ultimaVersion();
        return root;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue keeps further responses from being dispatched after the view is gone;
        // if the view is made again, onCreateView builds a fresh queue.
        queue.stop();
    }
    public void ultimaVersion(){
        // Posts an empty form to "updateApp". The reply must be a JSON array, and each element is
        // checked on its own, so two newer entries show two dialogs.
        StringRequest request  = new StringRequest(Request.Method.POST, MainActivity.url+"updateApp",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity, when
                // getActivity() would return null.
                if (!isAdded()) return;
                try {
                    JSONArray array = new JSONArray(response);
                    for(int i = 0;i<array.length();i++){
                        JSONObject objeto = array.getJSONObject(i);
                        // A missing or non-numeric "version" throws JSONException, which ends the
                        // loop and shows the error toast.
                        double version = objeto.getDouble("version");
                        objeto.getString("ruta");
                        String actual_version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
                        // The installed versionName is read as a double, so an installed "1.5"
                        // shows the dialog when the server sends 1.6, and shows nothing for 1.5 or
                        // lower.
                        if(version>Double.parseDouble(actual_version) ){
                            AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
                            alerta.setTitle("NUEVA VERSION").setMessage("EXISTE UNA NUEVA VERSI\u00d3N DE LA APLICACI\u00d3N\nVERSION ACTUAL : "+actual_version+"\nNUEVA VERSION : "+version);
                            // Not cancelable: back presses and outside taps leave it open, and
                            // only the download button closes it.
                            alerta.setCancelable(false);
                            alerta.setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //PlayStore
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse("market://details?id=com.wvdieselapp.wvdiesel"));
                                    startActivity(browserIntent);
                                }
                            });
                            alerta.show();
                        }
                    }

                }catch (JSONException | PackageManager.NameNotFoundException ex){
                    Toast.makeText(root.getContext(),"ERROR AL BUSCAR NUEVA VERSION",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(),"ERROR AL BUSCAR NUEVA VERSION",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();


                return params;
            }
        };
        queue.add(request);
    }
}
