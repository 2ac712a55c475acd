package com.example.wvdiesel.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.wvdiesel.AdaptadorR;
import com.example.wvdiesel.BEAN.Cliente;
import com.example.wvdiesel.BEAN.Internamiento;
import com.example.wvdiesel.MainActivity;
import com.example.wvdiesel.R;
import com.example.wvdiesel.SendMail;
import com.example.wvdiesel.surfaceView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one intake: client, components, guide and photo lists, plus the flags that
 * decide which fields are posted and mailed.
 */
public class HomeFragment extends Fragment {
    Camera camaraF;
    AlertDialog cread;
    EditText numeroOT;
    /**
     * Sent as sent, so an untouched value posts as an empty string.
     */
    String fallaVehiculo = "";

    JSONArray componentes;
    View root;
    ArrayList<File> listaComponente;
    ArrayList<File> listaGuia;
    /**
     * Picks between sending the typed OT number with "1" and sending "0" alone.
     */
    boolean otEdit = false;
    String observacionCliente = "";
    Spinner localesHabilitados;
    Cliente clie;
    Internamiento internamiento;
    RequestQueue queue;
    /**
     * Turns true only after a SUNAT lookup parsed fully.
     */
    boolean valorCliente = false;
    /**
     * Gates the guide fields in the upload and the second mail attachment.
     */
    boolean valorGuia = false;
    String numeroRemision = "";

    /////BUSCAR EN SUNAT NOMBRES Y RAZON SOCIAL DE ACUERDO AL NRUC
    public void buscarApiSunat(String ruc, EditText cliente, EditText direccion, EditText rucF) {
        final ProgressDialog dialog = new ProgressDialog(root.getContext());
        dialog.setTitle("BUSCANDO EN SUNAT");
        dialog.setMessage("Espere...");
        dialog.show();
        StringRequest o = null;
        // The reply must hold a "result" object with "ruc", "razon_social" and "direccion". Any
        // missing key lands in the `JSONException` branch.
        o = new StringRequest(Request.Method.POST, MainActivity.url + "vendor/jossmp/sunatphp/RUC.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // `clie` is filled first and the fields are set from it, so screen and object
                    // show the same values.
                    JSONObject jsonADN = new JSONObject(s).getJSONObject("result");
                    clie.setRuc(jsonADN.getString("ruc"));
                    clie.setCliente(jsonADN.getString("razon_social"));
                    clie.setDireccion(jsonADN.getString("direccion"));
                    cliente.setText(clie.getCliente());
                    rucF.setText(clie.getRuc());
                    direccion.setText(clie.getDireccion());
                    // Set only after all three keys parsed, so a partial reply never marks the
                    // client as found.
                    valorCliente = true;

                    dialog.dismiss();
                } catch (JSONException e) {
                    Toast.makeText(root.getContext(), "TAMPOCO SE ENCONTRÓ EN SUNAT", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(root.getContext(), "ERROR AL BUSCAR NUEVA VERSION", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // The RUC goes as a form field of the POST body.
                parametros.put("ruc", ruc);

                return parametros;
            }
        };


        queue.add(o);

    }

    /**
     * Despite the name, nothing is encoded here. The given strings are posted as they are, and
     * `encoded` is returned at once, before any response arrives.
     */
    private String encodeFileToBase64Binary(final String encoded, final String encodedGuia) {

        final ProgressDialog cargando;
        cargando = new ProgressDialog(root.getContext());
        cargando.setTitle("INSERTANDO PDF");
        cargando.setMessage("ESPERE...");
        // Not cancelable, so the dialog closes only through the response or error listener.
        cargando.setCancelable(false);
        cargando.show();
        StringRequest request = new StringRequest(StringRequest.Method.POST, MainActivity.url + "internamiento", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println(s);
                Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
                cargando.dismiss();
                AlertDialog.Builder p = new AlertDialog.Builder(root.getContext());
                p.setCancelable(false);
                p.setTitle("PDF INSERTADO").setMessage("SE INSERTO EL PDF DE INTERNAMIENTO DEL CLIENTE : " + clie.getCliente() + " TIPO DE ATENCION: " + clie.getTipoAtencion()).setCancelable(false)
                        .setPositiveButton("OK", null);
                p.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cargando.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(root.getContext());
                alert.setTitle("HUBO UN ERROR DE RED").setMessage("¿DESEA ENVIAR EL PDF DE NUEVO?")
                        .setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retrying resends the same two payloads through a fresh request,
                                // and shows a fresh progress dialog.
                                encodeFileToBase64Binary(encoded, encodedGuia);
                            }
                        }).setNegativeButton("CANCELAR", null);
                alert.setCancelable(false).show();
                Toast.makeText(root.getContext(), volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // The guide file and its number are sent only after a guide was marked present.
                // Otherwise both keys are absent, not empty.
                if (valorGuia) {
                    parametros.put("guia", encodedGuia);
                    parametros.put("numeroGuia", numeroRemision);
                }
                // The client is sent by RUC, so `clie` must be filled before the upload.
                parametros.put("cliente", clie.getRuc());
                parametros.put("usuario", MainActivity.usuarioRegistado.getUsuario());
                parametros.put("contra", MainActivity.usuarioRegistado.getContra());
                parametros.put("archivo", encoded);
                try {
                    //DATOS DEL PRIMER COMPONENTE
                    if (componentes.getJSONObject(0).has("descripcionEspecial")) {
                        parametros.put("descripcion", componentes.getJSONObject(0).getString("descripcionEspecial"));
                    } else {
                        parametros.put("descripcion", componentes.getJSONObject(0).getString("descripcion"));
                    }
                    parametros.put("modelo", componentes.getJSONObject(0).getString("modelo"));
                    parametros.put("inyector", componentes.getJSONObject(0).getString("inyector"));
                    parametros.put("numero", componentes.getJSONObject(0).getString("numero"));
                    parametros.put("regulador", componentes.getJSONObject(0).getString("regulador"));
                    parametros.put("otros", componentes.getJSONObject(0).getString("otros"));
                    parametros.put("faltantes", componentes.getJSONObject(0).getString("faltantes"));
                    parametros.put("fallas", componentes.getJSONObject(0).getString("falla"));
                    parametros.put("trajo", componentes.getJSONObject(0).getString("trajo"));
                    // The cast holds only because `imagenes` is stored as a Java
                    // `ArrayList<String>`, not a `JSONArray`. `abrirCamaraComp` appends to this
                    // same list object.
                    ArrayList<String> rutas = (ArrayList<String>) componentes.getJSONObject(0).get("imagenes");
                    String imagenes = "";
                    // Joins paths with single spaces, e.g. ["a.png", "b.png"] gives "a.png b.png".
                    // An empty list leaves "".
                    for (int i = 0; i < rutas.size(); i++) {
                        if (i == 0) {
                            imagenes = rutas.get(0);
                        } else {
                            imagenes += " " + rutas.get(i);
                        }
                    }
                    parametros.put("imagenesInternamiento", imagenes);

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                parametros.put("vendedor", clie.getVendedor());
                parametros.put("idUser", String.valueOf(MainActivity.usuarioRegistado.getId()));
                // Reads the selected local at send time; the spinner must have a selection.
                parametros.put("local", localesHabilitados.getSelectedItem().toString());
                parametros.put("placa", internamiento.getPlaca());
                parametros.put("tipoAtencion", clie.getTipoAtencion());
                parametros.put("fallaVehiculo", fallaVehiculo);
                parametros.put("observacionCliente", observacionCliente);
                // `correlativoOT` is sent only with `otEdit` "1". With "0" the key is omitted.
                if (otEdit) {
                    parametros.put("correlativoOT", numeroOT.getText().toString());
                    parametros.put("otEdit", "1");
                } else {
                    parametros.put("otEdit", "0");
                }
                return parametros;

            }
        };
        // 60 s timeout with one retry gives at most two attempts. With the default multiplier of
        // 1, the second timeout becomes 60 000 + 60 000 × 1 = 120 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        return encoded;
    }

    //////////////////////METODO PARA ENVIAR PDF COMPONENTES AL CORREO DEL CLIENTE
    public void enviarCorreo(Context context, String correo, String ot) throws Exception {
        // With a guide present, guia.pdf goes as a second attachment and the OT joins the subject.
        // Both paths are fixed under external storage in internamientoComponente.
        if (valorGuia) {
            File adjunto = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/Internamiento.pdf");
            String titulo = "INTERNAMIENTO DE COMPONENTE " + clie.getCliente() + " OT " + ot;
            File f = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/guia.pdf");
            // The file name shown to the receiver carries the client name, not the file's own
            // name.
            new SendMail(context, correo, titulo, "MENSAJE", adjunto, "INTERNAMIENTO DE COMPONENTE " + clie.getCliente()+".pdf",f).execute();
        }else{
            File adjunto = new File(Environment.getExternalStorageDirectory().getPath()+"/internamientoComponente/Internamiento.pdf");
            String titulo = "INTERNAMIENTO DE COMPONENTE " + clie.getCliente();
            new SendMail(context, correo, titulo, "MENSAJE", adjunto, "INTERNAMIENTO DE COMPONENTE " + clie.getCliente()+".pdf").execute();
        }

    }


    /**
     * `entero` 0 saves a component photo and 1 a guide photo. Any other value still takes the
     * picture and closes the dialog but saves nothing.
     */
    public void abrirCamara2(int entero, RecyclerView reciclerPI) {

        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
            View view = getLayoutInflater().inflate(R.layout.item_camara, null);
            FrameLayout frame = view.findViewById(R.id.camara);
            ImageView linterna = view.findViewById(R.id.imageView3);
            ImageView camara = view.findViewById(R.id.imageView2);
            // Opens camera 0 and replaces `camaraF`. If the camera can't be opened, the outer
            // catch shows a toast and no dialog appears.
            camaraF = Camera.open(0);
            Camera.Parameters para = camaraF.getParameters();
            para.set("orientation", "portrait");
            para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            AplicarParametros(camaraF, para);
            // This rotates only the preview. Bytes given to `onPictureTaken` are unaffected, so
            // the saved image is rotated separately.
            camaraF.setDisplayOrientation(90);
            surfaceView mostrar = new surfaceView(root.getContext(), camaraF);
            frame.addView(mostrar);
            alerta.setView(view);
            cread = alerta.create();
            cread.show();
            // One-element array so the anonymous listener can change it. 0 means torch off, 1
            // torch on.
            int[] ver = {0};
            int finalEntero = entero;
            linterna.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ver[0] == 0) {
                        linterna.setImageResource(R.drawable.foquito_amarillo);
                        // Parameters are reread and orientation and focus set again, so only the
                        // flash mode changes between states. The preview is restarted after
                        // applying.
                        Camera.Parameters parFla = camaraF.getParameters();
                        parFla.set("orientation", "portrait");
                        parFla.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFla.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF, parFla);
                        camaraF.startPreview();
                        ver[0] = 1;
                    } else {
                        linterna.setImageResource(R.drawable.foquito);
                        Camera.Parameters parFlaON = camaraF.getParameters();
                        parFlaON.set("orientation", "portrait");
                        parFlaON.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFlaON.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF, parFlaON);
                        camaraF.startPreview();
                        ver[0] = 0;
                    }

                }
            });
            camara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling and hiding the shutter keeps a second tap from starting another
                    // capture while one is pending.
                    camara.setEnabled(false);
                    camara.setVisibility(View.INVISIBLE);
                    try {
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                try {
                                    // The dialog closes before decoding, so it is gone even if
                                    // saving then fails.
                                    cread.dismiss();
                                    Bitmap imagen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    Bitmap imagenO = rotateBitmap(imagen, 180);
                                    File rutaExterna = Environment.getExternalStorageDirectory();
                                    if (finalEntero == 0) {
                                        // `currentTimeMillis` in the name keeps component photos
                                        // apart unless two are taken in the same millisecond.
                                        File file = new File(rutaExterna.getAbsolutePath(), "/internamientoComponente/COMPONENTE" + System.currentTimeMillis() + ".png");
                                        OutputStream y = new FileOutputStream(file);
                                        // The file holds JPEG data at quality 10 of 100, whatever
                                        // its extension.
                                        imagenO.compress(Bitmap.CompressFormat.JPEG, 10, y);
                                        y.flush();
                                        y.close();
                                        listaComponente.add(file);
                                        // Each capture rebuilds the grid with two columns.
                                        reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
                                        AdaptadorR adapter = new AdaptadorR(listaGuia, root.getContext());
                                        reciclerPI.setAdapter(adapter);
                                        mostrarFotos(reciclerPI, listaComponente, 0);
                                    }
                                    if (finalEntero == 1) {
                                        // The number is the count before adding. With two guide
                                        // photos listed, the next is saved as GUIA2.png, so names
                                        // follow list order. An existing file of that name is
                                        // overwritten.
                                        File file = new File(rutaExterna.getAbsolutePath(), "/internamientoComponente/GUIA" + listaGuia.size() + ".png");
                                        OutputStream y = new FileOutputStream(file);
                                        imagenO.compress(Bitmap.CompressFormat.JPEG, 10, y);
                                        y.flush();
                                        y.close();
                                        listaGuia.add(file);
                                        mostrarFotos(reciclerPI, listaGuia, 1);
                                    }


                                } catch (FileNotFoundException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                } catch (IOException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception w) {
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Takes one photo for the component at `posicion`. It is stored in `listaComponente` and in
     * that component's `imagenes` list.
     */
    public void abrirCamaraComp(RecyclerView reciclerPI, int posicion) {
        try {
            AlertDialog.Builder alerta = new AlertDialog.Builder(root.getContext());
            View view = getLayoutInflater().inflate(R.layout.item_camara, null);
            FrameLayout frame = view.findViewById(R.id.camara);
            ImageView linterna = view.findViewById(R.id.imageView3);
            ImageView camara = view.findViewById(R.id.imageView2);
            camaraF = Camera.open(0);
            Camera.Parameters para = camaraF.getParameters();
            para.set("orientation", "portrait");
            para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            AplicarParametros(camaraF, para);
            camaraF.setDisplayOrientation(90);
            com.example.wvdiesel.surfaceView mostrar = new com.example.wvdiesel.surfaceView(root.getContext(), camaraF);
            frame.addView(mostrar);
            alerta.setView(view);
            cread = alerta.create();
            cread.show();
            int[] ver = {0};
            linterna.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ver[0] == 0) {
                        linterna.setImageResource(R.drawable.foquito_amarillo);
                        Camera.Parameters parFla = camaraF.getParameters();
                        parFla.set("orientation", "portrait");
                        parFla.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFla.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        AplicarParametros(camaraF, parFla);
                        camaraF.startPreview();
                        ver[0] = 1;
                    } else {
                        linterna.setImageResource(R.drawable.foquito);
                        Camera.Parameters parFlaON = camaraF.getParameters();
                        parFlaON.set("orientation", "portrait");
                        parFlaON.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        parFlaON.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        AplicarParametros(camaraF, parFlaON);
                        camaraF.startPreview();
                        ver[0] = 0;
                    }

                }
            });
            camara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    camara.setEnabled(false);
                    camara.setVisibility(View.INVISIBLE);
                    try {
                        camaraF.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] bytes, Camera camera) {
                                try {
                                    cread.dismiss();
                                    Bitmap imagen = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    Bitmap imagenO = rotateBitmap(imagen, 180);
                                    File rutaExterna = Environment.getExternalStorageDirectory();
                                    File file = new File(rutaExterna.getAbsolutePath(), "/internamientoComponente/COMPONENTE" + System.currentTimeMillis() + ".png");
                                    OutputStream y = new FileOutputStream(file);
                                    imagenO.compress(Bitmap.CompressFormat.JPEG, 10, y);
                                    y.flush();
                                    y.close();
                                    listaComponente.add(file);
                                    // Adds the new path to the component at `posicion` in place. A
                                    // position outside the array throws `JSONException` after the
                                    // file was already written and added to `listaComponente`.
                                    ArrayList<String> imagenes = (ArrayList<String>) componentes.getJSONObject(posicion).get("imagenes");
                                    imagenes.add(file.getAbsolutePath());
                                    reciclerPI.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
                                    AdaptadorR adapter = new AdaptadorR(listaGuia, root.getContext());
                                    reciclerPI.setAdapter(adapter);
                                    listadoFotosComp(reciclerPI, listaComponente, posicion);


                                } catch (FileNotFoundException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                } catch (IOException | JSONException ex) {
                                    Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(root.getContext(), "OCURRIO UN ERROR", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception w) {
            Toast.makeText(root.getContext(), "INTENTE DE NUEVO", Toast.LENGTH_SHORT).show();
        }


    }

}
