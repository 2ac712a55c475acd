/*
 * Lets the user pick a local, list its internamientos and build a technical quotation for one of
 * them. Volley POSTs share one queue and send the logged-in user's credentials. They load locales,
 * the article catalog with its materials, and the internamiento list into fields that the dialogs
 * later read. The quotation panel keeps a draft across openings: lines in detalle, the confirmed
 * header in cabecera and the typed component in componenteEF. The header must be confirmed before
 * a PDF can be generated. The PDF is written to external storage, Base64-encoded and uploaded,
 * after which the draft is reset; it can also be mailed.
 */
package com.example.wvdiesel.ui.cotizacion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.wvdiesel.AdaptadorD;
import com.example.wvdiesel.BEAN.Articulo;
import com.example.wvdiesel.BEAN.CotizacionCabecera;
import com.example.wvdiesel.BEAN.Internamiento;
import com.example.wvdiesel.BEAN.Local;
import com.example.wvdiesel.BEAN.Materiales;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import com.example.wvdiesel.SendMail;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback reads and writes the same instance fields on the main thread. The exception is
 * the PDF worker thread, which reads cabecera, detalle and two dialog fields before posting its
 * results back.
 */
public class CotizacionFragment extends Fragment {
    private CotizacionViewModel cotizacionViewModel;
    ImageButton buscar;
    Spinner localesHabilitados;
    ListView internamientos;
    View root;
    /**
     * Created in onCreateView and stopped in onDestroyView, so each request here belongs to one
     * view's lifetime; a stopped queue no longer dispatches what is waiting in it.
     */
    RequestQueue queue;
    /**
     * Filled by locales() in server order; llenarSpiner builds the spinner from it, so spinner
     * positions equal list indexes.
     */
    ArrayList<Local> listaLocales;
    /**
     * Replaced on each search or refresh. Its order is the ListView's row order, which the item
     * click relies on to map a tapped row back to an internamiento's id, correlativo and client.
     */
    ArrayList<Internamiento> listaInternamiento;
    /**
     * Components, each with its materials. The panel's component spinner is built from this list
     * in the same order, so a spinner position indexes it, both for the material picker and for
     * codPadre in the upload.
     */
    ArrayList<Articulo> listaArticulos;
    /**
     * Lines of the quotation draft. In each entry, stock holds the quantity quoted and disponible
     * the stock seen when it was picked. It survives closing the panel and is replaced by a fresh
     * list only after a successful upload.
     */
    ArrayList<Materiales> detalle;
    /**
     * Header of the draft. It is rebuilt from the form on each confirmation and replaced with an
     * empty one after a successful upload. Its component position restores the spinner when the
     * panel reopens.
     */
    CotizacionCabecera cabecera;
    /**
     * Search box for an internamiento number; its raw text is sent in the search request.
     */
    EditText correlativo;
    /**
     * Set by confirming the header and cleared only by a successful upload. While it is true,
     * reopening the panel shows the generate button straight away.
     */
    boolean confirmadoDatos = false;
    /**
     * componenteEF is the free-text component saved at confirmation. A non-empty value disables
     * the component spinner and shows every header field. clienteTemp and correlativoTemp are set
     * when a PDF is generated, before its upload starts. The mail subject uses them.
     */
    String clienteTemp = "", componenteEF = "", correlativoTemp = "";
    ImageButton refrescar;


    /**
     * Binds the views, creates the queue and empty lists, then queues the locales and articles
     * requests. These replies come later, so the lists stay empty until then, and a panel opened
     * earlier has an empty component spinner. Listeners are attached after the requests are
     * queued, which is fine because Volley delivers replies on the main thread after this method
     * returns.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        cotizacionViewModel =
                ViewModelProviders.of(this).get(CotizacionViewModel.class);
        root = inflater.inflate(R.layout.fragment_cotizacion, container, false);
        correlativo = root.findViewById(R.id.correlativo);
        buscar = root.findViewById(R.id.buscar);
        localesHabilitados = root.findViewById(R.id.localesHabilitados);
        internamientos = root.findViewById(R.id.internamientos);
        refrescar = root.findViewById(R.id.refrescar);
        queue = Volley.newRequestQueue(root.getContext());
        detalle = new ArrayList<>();
        listaLocales = new ArrayList<>();
        listaInternamiento = new ArrayList<>();
        listaArticulos = new ArrayList<>();
        cabecera = new CotizacionCabecera();
        // Filling the locales spinner leads to its first selection reaching the listener below,
        // which lists internamientos and requests the articles a second time.
        locales();
        obtencionArticulos();
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank text triggers a search; the untrimmed text is what gets sent.
                if (correlativo.getText().toString().trim().length() != 0) {
                    // Sends the selected local and the typed number. The reply is parsed with the
                    // same fields as in listarInternamientos and replaces the current list in
                    // place.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "listarInternamientosSCB", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray respuesta = new JSONArray(response);
                                // Cleared only after the reply parsed as an array, so a reply that
                                // is not an array leaves the old rows shown and only logs the
                                // exception.
                                listaInternamiento.clear();
                                for (int i = 0; i < respuesta.length(); i++) {
                                    JSONObject jsonObject = respuesta.getJSONObject(i);
                                    Internamiento internamiento = new Internamiento();
                                    internamiento.setId(jsonObject.getInt("id"));
                                    internamiento.setCorrelativo(jsonObject.getInt("correlativo"));
                                    internamiento.setDescripcion(jsonObject.getString("descripcion"));
                                    internamiento.setFallas(jsonObject.getString("fallas"));
                                    internamiento.setFaltantes(jsonObject.getString("faltantes"));
                                    internamiento.setCliente(jsonObject.getString("cliente"));
                                    internamiento.setFecha(jsonObject.getString("fecha"));
                                    listaInternamiento.add(internamiento);
                                }
                                llenarInternamientos();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(root.getContext(), "ERROR AL BUSCAR INTERNAMIENTOS " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Nullable
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new HashMap<>();
                            map.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                            map.put("contra", MainActivity.usuarioRegistado.getContra());
                            // Volley calls getParams when it builds the body, so the spinner and
                            // the box are read at send time rather than at click time; the spinner
                            // must hold a selection by then.
                            map.put("local", localesHabilitados.getSelectedItem().toString());
                            map.put("idInternamiento", correlativo.getText().toString());
                            return map;
                        }
                    };
                    queue.add(stringRequest);
                } else
                    Toast.makeText(root.getContext(), "DIGITE EL Nº DE INTERNAMIENTO A BUSCAR", Toast.LENGTH_SHORT).show();
            }
        });
        refrescar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the whole list for the selected local, which also drops the narrowing
                // done by a search.
                listarInternamientos();
            }
        });
        localesHabilitados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the local reloads its internamientos and re-fetches the catalog;
                // listaArticulos is cleared and refilled only when that reply arrives.
                listarInternamientos();
                obtencionArticulos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        internamientos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "internamientoDisponible", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respuesta = new JSONObject(response);
                            // Passes the row's internal id for the upload, its correlativo for the
                            // header and its client as the default client.
                            panelCotizacion(listaInternamiento.get(position).getId(), listaInternamiento.get(position).getCorrelativo(), listaInternamiento.get(position).getCliente());
                        } catch (JSONException e) {
                            Toast.makeText(root.getContext(), "ERROR INTERNAMIENTO HABILITADO " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(root.getContext(), "ERROR AL BUSCAR INTERNAMIENTOS " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Nullable
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                        map.put("contra", MainActivity.usuarioRegistado.getContra());
                        // Sends the internal id, not the displayed correlativo.
                        map.put("idInternamiento", String.valueOf(listaInternamiento.get(position).getId()));
                        return map;
                    }
                };
                queue.add(stringRequest);
            }
        });
        // The version check runs once each time the view is created.
        ultimaVersion();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    /**
     * Loads the component catalog. Each array element is an article with its own listaMateriales
     * array, and both are parsed in server order. The list is cleared only once the reply parses
     * as an array; a malformed element ends the loop with the articles parsed so far kept.
     */
    public void obtencionArticulos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "listaArticulos", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray respuesta = new JSONArray(response);
                    listaArticulos.clear();
                    for (int i = 0; i < respuesta.length(); i++) {
                        Articulo articulo = new Articulo();
                        JSONObject jsonObject = respuesta.getJSONObject(i);
                        articulo.setId(jsonObject.getInt("id"));
                        articulo.setDescripcion(jsonObject.getString("descripcion"));
                        // getJSONArray throws if an article lacks listaMateriales, which ends the
                        // whole parse at that article and shows the first error toast.
                        JSONArray hijos = jsonObject.getJSONArray("listaMateriales");
                        ArrayList<Materiales> listaHijos = new ArrayList<>();
                        for (int j = 0; j < hijos.length(); j++) {
                            JSONObject object = hijos.getJSONObject(j);
                            Materiales materiales = new Materiales();
                            materiales.setId(object.getInt("id"));
                            materiales.setIdPadre(object.getInt("idPadre"));
                            materiales.setDescripcion(object.getString("descripcion"));
                            materiales.setStock(object.getInt("stock"));
                            materiales.setPrecio(object.getDouble("precio"));
                            listaHijos.add(materiales);
                        }
                        articulo.setListaMateriales(listaHijos);
                        listaArticulos.add(articulo);
                    }

                } catch (JSONException e) {
                    Toast.makeText(root.getContext(),"ERROR AL OBTENER ARTICULOS 1 "+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(),"ERROR AL OBTENER ARTICULOS 2 "+error.getMessage(),Toast.LENGTH_SHORT).show();
                // A network error re-issues the same request five seconds later, so a failure at
                // this point triggers another attempt without flooding the queue.
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        obtencionArticulos();
                    }
                }, 5000);
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Each catalog request carries the logged-in user's usuario and contra fields.
                map.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                map.put("contra", MainActivity.usuarioRegistado.getContra());
                return map;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Opens the quotation panel for one internamiento. idInternamiento goes with the upload.
     * correlativo is stored in the header when it is confirmed. clientePredeterminado fills the
     * client field only when the draft has no client yet.
     */
    public void panelCotizacion(int idInternamiento, int correlativo, String clientePredeterminado) {
        // A new dialog view is built on each call, with its fields seeded from cabecera and
        // componenteEF. Edits that were never confirmed are lost when the dialog closes, while
        // confirmed values come back.
        AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
        View view = getLayoutInflater().inflate(R.layout.cotizacion_principal, null);
        EditText componenteE = view.findViewById(R.id.componenteE);
        EditText observacion = view.findViewById(R.id.observacion);
        ImageButton agregarDetalle = view.findViewById(R.id.agregarDetalle);
        Spinner tipoComponente = view.findViewById(R.id.tipoComponente);
        RecyclerView lista_detalle = view.findViewById(R.id.lista_detalle);
        // Binds the shared detalle list, so lines added in earlier openings show again.
        llenarDetalle(lista_detalle, view);
        // Spinner entries mirror listaArticulos index for index; if the catalog has not arrived
        // yet, this array and the spinner are empty.
        String[] componentes = new String[listaArticulos.size()];
        for (int i = 0; i < componentes.length; i++) {
            componentes[i] = listaArticulos.get(i).getDescripcion();
        }
        ArrayAdapter array = new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, componentes);
        tipoComponente.setAdapter(array);
        // Restores the component of the last confirmation. Once laid out, the spinner reports this
        // selection to the listener set further down, which applies that component's field layout.
        tipoComponente.setSelection(cabecera.getPosicionComponente());
        EditText cliente = view.findViewById(R.id.cliente);
        EditText anio = view.findViewById(R.id.anio);
        EditText atencion = view.findViewById(R.id.atencion);
        EditText modelo = view.findViewById(R.id.modelo);
        EditText motor = view.findViewById(R.id.motor);
        EditText bomba = view.findViewById(R.id.bomba);
        EditText marca = view.findViewById(R.id.marca);
        EditText aplicacion = view.findViewById(R.id.aplicacion);
        EditText maquina = view.findViewById(R.id.maquina);
        EditText bin = view.findViewById(R.id.bin);
        EditText inyector = view.findViewById(R.id.inyector);
        EditText regulador = view.findViewById(R.id.regulador);
        EditText numero = view.findViewById(R.id.numero);
        // A client from a confirmed header wins over the internamiento's client, even when the
        // panel is opened from another row.
        if(cabecera.getCliente()!=null)
            cliente.setText(cabecera.getCliente());
        else
            cliente.setText(clientePredeterminado);
        // componenteEF holds the typed component of the last confirmation, so its text and the
        // full-field layout below return on reopen.
        componenteE.setText(componenteEF);
        anio.setText(cabecera.getAnio());
        atencion.setText(cabecera.getAtencion());
        modelo.setText(cabecera.getModelo());
        motor.setText(cabecera.getMotor());
        bomba.setText(cabecera.getModeloBomba());
        marca.setText(cabecera.getMarca());
        aplicacion.setText(cabecera.getAplicacion());
        maquina.setText(cabecera.getMaquina());
        bin.setText(cabecera.getBin());
        inyector.setText(cabecera.getInyector());
        regulador.setText(cabecera.getRegulador());
        numero.setText(cabecera.getNumero());
        // Each of these layouts wraps one header field row; the blocks below show or hide them by
        // component. Cliente and atención have no wrapper and always show.
        LinearLayout lnumero = view.findViewById(R.id.lnumero);
        LinearLayout lmodelo = view.findViewById(R.id.lmodelo);
        LinearLayout lanio = view.findViewById(R.id.lanio);
        LinearLayout lmotor = view.findViewById(R.id.lmotor);
        LinearLayout lbomba = view.findViewById(R.id.lbomba);
        LinearLayout lmarca = view.findViewById(R.id.lmarca);
        LinearLayout laplicacion = view.findViewById(R.id.laplicacion);
        LinearLayout lmaquina = view.findViewById(R.id.lmaquina);
        LinearLayout lbin = view.findViewById(R.id.lbin);
        LinearLayout linyector = view.findViewById(R.id.linyector);
        LinearLayout lregulador = view.findViewById(R.id.lregulador);
        Button confirmarDatos = view.findViewById(R.id.confirmarDatos);
        Button generarCotizacion = view.findViewById(R.id.generarCotizacion);
        builder.setView(view);
        AlertDialog cotizacionTT = builder.create();
        cotizacionTT.show();
        // Generation stays hidden and disabled until confirmation. The check after the listeners
        // turns it back on if this draft was already confirmed.
        generarCotizacion.setVisibility(View.INVISIBLE);
        generarCotizacion.setEnabled(false);
        // A confirmed typed component shows all eleven field rows and locks the spinner, the same
        // as typing one in the box below.
        if(componenteEF.trim().length()>0){
            tipoComponente.setEnabled(false);
            lmodelo.setVisibility(View.VISIBLE);
            lmotor.setVisibility(View.VISIBLE);
            lbomba.setVisibility(View.VISIBLE);
            lmarca.setVisibility(View.VISIBLE);
            laplicacion.setVisibility(View.VISIBLE);
            lbin.setVisibility(View.VISIBLE);
            lregulador.setVisibility(View.VISIBLE);
            linyector.setVisibility(View.VISIBLE);
            lmaquina.setVisibility(View.VISIBLE);
            lanio.setVisibility(View.VISIBLE);
            lnumero.setVisibility(View.VISIBLE);
            // Binds detalle again; it is the same list, so the rows shown do not change.
            llenarDetalle(lista_detalle, view);
        }
        componenteE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-blank text locks the spinner and shows every field row, whatever
                // component is selected.
                if(componenteE.getText().toString().trim().length()>0){
                    tipoComponente.setEnabled(false);
                    lmodelo.setVisibility(View.VISIBLE);
                    lmotor.setVisibility(View.VISIBLE);
                    lbomba.setVisibility(View.VISIBLE);
                    lmarca.setVisibility(View.VISIBLE);
                    laplicacion.setVisibility(View.VISIBLE);
                    lbin.setVisibility(View.VISIBLE);
                    lregulador.setVisibility(View.VISIBLE);
                    linyector.setVisibility(View.VISIBLE);
                    lmaquina.setVisibility(View.VISIBLE);
                    lanio.setVisibility(View.VISIBLE);
                    lnumero.setVisibility(View.VISIBLE);
                    llenarDetalle(lista_detalle, view);
                }else{
                    // Clearing the text unlocks the spinner and reapplies the selected position's
                    // layout, the same table as the spinner listener. Position 0 hides inyector,
                    // maquina, año and número; 1 hides aplicación, maquina, año and número; 2
                    // hides aplicación, regulador and número. Positions 3 to 6 keep only modelo,
                    // marca and número, and positions above 6 show all rows.
                    tipoComponente.setEnabled(true);
                    int position = tipoComponente.getSelectedItemPosition();
                    if (position == 0) {
                        lmodelo.setVisibility(View.VISIBLE);
                        lmotor.setVisibility(View.VISIBLE);
                        lbomba.setVisibility(View.VISIBLE);
                        lmarca.setVisibility(View.VISIBLE);
                        laplicacion.setVisibility(View.VISIBLE);
                        lbin.setVisibility(View.VISIBLE);
                        lregulador.setVisibility(View.VISIBLE);
                        linyector.setVisibility(View.GONE);
                        lmaquina.setVisibility(View.GONE);
                        lanio.setVisibility(View.GONE);
                        lnumero.setVisibility(View.GONE);
                    }
                    if (position == 1) {
                        lmodelo.setVisibility(View.VISIBLE);
                        lmotor.setVisibility(View.VISIBLE);
                        lbomba.setVisibility(View.VISIBLE);
                        lmarca.setVisibility(View.VISIBLE);
                        laplicacion.setVisibility(View.GONE);
                        lbin.setVisibility(View.VISIBLE);
                        lregulador.setVisibility(View.VISIBLE);
                        linyector.setVisibility(View.VISIBLE);
                        lmaquina.setVisibility(View.GONE);
                        lanio.setVisibility(View.GONE);
                        lnumero.setVisibility(View.GONE);
                    }
                    if (position == 2) {
                        lmodelo.setVisibility(View.VISIBLE);
                        lmotor.setVisibility(View.VISIBLE);
                        lbomba.setVisibility(View.VISIBLE);
                        lmarca.setVisibility(View.VISIBLE);
                        laplicacion.setVisibility(View.GONE);
                        lbin.setVisibility(View.VISIBLE);
                        lregulador.setVisibility(View.GONE);
                        linyector.setVisibility(View.VISIBLE);
                        lmaquina.setVisibility(View.VISIBLE);
                        lanio.setVisibility(View.VISIBLE);
                        lnumero.setVisibility(View.GONE);
                    }
                    if (position == 3 || position == 4 || position == 5 || position == 6 ) {
                        lmodelo.setVisibility(View.VISIBLE);
                        lmotor.setVisibility(View.GONE);
                        lbomba.setVisibility(View.GONE);
                        lmarca.setVisibility(View.VISIBLE);
                        laplicacion.setVisibility(View.GONE);
                        lbin.setVisibility(View.GONE);
                        lregulador.setVisibility(View.GONE);
                        linyector.setVisibility(View.GONE);
                        lmaquina.setVisibility(View.GONE);
                        lanio.setVisibility(View.GONE);
                        lnumero.setVisibility(View.VISIBLE);
                    }
                    if (position > 6 ) {
                        lmodelo.setVisibility(View.VISIBLE);
                        lmotor.setVisibility(View.VISIBLE);
                        lbomba.setVisibility(View.VISIBLE);
                        lmarca.setVisibility(View.VISIBLE);
                        laplicacion.setVisibility(View.VISIBLE);
                        lbin.setVisibility(View.VISIBLE);
                        lregulador.setVisibility(View.VISIBLE);
                        linyector.setVisibility(View.VISIBLE);
                        lmaquina.setVisibility(View.VISIBLE);
                        lanio.setVisibility(View.VISIBLE);
                        lnumero.setVisibility(View.VISIBLE);
                    }
                    // detalle is rebound only when the position differs from the confirmed one;
                    // the list content is the same either way.
                    if (cabecera.getPosicionComponente() != position) {
                        llenarDetalle(lista_detalle, view);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        agregarDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element array, so the anonymous listeners can switch the filter source
                // from the selected component's materials to the full inventory once it loads.
                final boolean[] enPrincipal = {true};
                // Holds the full inventory once loaded. materialesAux is the filtered view the
                // ListView shows, and row positions index into it.
                final ArrayList<Materiales> listaMateriales = new ArrayList<>();
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View vistaD = getLayoutInflater().inflate(R.layout.buscar_hijo, null);
                EditText pieza = vistaD.findViewById(R.id.pieza);
                ListView lista_materiales = vistaD.findViewById(R.id.lista_materiales);
                Button todosMateriales = vistaD.findViewById(R.id.todosMateriales);
                builder.setView(vistaD);
                builder.create().show();
                final ArrayList<Materiales> materialesAux = new ArrayList<>();
                // Copies each material of the selected component into new objects, so later edits
                // never reach the catalog. idPadre is set to the article's id, not to the value
                // the material carried.
                for (int i = 0; i < listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().size(); i++) {
                    Materiales materiales = new Materiales();
                    materiales.setIdPadre(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getId());
                    materiales.setId(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getId());
                    materiales.setDescripcion(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getDescripcion());
                    materiales.setPrecio(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getPrecio());
                    materiales.setStock(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getStock());
                    materialesAux.add(materiales);
                }
                llenarListView(lista_materiales, materialesAux, vistaD);
                todosMateriales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptied once the reply parses. On success it holds the whole inventory
                        // instead of the component's materials; on failure it keeps the rows shown.
                        final ProgressDialog progressDialog = new ProgressDialog(root.getContext());
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("ACTUALIZANDO");
                        progressDialog.setMessage("ESPERE...");
                        progressDialog.show();
                        // listarInventarioApp returns the whole inventory; the price is read from
                        // its pv field.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "listarInventarioApp", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONArray respuesta = new JSONArray(response);
                                    // Both lists are refilled with the same objects, so each
                                    // inventory row is one shared instance in both.
                                    materialesAux.clear();
                                    listaMateriales.clear();
                                    for (int i = 0; i < respuesta.length(); i++) {
                                        JSONObject jsonObject = respuesta.getJSONObject(i);
                                        Materiales materiales = new Materiales();
                                        // Inventory rows get idPadre 7 whatever component is
                                        // selected, and the add dialog copies that idPadre into
                                        // the line.
                                        materiales.setIdPadre(7);
                                        materiales.setId(jsonObject.getInt("id"));
                                        materiales.setDescripcion(jsonObject.getString("descripcion"));
                                        materiales.setPrecio(jsonObject.getDouble("pv"));
                                        materiales.setStock(jsonObject.getInt("stock"));
                                        materialesAux.add(materiales);
                                        listaMateriales.add(materiales);
                                    }
                                    // From here on the search box filters listaMateriales, until
                                    // this picker is closed.
                                    enPrincipal[0] = false;
                                    llenarListView(lista_materiales, materialesAux, vistaD);
                                    progressDialog.dismiss();
                                } catch (JSONException e) {
                                    Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                Toast.makeText(root.getContext(), "ERROR AL LISTAR EL INVENTARIO " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Nullable
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                                params.put("contra", MainActivity.usuarioRegistado.getContra());
                                return params;
                            }
                        };
                        queue.add(stringRequest);
                    }
                });
                pieza.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The typed text is upper-cased and matched as a substring with indexOf,
                        // which is case-sensitive. Typing "sello" searches for "SELLO" and matches
                        // only descriptions containing it in upper case. Empty text matches every
                        // row, because indexOf of an empty string is 0.
                        String pieza_ = pieza.getText().toString().toUpperCase();
                        // Cleared before refilling, so materialesAux positions stay aligned with
                        // the ListView rows after each keystroke.
                        materialesAux.clear();
                        if (enPrincipal[0] == true) {
                            // Before the inventory loads, the source is the component currently
                            // selected in the panel, read again on every keystroke.
                            for (int i = 0; i < listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().size(); i++) {
                                if(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getDescripcion().indexOf(pieza_)>-1) {
                                    Materiales materiales = new Materiales();
                                    materiales.setIdPadre(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getId());
                                    materiales.setId(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getId());
                                    materiales.setDescripcion(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getDescripcion());
                                    materiales.setPrecio(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getPrecio());
                                    materiales.setStock(listaArticulos.get(tipoComponente.getSelectedItemPosition()).getListaMateriales().get(i).getStock());
                                    materialesAux.add(materiales);
                                }
                            }
                        } else {
                            // After the inventory loads, idPadre is copied from the inventory row,
                            // which keeps the value set when it was loaded.
                            for (int i = 0; i < listaMateriales.size(); i++) {
                                if (listaMateriales.get(i).getDescripcion().indexOf(pieza_) > -1) {
                                    Materiales materiales = new Materiales();
                                    materiales.setIdPadre(listaMateriales.get(i).getIdPadre());
                                    materiales.setId(listaMateriales.get(i).getId());
                                    materiales.setDescripcion(listaMateriales.get(i).getDescripcion());
                                    materiales.setPrecio(listaMateriales.get(i).getPrecio());
                                    materiales.setStock(listaMateriales.get(i).getStock());
                                    materialesAux.add(materiales);
                                }
                            }
                        }
                        llenarListView(lista_materiales, materialesAux, vistaD);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                lista_materiales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                        View view1 = getLayoutInflater().inflate(R.layout.agregar_detalle, null);
                        EditText codigos = view1.findViewById(R.id.codigos);
                        TextView material = view1.findViewById(R.id.material);
                        EditText cantidad = view1.findViewById(R.id.cantidad);
                        // The quantity starts at 1 for a new line.
                        cantidad.setText("1");
                        Button eliminar = view1.findViewById(R.id.eliminar);
                        Button agregar = view1.findViewById(R.id.agregar);
                        material.setText("MATERIAL : " + materialesAux.get(position).getDescripcion());
                        builder.setView(view1);
                        final AlertDialog crearAddD = builder.create();
                        crearAddD.show();
                        // Each tap builds a new Materiales, so each added line is its own object.
                        // disponible takes the row's stock, and stock is later overwritten with
                        // the quantity.
                        final Materiales mate = new Materiales();
                        mate.setIdPadre(materialesAux.get(position).getIdPadre());
                        mate.setId(materialesAux.get(position).getId());
                        mate.setDescripcion(materialesAux.get(position).getDescripcion());
                        mate.setPrecio(materialesAux.get(position).getPrecio());
                        mate.setDisponible(materialesAux.get(position).getStock());
                        eliminar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the first draft line with this material's id and stops.
                                // If the same material was added twice, one click removes one of
                                // them.
                                for (int i = 0; i < detalle.size(); i++) {
                                    if (detalle.get(i).getId() == mate.getId()) {
                                        detalle.remove(i);
                                        Toast.makeText(root.getContext(), "MATERIAL ELIMINADO", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                                crearAddD.dismiss();
                                // Redraws the panel's line list from the captured view, even when
                                // no line matched.
                                llenarDetalle(lista_detalle, view);
                            }
                        });
                        agregar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The quantity field must hold a whole number for
                                // Integer.parseInt, or the line is refused. It starts as "1".
                                mate.setCodigo(codigos.getText().toString());
                                try {
                                    mate.setStock(Integer.parseInt(cantidad.getText().toString())); //stock es la cantidad a usar en la cotización
                                } catch (NumberFormatException e) {
                                    Toast.makeText(root.getContext(), "DIGITE LA CANTIDAD CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(root.getContext(), "MATERIAL AGREGADO", Toast.LENGTH_SHORT).show();
                                // No duplicate check is made, so adding the same material again
                                // appends another line.
                                detalle.add(mate);
                                llenarDetalle(lista_detalle, view);
                                crearAddD.dismiss();
                            }
                        });
                    }
                });
            }
        });
        // Applies the field layout for the selected position, using the same table as when the
        // typed component is cleared. The last block also runs when componenteEF is non-empty, so
        // a confirmed typed component always ends with every row shown.
        tipoComponente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                if (position == 0) {
                    lmodelo.setVisibility(View.VISIBLE);
                    lmotor.setVisibility(View.VISIBLE);
                    lbomba.setVisibility(View.VISIBLE);
                    lmarca.setVisibility(View.VISIBLE);
                    laplicacion.setVisibility(View.VISIBLE);
                    lbin.setVisibility(View.VISIBLE);
                    lregulador.setVisibility(View.VISIBLE);
                    linyector.setVisibility(View.GONE);
                    lmaquina.setVisibility(View.GONE);
                    lanio.setVisibility(View.GONE);
                    lnumero.setVisibility(View.GONE);
                }
                if (position == 1) {
                    lmodelo.setVisibility(View.VISIBLE);
                    lmotor.setVisibility(View.VISIBLE);
                    lbomba.setVisibility(View.VISIBLE);
                    lmarca.setVisibility(View.VISIBLE);
                    laplicacion.setVisibility(View.GONE);
                    lbin.setVisibility(View.VISIBLE);
                    lregulador.setVisibility(View.VISIBLE);
                    linyector.setVisibility(View.VISIBLE);
                    lmaquina.setVisibility(View.GONE);
                    lanio.setVisibility(View.GONE);
                    lnumero.setVisibility(View.GONE);
                }
                if (position == 2) {
                    lmodelo.setVisibility(View.VISIBLE);
                    lmotor.setVisibility(View.VISIBLE);
                    lbomba.setVisibility(View.VISIBLE);
                    lmarca.setVisibility(View.VISIBLE);
                    laplicacion.setVisibility(View.GONE);
                    lbin.setVisibility(View.VISIBLE);
                    lregulador.setVisibility(View.GONE);
                    linyector.setVisibility(View.VISIBLE);
                    lmaquina.setVisibility(View.VISIBLE);
                    lanio.setVisibility(View.VISIBLE);
                    lnumero.setVisibility(View.GONE);
                }
                if (position == 3 || position == 4 || position == 5 || position == 6 ) {
                    lmodelo.setVisibility(View.VISIBLE);
                    lmotor.setVisibility(View.GONE);
                    lbomba.setVisibility(View.GONE);
                    lmarca.setVisibility(View.VISIBLE);
                    laplicacion.setVisibility(View.GONE);
                    lbin.setVisibility(View.GONE);
                    lregulador.setVisibility(View.GONE);
                    linyector.setVisibility(View.GONE);
                    lmaquina.setVisibility(View.GONE);
                    lanio.setVisibility(View.GONE);
                    lnumero.setVisibility(View.VISIBLE);
                }
                if (position > 6 || componenteEF.trim().length() > 0) {
                    lmodelo.setVisibility(View.VISIBLE);
                    lmotor.setVisibility(View.VISIBLE);
                    lbomba.setVisibility(View.VISIBLE);
                    lmarca.setVisibility(View.VISIBLE);
                    laplicacion.setVisibility(View.VISIBLE);
                    lbin.setVisibility(View.VISIBLE);
                    lregulador.setVisibility(View.VISIBLE);
                    linyector.setVisibility(View.VISIBLE);
                    lmaquina.setVisibility(View.VISIBLE);
                    lanio.setVisibility(View.VISIBLE);
                    lnumero.setVisibility(View.VISIBLE);
                }
                // Compared with the confirmed position, so landing on the confirmed component, as
                // happens on reopen, skips the rebind.
                if (cabecera.getPosicionComponente() != position) {
                    llenarDetalle(lista_detalle, view);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the confirmed state for a draft confirmed in an earlier opening.
        if (confirmadoDatos == true) {
            confirmarDatos.setText("CONFIRMADO");
            generarCotizacion.setVisibility(View.VISIBLE);
            generarCotizacion.setEnabled(true);
        }
        confirmarDatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the header is rebuilt, so reopening restores the typed component
                // and its layout.
                componenteEF = componenteE.getText().toString();
                // A new header on each confirmation, so values from an earlier confirmation never
                // linger. Every field is read from the form, including hidden rows, which keep
                // whatever text they were seeded with.
                cabecera = new CotizacionCabecera();
                cabecera.setCorrelativo(correlativo);
                // Stored so the PDF layout, the restored spinner selection and the upload's
                // codPadre all use the confirmed component. A typed component names the
                // quotation in place of the spinner's.
                cabecera.setPosicionComponente(tipoComponente.getSelectedItemPosition());
                cabecera.setComponente(componenteEF.trim().length() > 0 ? componenteEF : tipoComponente.getSelectedItem().toString());
                cabecera.setCliente(cliente.getText().toString());
                cabecera.setAtencion(atencion.getText().toString());
                cabecera.setMarca(marca.getText().toString());
                cabecera.setModelo(modelo.getText().toString());
                cabecera.setMotor(motor.getText().toString());
                cabecera.setModeloBomba(bomba.getText().toString());
                cabecera.setAplicacion(aplicacion.getText().toString());
                cabecera.setMaquina(maquina.getText().toString());
                cabecera.setInyector(inyector.getText().toString());
                cabecera.setRegulador(regulador.getText().toString());
                cabecera.setBin(bin.getText().toString());
                cabecera.setNumero(numero.getText().toString());
                cabecera.setAnio(anio.getText().toString());
                Toast.makeText(root.getContext(), "CABECERA DE LA COTIZACIÓN CONFIRMADA", Toast.LENGTH_SHORT).show();
                confirmadoDatos = true;
                if (confirmadoDatos == true) {
                    confirmarDatos.setText("CONFIRMADO");
                    generarCotizacion.setVisibility(View.VISIBLE);
                    generarCotizacion.setEnabled(true);
                }
            }
        });
        generarCotizacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before generating; CANCELAR leaves the draft as it is.
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setTitle("¿ ESTAS SEGURO DE GENERAR LA COTIZACIÓN ?")
                        .setPositiveButton("GENERAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // PDF building and file I/O run off the main thread. Everything
                                // that touches dialogs or the request queue afterwards is posted
                                // back through root.post, which never runs once the screen is gone.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A4 page with 10-point margins on all four sides.
                                            Document document2 = new Document(PageSize.A4);
                                            document2.setMargins(10, 10, 10, 10);
                                            // The path is fixed and the file is overwritten each
                                            // time. If the directory does not exist,
                                            // FileOutputStream throws and the catch below shows
                                            // the error toast.
                                            String ruta = Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/Cotizacion.pdf";
                                            PdfWriter writer2 = PdfWriter.getInstance(document2, new FileOutputStream(ruta));
                                            document2.open();
                                            // fuente2, bold size 12, is used for the title,
                                            // fuente5, size 10, for body text, and fuente6, bold
                                            // size 10, for table headings.
                                            Font fuente2 = new Font();
                                            fuente2.setSize(12);
                                            fuente2.setStyle(Font.BOLD);
                                            Font fuente3 = new Font();
                                            fuente3.setSize(12);
                                            fuente3.setStyle(Font.BOLD);
                                            fuente3.setColor(BaseColor.BLUE);
                                            Font fuente4 = new Font();
                                            fuente4.setSize(12);
                                            fuente4.setStyle(Font.BOLD);
                                            fuente4.setColor(BaseColor.RED);
                                            Font fuente5 = new Font();
                                            fuente5.setSize(10);
                                            Font fuente6 = new Font();
                                            fuente6.setStyle(Font.BOLD);
                                            fuente6.setSize(10);
                                            Font fuente7 = new Font();
                                            fuente7.setSize(7);
                                            Font fuente8 = new Font();
                                            fuente8.setStyle(Font.BOLD);
                                            fuente8.setColor(BaseColor.WHITE);
                                            fuente8.setSize(10);
                                            PdfPTable tablaEncabezado = new PdfPTable(1);
                                            PdfPCell celdaTotal2 = new PdfPCell();
                                            // The title is the header's component, which is the
                                            // typed component or the spinner text chosen at
                                            // confirmation.
                                            Paragraph componente = new Paragraph(new Phrase(cabecera.getComponente(), fuente2));
                                            componente.setAlignment(Paragraph.ALIGN_CENTER);
                                            componente.setPaddingTop(20f);
                                            document2.add(componente);
                                            // A paragraph holding two line breaks separates the
                                            // title from the date.
                                            document2.add(new Paragraph("\n\n"));
                                            Calendar calendar = Calendar.getInstance();
                                            // Day and month are zero-padded to two digits.
                                            // Calendar.MONTH counts from 0, hence the +1: day 5
                                            // gives "05", and month index 8 gives "09".
                                            String diaActual = calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : String.valueOf(calendar.get(Calendar.DATE));
                                            String mes = (calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : String.valueOf(calendar.get(Calendar.MONTH) + 1);
                                            String fecha = diaActual + "/" + mes + "/" + calendar.get(Calendar.YEAR);
                                            Paragraph fechaP = new Paragraph("FECHA : " + fecha, fuente5);
                                            fechaP.setAlignment(Paragraph.ALIGN_RIGHT);
                                            document2.add(fechaP);
                                            // The layout follows the confirmed position. Non-blank
                                            // text in the dialog's component box, read at
                                            // generation time, forces the full list of thirteen
                                            // labelled lines instead.
                                            if (cabecera.getPosicionComponente() > 6 || componenteE.getText().toString().trim().length() > 0) {
                                                document2.add(new Paragraph("ATENCION : " + cabecera.getAtencion(), fuente5));
                                                document2.add(new Paragraph("OT : " + cabecera.getCorrelativo(), fuente5));
                                                document2.add(new Paragraph("NUMERO : " + cabecera.getNumero(), fuente5));
                                                document2.add(new Paragraph("MODELO UNIDAD : " + cabecera.getModelo(), fuente5));
                                                document2.add(new Paragraph("MOTOR : " + cabecera.getMotor(), fuente5));
                                                document2.add(new Paragraph("MODELO BOMBA : " + cabecera.getModeloBomba(), fuente5));
                                                document2.add(new Paragraph("MARCA : " + cabecera.getMarca(), fuente5));
                                                document2.add(new Paragraph("APLICACION : " + cabecera.getAplicacion(), fuente5));
                                                document2.add(new Paragraph("MAQUINA : " + cabecera.getMaquina(), fuente5));
                                                document2.add(new Paragraph("B/I N° : " + cabecera.getBin(), fuente5));
                                                document2.add(new Paragraph("INYECTOR : " + cabecera.getInyector(), fuente5));
                                                document2.add(new Paragraph("REGULADOR : " + cabecera.getRegulador(), fuente5));
                                                document2.add(new Paragraph("AÑO : " + cabecera.getAnio(), fuente5));
                                            } else {
                                                // Positions above 6 were handled above, so this
                                                // block covers positions 3 to 6: attention, a row
                                                // with number and OT, then model and brand.
                                                if (cabecera.getPosicionComponente() > 2) {
                                                    document2.add(new Paragraph("ATENCION : " + cabecera.getAtencion(), fuente5));
                                                    PdfPTable tablaNumero = new PdfPTable(2);
                                                    // Widths 2:1 give the number cell two thirds of the
                                                    // row and OT one third.
                                                    tablaNumero.setWidths(new int[]{2, 1});
                                                    tablaNumero.setWidthPercentage(100f);
                                                    PdfPCell numero = new PdfPCell(new Phrase("NUMERO : " + cabecera.getNumero(), fuente5));
                                                    numero.setBorder(PdfPCell.NO_BORDER);
                                                    tablaNumero.addCell(numero);
                                                    PdfPCell ot = new PdfPCell(new Phrase("OT : " + cabecera.getCorrelativo(), fuente5));
                                                    ot.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                                                    ot.setBorder(PdfPCell.NO_BORDER);
                                                    tablaNumero.addCell(ot);
                                                    document2.add(tablaNumero);
                                                    document2.add(new Paragraph("MODELO : " + cabecera.getModelo(), fuente5));
                                                    document2.add(new Paragraph("MARCA : " + cabecera.getMarca(), fuente5));
                                                }
                                                // Positions 0, 1 and 2 each print attention and then
                                                // borderless two-column rows, pairing fields as the
                                                // form shows them for that component.
                                                if (cabecera.getPosicionComponente() == 0) {
                                                    document2.add(new Paragraph("ATENCION : " + cabecera.getAtencion(), fuente5));
                                                    PdfPTable modeloA = new PdfPTable(2);
                                                    // Full page width split into two equal halves.
                                                    modeloA.setWidthPercentage(100f);
                                                    modeloA.setWidths(new int[]{1, 1});
                                                    PdfPCell modelo = new PdfPCell(new Phrase("MODELO DE UNIDAD : " + cabecera.getModelo(), fuente5));
                                                    modelo.setBorder(PdfPCell.NO_BORDER);
                                                    modeloA.addCell(modelo);
                                                    PdfPCell ot = new PdfPCell(new Phrase("OT : " + cabecera.getCorrelativo(), fuente5));
                                                    ot.setBorder(PdfPCell.NO_BORDER);
                                                    modeloA.addCell(ot);
                                                    document2.add(modeloA);
                                                    PdfPTable motorA = new PdfPTable(2);
                                                    motorA.setWidthPercentage(100f);
                                                    motorA.setWidths(new int[]{1, 1});
                                                    PdfPCell motor = new PdfPCell(new Phrase("MOTOR : " + cabecera.getMotor(), fuente5));
                                                    motor.setBorder(PdfPCell.NO_BORDER);
                                                    motorA.addCell(motor);
                                                    PdfPCell aplicacion = new PdfPCell(new Phrase("APLICACIÓN : " + cabecera.getAplicacion(), fuente5));
                                                    aplicacion.setBorder(PdfPCell.NO_BORDER);
                                                    motorA.addCell(aplicacion);
                                                    document2.add(motorA);
                                                    PdfPTable modeloB = new PdfPTable(2);
                                                    modeloB.setWidthPercentage(100f);
                                                    modeloB.setWidths(new int[]{1, 1});
                                                    PdfPCell modeloBomba = new PdfPCell(new Phrase("MODELO BOMBA : " + cabecera.getModeloBomba(), fuente5));
                                                    modeloBomba.setBorder(PdfPCell.NO_BORDER);
                                                    modeloB.addCell(modeloBomba);
                                                    PdfPCell bin = new PdfPCell(new Phrase("B/I Nº : " + cabecera.getBin(), fuente5));
                                                    bin.setBorder(PdfPCell.NO_BORDER);
                                                    modeloB.addCell(bin);
                                                    document2.add(modeloB);
                                                    PdfPTable marcaR = new PdfPTable(2);
                                                    marcaR.setWidthPercentage(100f);
                                                    marcaR.setWidths(new int[]{1, 1});
                                                    PdfPCell marca = new PdfPCell(new Phrase("MARCA : " + cabecera.getMarca(), fuente5));
                                                    marca.setBorder(PdfPCell.NO_BORDER);
                                                    marcaR.addCell(marca);
                                                    PdfPCell regulador = new PdfPCell(new Phrase("REGULADOR : " + cabecera.getRegulador(), fuente5));
                                                    regulador.setBorder(PdfPCell.NO_BORDER);
                                                    marcaR.addCell(regulador);
                                                    document2.add(marcaR);
                                                }
                                                if (cabecera.getPosicionComponente() == 1) {
                                                    document2.add(new Paragraph("ATENCION : " + cabecera.getAtencion(), fuente5));
                                                    PdfPTable modeloA = new PdfPTable(2);
                                                    modeloA.setWidthPercentage(100f);
                                                    modeloA.setWidths(new int[]{1, 1});
                                                    PdfPCell modelo = new PdfPCell(new Phrase("MODELO DE UNIDAD : " + cabecera.getModelo(), fuente5));
                                                    modelo.setBorder(PdfPCell.NO_BORDER);
                                                    modeloA.addCell(modelo);
                                                    PdfPCell ot = new PdfPCell(new Phrase("OT : " + cabecera.getCorrelativo(), fuente5));
                                                    ot.setBorder(PdfPCell.NO_BORDER);
                                                    modeloA.addCell(ot);
                                                    document2.add(modeloA);
                                                    PdfPTable motorA = new PdfPTable(2);
                                                    motorA.setWidthPercentage(100f);
                                                    motorA.setWidths(new int[]{1, 1});
                                                    PdfPCell motor = new PdfPCell(new Phrase("MOTOR : " + cabecera.getMotor(), fuente5));
                                                    motor.setBorder(PdfPCell.NO_BORDER);
                                                    motorA.addCell(motor);
                                                    PdfPCell bin = new PdfPCell(new Phrase("B/I Nº : " + cabecera.getBin(), fuente5));
                                                    bin.setBorder(PdfPCell.NO_BORDER);
                                                    motorA.addCell(bin);
                                                    document2.add(motorA);
                                                    PdfPTable modeloB = new PdfPTable(2);
                                                    modeloB.setWidthPercentage(100f);
                                                    modeloB.setWidths(new int[]{1, 1});
                                                    PdfPCell modeloBomba = new PdfPCell(new Phrase("MODELO BOMBA : " + cabecera.getModeloBomba(), fuente5));
                                                    modeloBomba.setBorder(PdfPCell.NO_BORDER);
                                                    modeloB.addCell(modeloBomba);
                                                    PdfPCell inyector = new PdfPCell(new Phrase("INYECTOR : " + cabecera.getInyector(), fuente5));
                                                    inyector.setBorder(PdfPCell.NO_BORDER);
                                                    modeloB.addCell(inyector);
                                                    document2.add(modeloB);
                                                    PdfPTable marcaR = new PdfPTable(2);
                                                    marcaR.setWidthPercentage(100f);
                                                    marcaR.setWidths(new int[]{1, 1});
                                                    PdfPCell marca = new PdfPCell(new Phrase("MARCA : " + cabecera.getMarca(), fuente5));
                                                    marca.setBorder(PdfPCell.NO_BORDER);
                                                    marcaR.addCell(marca);
                                                    PdfPCell regulador = new PdfPCell(new Phrase("REGULADOR : " + cabecera.getRegulador(), fuente5));
                                                    regulador.setBorder(PdfPCell.NO_BORDER);
                                                    marcaR.addCell(regulador);
                                                    document2.add(marcaR);
                                                }
                                                // Position 2 puts attention in its own one-cell
                                                // table, then pairs modelo with maquina, motor with
                                                // B/I, bomba with inyector and marca with año.
                                                if (cabecera.getPosicionComponente() == 2) {
                                                    PdfPTable tablaAtencion = new PdfPTable(1);
                                                    tablaAtencion.setWidthPercentage(100f);
                                                    PdfPCell atencionC = new PdfPCell(new Phrase("ATENCION : " + cabecera.getAtencion(), fuente5));
                                                    atencionC.setBorder(PdfPCell.NO_BORDER);
                                                    tablaAtencion.addCell(atencionC);
                                                    document2.add(tablaAtencion);
                                                    PdfPTable modeloUnidad = new PdfPTable(2);
                                                    modeloUnidad.setWidthPercentage(100f);
                                                    modeloUnidad.setWidths(new int[]{1, 1});
                                                    PdfPCell modelo = new PdfPCell(new Phrase("MODELO DE UNIDAD : " + cabecera.getModelo(), fuente5));
                                                    modelo.setBorder(PdfPCell.NO_BORDER);
                                                    modeloUnidad.addCell(modelo);
                                                    PdfPCell maquinaC = new PdfPCell(new Phrase("MAQUINA APLICACIÓN : " + cabecera.getMaquina(), fuente5));
                                                    maquinaC.setBorder(PdfPCell.NO_BORDER);
                                                    modeloUnidad.addCell(maquinaC);
                                                    document2.add(modeloUnidad);
                                                    PdfPTable motorNS = new PdfPTable(2);
                                                    motorNS.setWidthPercentage(100f);
                                                    motorNS.setWidths(new int[]{1, 1});
                                                    PdfPCell motorC = new PdfPCell(new Phrase("MOTOR : " + cabecera.getMotor(), fuente5));
                                                    motorC.setBorder(PdfPCell.NO_BORDER);
                                                    motorNS.addCell(motorC);
                                                    PdfPCell nserie = new PdfPCell(new Phrase("B/I Nº : " + cabecera.getBin(), fuente5));
                                                    nserie.setBorder(PdfPCell.NO_BORDER);
                                                    motorNS.addCell(nserie);
                                                    document2.add(motorNS);
                                                    PdfPTable bomba = new PdfPTable(2);
                                                    bomba.setWidthPercentage(100f);
                                                    bomba.setWidths(new int[]{1, 1});
                                                    PdfPCell bombaC = new PdfPCell(new Phrase("MODELO BOMBA : " + cabecera.getModeloBomba(), fuente5));
                                                    bombaC.setBorder(PdfPCell.NO_BORDER);
                                                    bomba.addCell(bombaC);
                                                    PdfPCell inyector = new PdfPCell(new Phrase("INYECTOR : " + cabecera.getInyector(), fuente5));
                                                    inyector.setBorder(PdfPCell.NO_BORDER);
                                                    bomba.addCell(inyector);
                                                    document2.add(bomba);
                                                    PdfPTable marcaA = new PdfPTable(2);
                                                    marcaA.setWidthPercentage(100f);
                                                    marcaA.setWidths(new int[]{1, 1});
                                                    PdfPCell marcaC = new PdfPCell(new Phrase("MARCA : " + cabecera.getMarca(), fuente5));
                                                    marcaC.setBorder(PdfPCell.NO_BORDER);
                                                    marcaA.addCell(marcaC);
                                                    PdfPCell anioC = new PdfPCell(new Phrase("AÑO : " + cabecera.getAnio(), fuente5));
                                                    anioC.setBorder(PdfPCell.NO_BORDER);
                                                    marcaA.addCell(anioC);
                                                    document2.add(marcaA);
                                                }
                                            }
                                            document2.add(new Paragraph("\n"));
                                            // Five columns with relative widths 1:1:1:2:3 out of
                                            // 8. Item, quantity and available each take 12.5
                                            // percent, code 25 percent and description 37.5
                                            // percent.
                                            PdfPTable tablaC = new PdfPTable(5);
                                            tablaC.setWidthPercentage(100f);
                                            tablaC.setWidths(new int[]{1, 1, 1, 2, 3});
                                            PdfPCell item = new PdfPCell(new Phrase("ITEM", fuente6));
                                            item.setPadding(5f);
                                            tablaC.addCell(item);
                                            PdfPCell cantidad = new PdfPCell(new Phrase("CANTIDAD", fuente6));
                                            cantidad.setPadding(5f);
                                            tablaC.addCell(cantidad);
                                            PdfPCell disponible = new PdfPCell(new Phrase("DISPONIBLE", fuente6));
                                            disponible.setPadding(5f);
                                            tablaC.addCell(disponible);
                                            PdfPCell codigos = new PdfPCell(new Phrase("CODIGO", fuente6));
                                            codigos.setPadding(5f);
                                            tablaC.addCell(codigos);
                                            PdfPCell descripcion = new PdfPCell(new Phrase("DESCRIPCION", fuente6));
                                            descripcion.setPadding(5f);
                                            tablaC.addCell(descripcion);
                                            // One row per draft line, numbered from 1. CANTIDAD
                                            // shows stock, the quoted quantity, and DISPONIBLE
                                            // shows the stock seen when the line was picked. An
                                            // empty draft prints only the heading row.
                                            for (int i = 0; i < detalle.size(); i++) {
                                                PdfPCell itemD = new PdfPCell(new Phrase(String.valueOf((i + 1)), fuente5));
                                                itemD.setPadding(5f);
                                                tablaC.addCell(itemD);
                                                PdfPCell cantidadD = new PdfPCell(new Phrase(String.valueOf(detalle.get(i).getStock()), fuente5));
                                                cantidadD.setPadding(5f);
                                                tablaC.addCell(cantidadD);
                                                PdfPCell disponibleD = new PdfPCell(new Phrase(String.valueOf(detalle.get(i).getDisponible()), fuente5));
                                                disponibleD.setPadding(5f);
                                                tablaC.addCell(disponibleD);
                                                PdfPCell codigosD = new PdfPCell(new Phrase(detalle.get(i).getCodigo(), fuente5));
                                                codigosD.setPadding(5f);
                                                tablaC.addCell(codigosD);
                                                PdfPCell descripcionD = new PdfPCell(new Phrase(detalle.get(i).getDescripcion(), fuente5));
                                                descripcionD.setPadding(5f);
                                                tablaC.addCell(descripcionD);
                                            }
                                            document2.add(tablaC);
                                            PdfPTable tablaObservacion = new PdfPTable(1);
                                            tablaObservacion.setWidthPercentage(100f);
                                            // Two leading line breaks put space between the lines
                                            // table and this heading.
                                            PdfPCell observacionT = new PdfPCell(new Phrase("\n\nOBSERVACION", fuente5));
                                            observacionT.setBorder(PdfPCell.NO_BORDER);
                                            tablaObservacion.addCell(observacionT);
                                            // The observation is read straight from the dialog's
                                            // box and is not part of cabecera. It is not kept
                                            // across openings and is not included in the upload's
                                            // fields.
                                            PdfPCell observacionD = new PdfPCell(new Phrase(observacion.getText().toString(), fuente5));
                                            observacionD.setBorder(PdfPCell.NO_BORDER);
                                            tablaObservacion.addCell(observacionD);
                                            document2.add(tablaObservacion);
                                            // Closing writes out the rest of the PDF, which has to
                                            // happen before the file is read back below.
                                            document2.close();
                                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/internamientoComponente/Cotizacion.pdf");
                                            // The whole file is read into one byte array sized by
                                            // its length, using the same path the writer used.
                                            int size = (int) file.length();
                                            byte[] bytes = new byte[size];
                                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                                            buf.read(bytes, 0, bytes.length);
                                            buf.close();
                                            // NO_WRAP produces one Base64 line with no line
                                            // breaks, sent as the archivo form field.
                                            String encodedString = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                            root.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The mail subject names this quotation from
                                                    // here on, whether or not its upload succeeds.
                                                    clienteTemp = cabecera.getCliente();
                                                    correlativoTemp = String.valueOf(cabecera.getCorrelativo());
                                                    // Starts the upload and opens the mail dialog at
                                                    // once, without waiting for the upload's answer, so
                                                    // the upload's progress dialog shows alongside it.
                                                    insertarPdf(encodedString, idInternamiento, cotizacionTT);
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                                                    View view = getLayoutInflater().inflate(R.layout.item_correo, null);
                                                    final EditText correo = view.findViewById(R.id.correo);
                                                    Button enviar = view.findViewById(R.id.enviar);
                                                    Button cerrar = view.findViewById(R.id.cerrar);
                                                    builder.setView(view);
                                                    // Back presses and outside taps do not close it;
                                                    // only CERRAR does, so the PDF can be sent to
                                                    // several addresses in turn.
                                                    builder.setCancelable(false);
                                                    final AlertDialog crearCorreoVirtual = builder.create();
                                                    crearCorreoVirtual.show();
                                                    cerrar.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            crearCorreoVirtual.dismiss();
                                                        }
                                                    });
                                                    enviar.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                // An address is accepted when its trimmed length is
                                                                // over 5 characters; no other format check is made.
                                                                if (correo.getText().toString().trim().length() > 5) {
                                                                    // clienteTemp and correlativoTemp were set when this
                                                                    // PDF was generated, so the subject names this
                                                                    // quotation even before its upload answers.
                                                                    enviarCorreo(root.getContext(), correo.getText().toString(), clienteTemp + " N° " + correlativoTemp);
                                                                    // Clears the box after each send so another address
                                                                    // can be typed.
                                                                    correo.setText("");
                                                                } else {
                                                                    Toast.makeText(root.getContext(), "DIGITE EL CORREO CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } catch (Exception e) {
                                                                Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (IOException | DocumentException e) {
                                            root.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(root.getContext(), "ERROR AL GENERAR EL PDF", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }).setNegativeButton("CANCELAR", null);
                builder.show();
            }
        });
    }

    /**
     * Asks updateApp, with no form fields, for version entries. For each entry whose numeric
     * version is above this app's versionName parsed as a double, it shows a dialog that back
     * cannot dismiss and that opens the store page. With versionName 1.4, a reply version of 1.5
     * shows the dialog, and 1.4 does not.
     */
    public void ultimaVersion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "updateApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity would
                // return null, so the reply is dropped in that case.
                if (!isAdded()) return;
                try {
                    JSONArray respuesta = new JSONArray(response);
                    // Every entry is checked, so several newer entries show several dialogs.
                    for (int i = 0; i < respuesta.length(); i++) {
                        JSONObject jsonObject = respuesta.getJSONObject(i);
                        double ver = jsonObject.getDouble("version");
                        final String ruta = jsonObject.getString("ruta");
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        final String version2 = packageInfo.versionName;
                        // Compared as doubles: "1.10" parses to 1.1 and so ranks below 1.9.
                        if (ver > Double.parseDouble(version2)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                            builder.setTitle("NUEVA VERSION")
                                    .setMessage("EXISTE UNA NUEVA VERSIÓN DE LA APLICACIÓN" + "\n" + "VERSION ACTUAL : " + version2 + "\nNUEVA VERSION : " + ver);
                            builder.setCancelable(false);
                            builder.setPositiveButton("DESCARGAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // A market: URI, which opens the app's page in the installed
                                    // store app.
                                    i.setData(Uri.parse("market://details?id=com.wvdieselapp.wvdiesel"));
                                    startActivity(i);

                                }
                            });
                            builder.show();

                        }
                    }

                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Uploads the Base64 PDF to cotiTecnico together with the header and the draft lines. Success
     * resets the draft and closes the panel; failure offers to resend the same encoded file. It
     * returns the encoded string it was given.
     */
    private String insertarPdf(final String encoded, final int idInternamiento, final AlertDialog cotizacionT) {
        final ProgressDialog progressDialog = new ProgressDialog(root.getContext());
        progressDialog.setTitle("INSERTANDO PDF");
        progressDialog.setMessage("ESPERE...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "cotiTecnico", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server's reply text is shown as is; any reply that Volley delivers as a
                // success counts, whatever it says.
                Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setCancelable(false);
                // Reads cabecera before it is replaced below, so the message names the client just
                // uploaded.
                builder.setTitle("PDF INSERTADO").setMessage("SE INSERTO EL PDF DE COTIZACION TECNICO : " + cabecera.getCliente()).setCancelable(false);
                builder.setPositiveButton("OK", null);
                builder.show();
                // Resets the draft: a new header, a new empty line list, and cleared typed
                // component and flag, so the next panel starts blank. Adapters bound earlier keep
                // the old list object, but the panel that holds them is dismissed here.
                cabecera = new CotizacionCabecera();
                detalle = new ArrayList<>();
                componenteEF = "";
                listarInternamientos();
                cotizacionT.dismiss();
                confirmadoDatos = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL INSERTAR EL PDF " + error.getMessage(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setTitle("HUBO UN ERROR DE RED").setMessage("¿DESEA ENVIAR EL PDF DE NUEVO?")
                        .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resends the same encoded file for the same panel. Header and
                                // lines are read again when the body is built, so they reflect the
                                // draft as it is at resend time.
                                insertarPdf(encoded, idInternamiento, cotizacionT);
                            }
                        }).setNegativeButton("CANCELAR", null);
                builder.setCancelable(false).show();
                Toast.makeText(root.getContext(), "ERROR AL INSERTAR EL PDF " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Lines are flattened into five parallel strings joined with "|", one value per
                // line in the same order. Two lines with ids 12 and 15 and quantities 1 and 3 give
                // ids "12|15" and stocks "1|3". With no lines, all five are empty strings.
                String ids = "", descripciones = "", stocks = "", codigos = "", precios = "";
                for (int i = 0; i < detalle.size(); i++) {
                    if (i == 0) {
                        ids = String.valueOf(detalle.get(i).getId());
                        descripciones = detalle.get(i).getDescripcion();
                        stocks = String.valueOf(detalle.get(i).getStock());
                        codigos = detalle.get(i).getCodigo();
                        precios = String.valueOf(detalle.get(i).getPrecio());
                    } else {
                        ids = ids + "|" + detalle.get(i).getId();
                        descripciones = descripciones + "|" + detalle.get(i).getDescripcion();
                        stocks = stocks + "|" + detalle.get(i).getStock();
                        codigos = codigos + "|" + detalle.get(i).getCodigo();
                        precios = precios + "|" + detalle.get(i).getPrecio();
                    }
                }
                map.put("cliente", cabecera.getCliente());
                map.put("atencion", cabecera.getAtencion());
                map.put("modelo_unidad", cabecera.getModelo());
                map.put("motor", cabecera.getMotor());
                map.put("modelo_bomba", cabecera.getModeloBomba());
                map.put("marca", cabecera.getMarca());
                map.put("correlativo", String.valueOf(cabecera.getCorrelativo()));
                map.put("bi_n", String.valueOf(cabecera.getBin()));
                map.put("inyector", String.valueOf(cabecera.getInyector()));
                map.put("regulador", String.valueOf(cabecera.getRegulador()));
                map.put("anio", String.valueOf(cabecera.getAnio()));
                map.put("aplicacion", String.valueOf(cabecera.getAplicacion()));
                map.put("maquina", String.valueOf(cabecera.getMaquina()));
                map.put("idInternamiento", String.valueOf(idInternamiento));
                map.put("idUser", String.valueOf(MainActivity.usuarioRegistado.getId()));
                map.put("local", localesHabilitados.getSelectedItem().toString());
                // codPadre is the article id at the confirmed spinner position, so it relies on
                // listaArticulos being in the order the panel used.
                map.put("codPadre", String.valueOf(listaArticulos.get(cabecera.getPosicionComponente()).getId()));
                map.put("numero", cabecera.getNumero());
                map.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                map.put("contra", MainActivity.usuarioRegistado.getContra());
                map.put("archivo", encoded);
                map.put("ids", ids);
                map.put("descripciones", descripciones);
                map.put("stocks", stocks);
                map.put("codigos", codigos);
                map.put("precios", precios);
                return map;
            }
        };
        // 60-second timeout with one retry. With a backoff multiplier of 1, Volley raises the
        // timeout to 120 seconds for the retry, and the error dialog appears only after both
        // attempts fail.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.f));
        queue.add(stringRequest);
        return encoded;
    }

    /**
     * Mails whatever file was last written at the fixed PDF path. The subject and the attachment
     * name are both built from "COTIZACION TECNICO " plus the given text; sending is left to
     * SendMail.execute.
     */
    public void enviarCorreo(Context context, String email, String asunto) throws Exception {
        SendMail sendMail = new SendMail(context, email, "COTIZACION TECNICO "+asunto, "MENSAJE", new File(Environment.getExternalStorageDirectory().getPath()+ "/internamientoComponente/Cotizacion.pdf"), "COTIZACION TECNICO "+asunto+".pdf");
        sendMail.execute();
    }

    /**
     * Each call binds a new AdaptadorD over detalle in a one-column grid; every change to the
     * lines calls this again rather than notifying the adapter. Tapping a row opens the same
     * dialog used for adding, relabelled ACTUALIZAR, to change quantity and code or delete the
     * line.
     */
    public void llenarDetalle(final RecyclerView lista, View view) {
        lista.setLayoutManager(new GridLayoutManager(view.getContext(), 1));
        AdaptadorD adaptador = new AdaptadorD(detalle, root.getContext());
        lista.setAdapter(adaptador);
        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tapped child view, so it indexes detalle as bound.
                final int pos = lista.getChildAdapterPosition(v);
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                View view1 = getLayoutInflater().inflate(R.layout.agregar_detalle, null);
                EditText codigos = view1.findViewById(R.id.codigos);
                TextView material = view1.findViewById(R.id.material);
                EditText cantidad = view1.findViewById(R.id.cantidad);
                codigos.setText(detalle.get(pos).getCodigo());
                cantidad.setText(String.valueOf(detalle.get(pos).getStock()));
                Button eliminar = view1.findViewById(R.id.eliminar);
                Button agregar = view1.findViewById(R.id.agregar);
                agregar.setText("ACTUALIZAR");
                material.setText("MATERIAL : " + detalle.get(pos).getDescripcion());
                builder.setView(view1);
                final AlertDialog crearAddD = builder.create();
                crearAddD.show();
                // A scratch copy used only to parse the new values. The edit is applied to the
                // existing line, so its price and disponible stay as they were.
                final Materiales mate = new Materiales();
                mate.setIdPadre(detalle.get(pos).getIdPadre());
                mate.setId(detalle.get(pos).getId());
                mate.setDescripcion(detalle.get(pos).getDescripcion());
                eliminar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by position, whereas the picker's delete removes by id.
                        detalle.remove(pos);
                        crearAddD.dismiss();
                        llenarDetalle(lista, view);
                    }
                });
                agregar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needs a whole number, like the add dialog, or the change is refused.
                        try {
                            mate.setStock(Integer.parseInt(cantidad.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(root.getContext(), "DIGITE LA CANTIDAD CORRECTAMENTE", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mate.setCodigo(codigos.getText().toString());
                        // Both values are written only after the quantity parsed, so an invalid
                        // number changes nothing.
                        detalle.get(pos).setStock(mate.getStock());
                        detalle.get(pos).setCodigo(mate.getCodigo());
                        llenarDetalle(lista, view);
                        crearAddD.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows each material's description with a line break before and after it. The array order
     * matches the given list, so row positions index that list.
     */
    public void llenarListView(ListView listView, ArrayList<Materiales> materiales, View view) {
        String listO[] = new String[materiales.size()];
        for (int i = 0; i < listO.length; i++) {
            listO[i] = "\n" + materiales.get(i).getDescripcion() + "\n";
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_dropdown_item, listO);
        listView.setAdapter(arrayAdapter);
    }

    /**
     * Replacing the adapter resets the spinner to its first entry, which reaches the local
     * listener set in onCreateView once the spinner is laid out.
     */
    public void llenarSpiner() {
        String listO[] = new String[listaLocales.size()];
        for (int i = 0; i < listO.length; i++) {
            listO[i] = listaLocales.get(i).getLocal();
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(root.getContext(), android.R.layout.simple_spinner_dropdown_item, listO);
        localesHabilitados.setAdapter(arrayAdapter);
    }

    /**
     * Loads every internamiento returned by listarInternamientosSC for the selected local and
     * redraws the list. Parse errors are only logged, so a reply that is not an array leaves the
     * old rows shown.
     */
    public void listarInternamientos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "listarInternamientosSC", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray respuesta = new JSONArray(response);
                    listaInternamiento.clear();
                    for (int i = 0; i < respuesta.length(); i++) {
                        JSONObject jsonObject = respuesta.getJSONObject(i);
                        Internamiento internamiento = new Internamiento();
                        internamiento.setId(jsonObject.getInt("id"));
                        internamiento.setCorrelativo(jsonObject.getInt("correlativo"));
                        internamiento.setDescripcion(jsonObject.getString("descripcion"));
                        internamiento.setFallas(jsonObject.getString("fallas"));
                        internamiento.setFaltantes(jsonObject.getString("faltantes"));
                        internamiento.setCliente(jsonObject.getString("cliente"));
                        internamiento.setFecha(jsonObject.getString("fecha"));
                        listaInternamiento.add(internamiento);
                    }
                    llenarInternamientos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR INTERNAMIENTOS " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                map.put("contra", MainActivity.usuarioRegistado.getContra());
                map.put("local", localesHabilitados.getSelectedItem().toString());
                return map;
            }
        };
        queue.add(stringRequest);
    }

    public void llenarInternamientos() {
        // Each row is multi-line text: number, fecha, descripcion, faltantes and fallas, with a
        // leading line break for spacing. Array index i is listaInternamiento index i.
        String datos[] = new String[listaInternamiento.size()];
        for (int i = 0; i < listaInternamiento.size(); i++) {
            datos[i] = "\nNº " + listaInternamiento.get(i).getCorrelativo() + "\n" +
                    "Fecha : " + listaInternamiento.get(i).getFecha() + "\n" +
                    "Descripcion : " + listaInternamiento.get(i).getDescripcion() + "\n" +
                    "Faltantes : " + listaInternamiento.get(i).getFaltantes() + "\n" +
                    "Fallas : " + listaInternamiento.get(i).getFallas() + "\n";
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(root.getContext(), android.R.layout.simple_list_item_1, datos);
        internamientos.setAdapter(arrayAdapter);
    }

    /**
     * Requests the locales for the logged-in user's id and fills the spinner. Errors only show a
     * toast, leaving the spinner as it was.
     */
    public void locales() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.url + "localesHabilitados", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray respuesta = new JSONArray(response);
                    listaLocales.clear();
                    for (int i = 0; i < respuesta.length(); i++) {
                        JSONObject jsonObject = respuesta.getJSONObject(i);
                        Local local = new Local();
                        local.setId(jsonObject.getInt("id"));
                        local.setLocal(jsonObject.getString("local"));
                        listaLocales.add(local);
                    }
                    llenarSpiner();
                } catch (JSONException e) {
                    Toast.makeText(root.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR LOCALES " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                map.put("contra", MainActivity.usuarioRegistado.getContra());
                map.put("id", String.valueOf(MainActivity.usuarioRegistado.getId()));
                return map;
            }
        };
        queue.add(stringRequest);
    }
}
