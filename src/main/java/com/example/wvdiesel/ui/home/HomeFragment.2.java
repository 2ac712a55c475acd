package com.example.wvdiesel.ui.home;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.wvdiesel.BEAN.Cliente;
import com.example.wvdiesel.BEAN.Internamiento;
import com.example.wvdiesel.BEAN.Vehiculo;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for registering or editing an OT. It collects client, vehicle and component data in clie,
 * vehiculo and componentes, and the valorCliente, valorUnidad and valorComponente flags record
 * which sections are complete. Volley delivers responses on the main thread, which is why the
 * callbacks update views directly.
 */
public class HomeFragment extends Fragment {
    boolean otEdit = false;
    EditText numeroOT;

    Cliente clie;

    Internamiento internamiento;

    Vehiculo vehiculo;

    boolean valorCliente = false;
    boolean valorUnidad = false;
    boolean valorComponente = false;

    Button datosCliente, datosUnidad, datosComponente;

    JSONArray componentes;

    ArrayList<File> listaComponente;
    ArrayList<String> imagenesComponenteB64;

    JSONArray departamento, provincia, distrito;
    JSONArray departamentoSelect, provinciaSelect, distritoSelect;

    String observacionCliente = "", fallaVehiculo = "";

    ArrayList<String> listaVendedores;

    String departamentoG = "";
    String provinciaG = "";
    String distritoG = "";

    View root;
    RequestQueue queue;

    /**
     * Each row reads "name - modelo", with descripcionEspecial preferred over descripcion. A
     * single bad entry aborts the whole list and shows the exception in a toast.
     */
    public void listarComponentes(ListView listaComponente) {
        try {
            String componentesV[] = new String[componentes.length()];

            for (int i = 0; i < componentes.length(); i++) {
                String nombre = componentes.getJSONObject(i).has("descripcionEspecial") ? componentes.getJSONObject(i).getString("descripcionEspecial") : componentes.getJSONObject(i).getString("descripcion");
                componentesV[i] = nombre + " - " + componentes.getJSONObject(i).getString("modelo");
            }

            listaComponente.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_1, componentesV));
        } catch (JSONException ex) {
            Toast.makeText(root.getContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    //LLENAR COMBOBOX DE LOCALIDADES
    public void llenarDepartamento(Spinner spDepartamento, Spinner spProvincia, Spinner spDistrito) {

        try {
            // departamentoSelect is rebuilt so its positions match the spinner's, letting a
            // spinner position map back to its JSON object with its id.
            departamentoSelect = new JSONArray();

            String data[] = new String[departamento.length()];

            int seleccion = -1;

            for (int i = 0; i < data.length; i++) {
                JSONObject dep = departamento.getJSONObject(i);

                data[i] = dep.getString("departamento");
                departamentoSelect.put(dep);
                // clie is read without a null check, so it must be set before this runs.
                // departamento must already be loaded by cargarLocalidades, or a
                // NullPointerException escapes the JSONException catch.
                if (clie.getIdDepartamento() == dep.getInt("id")){
                    seleccion = i;
                }
            }
            spDepartamento.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_dropdown_item_1line, data));

            // Provinces are filled directly only when no saved department matches. Otherwise this
            // method leaves spProvincia untouched.
            if (seleccion>-1){
                spDepartamento.setSelection(seleccion);
            }else {
                llenarProvincia(spDepartamento, spProvincia, spDistrito);

            }


        } catch (JSONException ex) {
            System.out.println("ERROR JSON");
        }
    }

    //LLENAR COMBOBOX DE LOCALIDADES
    public void llenarProvincia(Spinner spDepartamento, Spinner spProvincia, Spinner spDistrito) {

        try {

            provinciaSelect = new JSONArray();

            ArrayList<String> data = new ArrayList<String>();

            // This position indexes departamentoSelect, so that array must come from the same data
            // set on spDepartamento. With nothing selected the position is -1, getJSONObject
            // throws, and only "ERROR JSON" is printed.
            int idDepartamento = departamentoSelect.getJSONObject(spDepartamento.getSelectedItemPosition()).getInt("id");
            int pos = 0;
            int seleccion = -1;

            for (int i = 0; i < provincia.length(); i++) {
                JSONObject prov = provincia.getJSONObject(i);

                if (prov.getInt("idDepartamento") == idDepartamento) {
                    data.add(prov.getString("provincia"));
                    provinciaSelect.put(prov);
                    // Unlike llenarDepartamento, this tolerates clie being null and then selects
                    // nothing.
                    if (clie!=null) {
                        if (clie.getIdProvincia() == prov.getInt("id")) {
                            seleccion = pos;
                        }
                    }
                    pos++;
                }
            }
            spProvincia.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_dropdown_item_1line, data));

            if (seleccion>-1){
                spProvincia.setSelection(seleccion);
            }else {
                llenarDistrito(spProvincia, spDistrito);

            }
        } catch (JSONException ex) {

            System.out.println("ERROR JSON");
        }
    }

    //LLENAR COMBOBOX DE LOCALIDADES
    public void llenarDistrito(Spinner spProvincia, Spinner spDistrito) {
        try {

            distritoSelect = new JSONArray();

            ArrayList<String> data = new ArrayList<String>();

            // Same rule as in llenarProvincia. An empty province list yields position -1 here,
            // which ends in the catch.
            int idProvincia = provinciaSelect.getJSONObject(spProvincia.getSelectedItemPosition()).getInt("id");
            int pos = 0;
            int seleccion = -1;

            for (int i = 0; i < distrito.length(); i++) {
                JSONObject dist = distrito.getJSONObject(i);

                if (dist.getInt("idProvincia") == idProvincia) {
                    data.add(dist.getString("distrito"));
                    distritoSelect.put(dist);
                    if (clie!=null) {
                        if (clie.getIdDistrito() == dist.getInt("id")) {
                            seleccion = pos;
                        }
                    }
                    pos++;
                }
            }

            spDistrito.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_dropdown_item_1line, data));

            if (seleccion>-1){
                spDistrito.setSelection(seleccion);
            }
        } catch (JSONException ex) {

            System.out.println("ERROR JSON");
        }
    }

    /**
     * departamento, provincia and distrito stay null until this response arrives, and on failure
     * they keep their previous values.
     */
    public void cargarLocalidades() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "cargarLocalidadesApp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject data = new JSONObject(response);

                            departamento = data.getJSONArray("departamentos");
                            provincia = data.getJSONArray("provincias");
                            distrito = data.getJSONArray("distritos");


                        } catch (JSONException ex) {
                            Toast.makeText(root.getContext(), "ERROR: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Every request carries the logged-in user's usuario and contra, so
                // MainActivity.usuarioRegistado must be set before any call.
                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());

                return params;
            }
        };

        queue.add(stringRequest);
    }

    public void obtenerVendedores() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarVendedoresApp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Clearing first stops repeated calls from piling up names. A parse
                            // error after this point leaves the list empty, not stale.
                            listaVendedores.clear();

                            JSONArray datos = new JSONArray(response);

                            // Index 0 is the placeholder, so real sellers start at position 1.
                            listaVendedores.add("-- SELECCIONE --");

                            for (int i = 0; i < datos.length(); i++) {
                                JSONObject vendedor = datos.getJSONObject(i);
                                listaVendedores.add(vendedor.getString("vendedor"));
                            }

                        } catch (JSONException ex) {

                            Toast.makeText(root.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());

                return params;
            }
        };

        queue.add(stringRequest);
    }

    public String getBase64FromFile(String path) {
        String result = null;
        try {
            // decodeFile gives null for a missing or unreadable file. The resulting exception is
            // caught, so callers get null back.
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
            byte[] b = baos.toByteArray();

            // DEFAULT inserts line breaks into the output, so consumers must accept wrapped
            // Base64.
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            result = encodedImage;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void busquedaOT() {

        ProgressDialog dialog = new ProgressDialog(root.getContext());
        dialog.setTitle("BUSCANDO OT");
        dialog.setMessage("Espere...");
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarOTEdit",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is closed before parsing, so it also closes when the JSON
                        // turns out to be bad.
                        dialog.dismiss();

                        // A JSONException partway through leaves every field set before it,
                        // including otEdit and the disabled numeroOT, while the flags further down
                        // stay as they were.
                        try {

                            JSONArray datos = new JSONArray(response);

                            // Only the first row of the result is used. An empty array means the
                            // OT was not found.
                            if (datos.length() > 0) {

                                System.out.println(response);

                                JSONObject dato = datos.getJSONObject(0);

                                // Locking the field and setting otEdit marks that the form now
                                // holds an existing OT.
                                numeroOT.setEnabled(false);

                                otEdit = true;

                                departamentoG = dato.getString("departamentoG");
                                provinciaG = dato.getString("provinciaG");
                                distritoG = dato.getString("distritoG");

                                clie.setVendedor(dato.getString("vendedor"));
                                clie.setIdDepartamento(dato.getInt("clienteDepartamento"));
                                clie.setIdProvincia(dato.getInt("clienteProvincia"));
                                clie.setIdDistrito(dato.getInt("clienteDistrito"));
                                clie.setDireccion(dato.getString("clienteDireccion"));
                                clie.setRuc(dato.getString("clienteRuc"));
                                clie.setCliente(dato.getString("clienteCliente"));
                                clie.setEmail(dato.getString("clienteCorreo"));
                                clie.setTelefono(dato.getString("clienteTelefono"));
                                clie.setResponsable(dato.getString("clienteResponsable"));
                                clie.setTipoAtencion(dato.getString("tipoAtencion"));

                                observacionCliente = dato.getString("observacionCliente");

                                datosCliente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                valorCliente = true;

                                // The same plate goes to both internamiento and vehiculo.
                                internamiento.setPlaca(dato.getString("placa"));

                                vehiculo.setPlaca(dato.getString("placa"));
                                vehiculo.setAplicacion(dato.getString("vehiculoAplicacion"));
                                vehiculo.setMarca(dato.getString("vehiculoMarca"));
                                vehiculo.setModelo(dato.getString("vehiculoModelo"));
                                vehiculo.setKmhora(dato.getString("vehiculoKmhora"));
                                vehiculo.setLugar(dato.getString("vehiculoLugar"));
                                vehiculo.setMsnm(dato.getString("vehiculoMsnm"));
                                vehiculo.setMotor(dato.getString("vehiculoMotor"));
                                vehiculo.setAnio(dato.getString("vehiculoAnio"));

                                fallaVehiculo = dato.getString("fallaVehiculo");

                                datosUnidad.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                valorUnidad = true;


                                JSONObject componente = new JSONObject();

                                // split takes a regex, so the pipe has to be escaped. Without the
                                // escape, every character would become its own segment.
                                String imagenesB64[] = dato.getString("imagenesInternamiento").split("\\|");
                                listaComponente.clear();
                                imagenesComponenteB64.clear();

                                componente.put("imagenes", new ArrayList<String>());

                                // i counts blank segments too, so file names follow each segment's
                                // position in the string. For example, "a||b" downloads
                                // COMPONENTE0 and COMPONENTE2.
                                for (int i = 0; i < imagenesB64.length; i++) {

                                    if (!imagenesB64[i].trim().isEmpty()) {
                                        System.out.println("DESCARGANDO IMAGEN: " + imagenesB64[i]);
                                        new HomeFragment.DownloadImageTask().execute(MainActivity.url + imagenesB64[i],
                                                "/internamientoComponente/COMPONENTE" + i + ".png",
                                                "0",
                                                "0");
                                    }
                                }

                                // t ends up true only when desc matches an entry after the first.
                                // No match, or a match on index 0, stores the text as
                                // descripcionEspecial, which listarComponentes shows ahead of
                                // descripcion.
                                boolean t = false;
                                String desc = dato.getString("descripcion");

                                // a match on the first entry counts as a special description
                                for (int i = 0; i < listaDescripciones.length; i++) {
                                    if (listaDescripciones[i].equals(desc)) {
                                        t = i != 0;
                                        break;
                                    }
                                }

                                if (t) {
                                    componente.put("descripcion", dato.getString("descripcion"));
                                } else {
                                    componente.put("descripcionEspecial", dato.getString("descripcion"));
                                }

                                componente.put("modelo", dato.getString("modelo"));
                                componente.put("inyector", dato.getString("inyector"));
                                componente.put("numero", dato.getString("numero"));
                                componente.put("regulador", dato.getString("regulador"));
                                componente.put("otros", dato.getString("otros"));
                                componente.put("faltantes", dato.getString("faltantes"));
                                componente.put("trajo", dato.getString("trajo"));
                                // The server field is "fallas", but it is stored under "falla".
                                componente.put("falla", dato.getString("fallas"));

                                // componentes is appended to and never cleared here, so every
                                // successful search adds one more entry.
                                componentes.put(componente);
                                datosComponente.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                                valorComponente = true;

                                toogleBotonInternador();
                            } else {
                                Toast.makeText(root.getContext(), "NO SE ENCONTRÓ OT", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException ex) {

                            Toast.makeText(root.getContext(), "ERROR JSON BUSCAR OT: " + ex.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR OT " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());
                // Parameters are read when the request is sent, so this uses whatever is in
                // numeroOT at that moment.
                params.put("ot", numeroOT.getText().toString());

                return params;
            }
        };
        queue.add(stringRequest);
    }

    public void cargarPC(Spinner spinner) {
        ProgressDialog dialog = new ProgressDialog(root.getContext());
        dialog.setTitle("BUSCANDO ASESORES");
        dialog.setMessage("Espere...");
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "buscarPCAPP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONArray datos = new JSONArray(response);

                            // One slot more than the server rows, because "NINGUNO" takes index 0
                            // and row i goes to i + 1.
                            String pers[] = new String[datos.length() + 1];
                            pers[0] = "NINGUNO";

                            for (int i = 0; i < datos.length(); i++) {
                                JSONObject per = datos.getJSONObject(i);
                                pers[i + 1] = per.getString("nombre");
                            }

                            spinner.setAdapter(new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, pers));
                            // The match is on display text and the first hit wins. With no match,
                            // or with client data not loaded, the selection stays at index 0.
                            if (valorCliente){
                                for (int i = 0; i < spinner.getCount(); i++) {
                                    if (String.valueOf(spinner.getItemAtPosition(i)).equals(clie.getResponsable())){
                                        spinner.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            // The dialog is dismissed on every path: success, JSON error and
                            // network error.
                            dialog.dismiss();
                        } catch (JSONException ex) {

                            Toast.makeText(root.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR ASESORES " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                params.put("contra", MainActivity.usuarioRegistado.getContra());
                // clie.getRuc() is read when Volley builds the body, so clie must still be set
                // then.
                params.put("ruc", clie.getRuc());

                return params;
            }
        };
        queue.add(stringRequest);
    }

}
