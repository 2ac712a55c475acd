/*
 * Searches files on the server by one of five criteria and opens a chosen result. When
 * MainActivity.isAccesible refuses access, onCreateView returns no view. Otherwise it builds a
 * Volley queue, fills both date fields with today as YYYY-MM-DD, wires a calendar dialog to each
 * field and fills the search-type spinner. The search button posts the RUC text, the stored
 * credentials, the spinner index and both dates to "buscarExpediente", rebuilds archivos from the
 * JSON array reply and shows one row per entry; tapping a row opens MainActivity.url plus that
 * entry's path. Each created view also posts an update check to "updateApp" and offers the store
 * listing when the server's version is higher.
 */
package com.example.wvdiesel.ui.gallery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.wvdiesel.BEAN.Archivos;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment {

    private GalleryViewModel galleryViewModel;
    View root;
    Spinner tipoBusqueda;
    ListView listaArchivos;
    TextView fechaI, fechaF;
    EditText ruc;
    ImageButton buscar ;
    /**
     * Left null when onCreateView returns early, which is why onDestroyView checks it.
     */
    RequestQueue queue;
    /**
     * Backs the list rows: row position i is archivos index i, because both are filled in the same
     * order from the same reply, and the item click relies on that.
     */
    ArrayList<Archivos> archivos;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        galleryViewModel =
                ViewModelProviders.of(this).get(GalleryViewModel.class);
         root = inflater.inflate(R.layout.fragment_gallery, container, false);
         // When access is refused the fragment gets no view at all, and none of the fields below
         // are set.
         if(!MainActivity.isAccesible(root.getContext())){
             return null;

         }else {


             queue = Volley.newRequestQueue(root.getContext());

             tipoBusqueda = root.findViewById(R.id.tipoBusqueda);
             archivos = new ArrayList<>();
             fechaI = root.findViewById(R.id.fechaI);
             fechaF = root.findViewById(R.id.fechaF);
             buscar = root.findViewById(R.id.buscar);

             // Builds today's date as YYYY-MM-DD for both fields. Calendar.MONTH is zero-based,
             // hence the +1, and one-digit parts get a leading zero, so month index 2 and day 5
             // give Y-03-05.
             Calendar calendarsito = Calendar.getInstance();
             String yearI = String.valueOf(calendarsito.get(calendarsito.YEAR));
             String yearF = String.valueOf(calendarsito.get(calendarsito.YEAR));
             String monthI, monthF;
             int month_sdf = calendarsito.get(calendarsito.MONTH) + 1;
             int day_sdf = calendarsito.get(calendarsito.DAY_OF_MONTH);
             if (month_sdf < 10) {
                 monthI = yearI + "-0" + month_sdf;
                 monthF = yearF + "-0" + month_sdf;
             } else {
                 monthI = yearI + "-" + month_sdf;
                 monthF = yearF + "-" + month_sdf;
             }
             // yearI and yearF are reused from here on to hold the full date strings.
             if (day_sdf < 10) {
                 yearI = monthI + "-0" + day_sdf;
                 yearF = monthF + "-0" + day_sdf;
             } else {
                 yearI = monthI + "-" + day_sdf;
                 yearF = monthF + "-" + day_sdf;
             }
             fechaI.setText(yearI);
             fechaF.setText(yearF);
             // Picking a day writes it to fechaI and closes the dialog; closing the dialog without
             // picking leaves the old text in place.
             fechaI.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
                     View view = getLayoutInflater().inflate(R.layout.calendario, null);
                     alerta.setView(view);
                     final AlertDialog creado = alerta.create();
                     creado.show();
                     CalendarView calendario = view.findViewById(R.id.calendario);

                     calendario.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                         @Override
                         public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                             String anio, fechaW;
                             // Same YYYY-MM-DD build as above: month 11 and day 25 become "-12-25"
                             // after the year.
                             int mes = month + 1;
                             anio = String.valueOf(year);
                             if (mes < 10) {
                                 fechaW = anio + "-0" + mes;
                             } else {
                                 fechaW = anio + "-" + mes;
                             }
                             if (dayOfMonth < 10) {
                                 fechaW = fechaW + "-0" + dayOfMonth;
                             } else {
                                 fechaW = fechaW + "-" + dayOfMonth;
                             }
                             fechaI.setText(fechaW);
                             creado.dismiss();
                         }
                     });
                 }
             });
             // Mirror of the start-date picker, writing to fechaF instead.
             fechaF.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
                     View view = getLayoutInflater().inflate(R.layout.calendario, null);
                     alerta.setView(view);
                     final AlertDialog creado = alerta.create();
                     creado.show();
                     CalendarView calendario = view.findViewById(R.id.calendario);

                     calendario.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                         @Override
                         public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                             String anio, fechaW;
                             int mes = month + 1;
                             anio = String.valueOf(year);
                             if (mes < 10) {
                                 fechaW = anio + "-0" + mes;
                             } else {
                                 fechaW = anio + "-" + mes;
                             }
                             if (dayOfMonth < 10) {
                                 fechaW = fechaW + "-0" + dayOfMonth;
                             } else {
                                 fechaW = fechaW + "-" + dayOfMonth;
                             }
                             fechaF.setText(fechaW);
                             creado.dismiss();
                         }
                     });
                 }
             });

             ruc = root.findViewById(R.id.ruc);
             listaArchivos = root.findViewById(R.id.lista_archivos);
             // The order of these five labels matters: the selected position, 0 to 4, is what gets
             // sent as tipoBusqueda, so reordering the labels changes what the server receives.
             tipoBusqueda.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"BUSQUEDA POR DNI/RUC", "BUSQUEDA POR OT", "BUSQUEDA POR FECHAS", "BUSQUEDA POR PLACA", "BUSQUEDA POR CODIGO"}));
             listaArchivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // The path comes from the reply's "archivo" field and is appended to
                     // MainActivity.url; the resulting URI is handed to whatever app handles it.
                     Uri direccion = Uri.parse(MainActivity.url + archivos.get(position).getRuta());
                     Intent intent = new Intent(Intent.ACTION_VIEW, direccion);
                     startActivity(intent);

                 }
             });
             buscar.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Blocks the screen until a reply arrives; every callback path below
                     // dismisses it.
                     final ProgressDialog progreso = new ProgressDialog(root.getContext());
                     progreso.setTitle("BUSCANDO");
                     progreso.setMessage("ESPERE...");
                     progreso.setCancelable(false);
                     progreso.show();
                     StringRequest request = new StringRequest(Request.Method.POST, MainActivity.url + "buscarExpediente", new Response.Listener<String>() {
                         @Override
                         public void onResponse(String response) {
                             // Clearing first makes each search replace the previous results
                             // instead of adding to them.
                             archivos.clear();
                             try {
                                 JSONArray array = new JSONArray(response);
                                 for (int i = 0; i < array.length(); i++) {
                                     JSONObject objeto = array.getJSONObject(i);
                                     Archivos archi = new Archivos();
                                     archi.setFecha(objeto.getString("fecha"));
                                     archi.setNombre(objeto.getString("nombre"));
                                     archi.setRuta(objeto.getString("archivo"));
                                     archivos.add(archi);
                                 }
                                 // nom has exactly array.length entries. That equals
                                 // archivos.size() after the loop because archivos was cleared
                                 // first. Each label is padded with a newline above and below.
                                 String[] nom = new String[array.length()];
                                 for (int i = 0; i < nom.length; i++) {
                                     nom[i] = "\n" + archivos.get(i).getNombre() + " FECHA " + archivos.get(i).getFecha() + "\n";
                                 }
                                 listaArchivos.setAdapter(new ArrayAdapter<String>(root.getContext(), android.R.layout.simple_list_item_1, nom));
                                 progreso.dismiss();
                             } catch (JSONException e) {
                                 // The JSON parser's own message is shown as the toast text, and
                                 // the list is emptied so that no row outlives its file.
                                 archivos.clear();
                                 listaArchivos.setAdapter(null);
                                 Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                 progreso.dismiss();
                             }
                         }
                     }, new Response.ErrorListener() {
                         @Override
                         public void onErrorResponse(VolleyError error) {
                             // A network or HTTP error closes the dialog and says so. The list
                             // keeps what it showed before.
                             progreso.dismiss();
                             Toast.makeText(root.getContext(), "ERROR AL BUSCAR ARCHIVOS", Toast.LENGTH_SHORT).show();
                         }
                     }) {
                         @Override
                         protected Map<String, String> getParams() {
                             // Volley reads these when it builds the request body. The RUC text
                             // and both dates are sent for every search type.
                             Map<String, String> params = new HashMap<>();
                             params.put("ruc", ruc.getText().toString());
                             // MainActivity.usuarioRegistado must be non-null here, or building
                             // the body throws.
                             params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                             params.put("contra", MainActivity.usuarioRegistado.getContra());
                             // Sends the spinner's position, not its label, as a decimal string,
                             // for example "2" for the date search.
                             params.put("tipoBusqueda", String.valueOf(tipoBusqueda.getSelectedItemPosition()));
                             params.put("fechaI", fechaI.getText().toString());
                             params.put("fechaF", fechaF.getText().toString());


                             return params;
                         }
                     };
                     queue.add(request);
                 }
             });

            // Runs after all listeners are in place and uses the queue created above.
            ultimaVersion();
             return root;
         }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // queue is null when onCreateView returned early because access was refused.
        if (queue != null) queue.stop();
    }
    /**
     * Posts an empty form to "updateApp" and checks each element of the JSON array reply against
     * the installed version, showing one dialog per newer entry.
     */
    public void ultimaVersion(){
        StringRequest request  = new StringRequest(Request.Method.POST, MainActivity.url+"updateApp",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips the work if the fragment has already left its activity, where
                // getActivity() would be null.
                if (!isAdded()) return;
                try {
                    JSONArray array = new JSONArray(response);
                    for(int i = 0;i<array.length();i++){
                        JSONObject objeto = array.getJSONObject(i);
                        double version = objeto.getDouble("version");
                        objeto.getString("ruta");
                        String actual_version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
                        // versionName is parsed as a double: an installed "2.0" raises the dialog
                        // when the server sends 2.1, and not when it sends 2.0.
                        if(version>Double.parseDouble(actual_version) ){
                            AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
                            alerta.setTitle("NUEVA VERSION").setMessage("EXISTE UNA NUEVA VERSI\u00d3N DE LA APLICACI\u00d3N\nVERSION ACTUAL : "+actual_version+"\nNUEVA VERSION : "+version);
                            // Only the download button can close this dialog.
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
                    // Shown when the reply is not the expected JSON or the package lookup fails.
                    Toast.makeText(root.getContext(),"ERROR AL BUSCAR NUEVA VERSION",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure gives the same toast as a bad reply.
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
