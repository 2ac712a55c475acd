/*
 * Drives the intake screen, opened from menu item 0, through its dialogs: client, unit, component,
 * remission guide, the two signatures and the mail. It then checks what the screen saved through
 * back-end queries (api, filas) and the PDFs it wrote. abrir sets actividad and p, and seccion,
 * cliente, unidad, componente and generar all read p, so abrir must run first in each test. The
 * flow helpers fill the sections in the order generation needs: client, unit, one component, then
 * signatures. Records get a unico() suffix so that repeated runs against the same back-end find
 * only their own rows.
 */
package com.example.wvdiesel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.example.wvdiesel.stubs.ShadowCameraFoto;
import com.example.wvdiesel.ui.home.HomeFragment;
import com.itextpdf.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraFoto.class)
public class HomeFragmentTest extends PruebaApp {

    /**
     * Root view of the loaded fragment, set by abrir; seccion and the flow helpers look up the
     * screen's buttons in it.
     */
    View p;
    /**
     * Kept for the menu clicks and for reaching the fragment's request queue in the exit test.
     */
    MainActivity actividad;

    /** Starts the app, opens the intake screen from the menu and waits for what it loads. */
    void abrir() {
        MainActivity activity = iniciar();
        actividad = activity;
        // Idling after the click runs the fragment transaction, so findFragmentById below can find
        // the fragment.
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.contenedor);
        // A person waits for the screen to load; the locations show only inside the client dialog.
        esperar(() -> ((Spinner) activity.findViewById(R.id.localesHabilitados)).getCount() > 0
                && ReflectionHelpers.getField(f, "departamento") != null
                && !((List<?>) ReflectionHelpers.getField(f, "listaVendedores")).isEmpty());
        // Taken only after the wait, so the view belongs to a fragment whose spinners and lists
        // are already loaded.
        p = f.getView();
    }

    /**
     * Picks by label through its index in the spinner's items, so the label must be one of them.
     * The 50 ms pause lets selection listeners run, such as the department refilling provinces and
     * districts.
     */
    static void elegir(Dialog d, int id, String item) {
        Spinner s = d.findViewById(id);
        s.setSelection(items(s).indexOf(item));
        pausa(50);
    }

    /** Taps a button of the screen and gives the dialog it opens (the one holding vista). */
    Dialog seccion(int boton, int vista) {
        // vista must be a view id found in the wanted dialog; dialogoCon uses it to tell that
        // dialog from others left open.
        p.findViewById(boton).performClick();
        pausa(50);
        return dialogoCon(vista);
    }

    /**
     * String.valueOf turns a spinner with nothing selected into "null" instead of throwing.
     */
    static String sel(Dialog d, int id) {
        return String.valueOf(((Spinner) d.findViewById(id)).getSelectedItem());
    }

    /** Taps a view of dialog d and runs the main looper for 50 ms (PruebaApp's clic idles it once). */
    static void clic(Dialog d, int id) {
        d.findViewById(id).performClick();
        pausa(50);
    }

    /**
     * Parses a back-end answer as a JSON array. JSONException becomes AssertionError, so a
     * malformed answer fails the test with its cause and callers need not declare it.
     */
    static JSONArray filas(String nombre, String... campos) {
        try {
            return new JSONArray(api(nombre, campos));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops the first four digits of the millisecond clock, so a 13-digit count gives 9 digits.
     * For example, "2077" + unico() is a 13-character RUC. Two calls in the same millisecond give
     * the same value.
     */
    static String unico() {
        return String.valueOf(System.currentTimeMillis()).substring(4);
    }

    @Test
    public void abrirLlenaLocalesVendedoresYLocalidades() {
        abrir();
        assertEquals(List.of("SEDE TRUJILLO", "SEDE LIMA"), items(p.findViewById(R.id.localesHabilitados)));
        // The client dialog is the one holding the department spinner; vendors and locations are
        // only shown there.
        Dialog d = seccion(R.id.datosCliente, R.id.departamento_spinner);
        assertEquals(List.of("-- SELECCIONE --", "CARLOS RAMIREZ", "MARIA TORRES", "LUIS CASTILLO"),
                items(d.findViewById(R.id.vendedorS)));
        assertEquals(List.of("LA LIBERTAD", "LIMA", "LAMBAYEQUE"), items(d.findViewById(R.id.departamento_spinner)));
        assertEquals(List.of("TRUJILLO", "PACASMAYO"), items(d.findViewById(R.id.provincia_spinner)));
        assertEquals(List.of("TRUJILLO", "VICTOR LARCO HERRERA", "LA ESPERANZA"), items(d.findViewById(R.id.distrito_spinner)));
        // The department fills its provinces, the province its districts.
        elegir(d, R.id.departamento_spinner, "LIMA");
        assertEquals(List.of("LIMA", "HUARAL"), items(d.findViewById(R.id.provincia_spinner)));
        assertEquals(List.of("MIRAFLORES", "SAN ISIDRO"), items(d.findViewById(R.id.distrito_spinner)));
        elegir(d, R.id.provincia_spinner, "HUARAL");
        assertEquals(List.of("HUARAL"), items(d.findViewById(R.id.distrito_spinner)));
    }

    @Test
    public void validarClienteBuscaEnElSistemaYLuegoEnSunat() {
        abrir();
        Dialog d = seccion(R.id.datosCliente, R.id.validar_datos);
        // With both RUC and name empty, validation stops at the toast before any request is made.
        clic(d, R.id.validar_datos);
        assertEquals("DIGITE EL RUC O EL NOMBRE DEL CLIENTE CORRECTAMENTE", toast());

        escribir(d, R.id.ruc, "20559876543");
        clic(d, R.id.validar_datos);
        // The lookup answers asynchronously, so the test polls until the client name is filled.
        esperar(() -> leer(d, R.id.cliente).equals("AGROINDUSTRIAS DEL NORTE E.I.R.L."));
        assertEquals("CAR. PANAMERICANA NORTE KM 560, PACASMAYO", leer(d, R.id.direccion));
        Spinner pc = d.findViewById(R.id.responsableS);
        // The contacts arrive after the client, in a later answer; the one found is also selected.
        esperar(() -> items(pc).contains("ANA MENDOZA"));
        assertEquals("ANA MENDOZA", pc.getSelectedItem());
        assertEquals("LA LIBERTAD", sel(d, R.id.departamento_spinner));
        assertEquals("PACASMAYO", sel(d, R.id.provincia_spinner));
        assertEquals("SAN PEDRO DE LLOC", sel(d, R.id.distrito_spinner));

        // By name when the RUC is empty.
        escribir(d, R.id.ruc, "");
        escribir(d, R.id.cliente, "juan perez");
        clic(d, R.id.validar_datos);
        // A name search fills the RUC back from the client found.
        esperar(() -> leer(d, R.id.ruc).equals("10456789012"));

        // A RUC the workshop lacks goes on to the tax registry.
        escribir(d, R.id.ruc, "20600011122");
        escribir(d, R.id.cliente, "");
        clic(d, R.id.validar_datos);
        esperar(() -> leer(d, R.id.cliente).equals("MINERA LOS ANDES S.A.A."));
        assertEquals("JR. LAS PALMERAS 456, TRUJILLO", leer(d, R.id.direccion));
    }

    @Test
    public void confirmarClienteLoGuardaYAgregaSuContacto() throws Exception {
        abrir();
        Button boton = p.findViewById(R.id.datosCliente);
        Dialog d = seccion(R.id.datosCliente, R.id.confirmarDatos);
        // A fresh RUC, so buscarCliente below returns exactly this one row.
        String ruc = "2077" + unico();
        // A contact needs a client found or confirmed first.
        clic(d, R.id.agregar_asesor);
        assertEquals("DEBE BUSCAR EL CLIENTE O CREARLO PARA PODER AÑADIR UN ASESOR", toast());
        escribir(d, R.id.ruc, ruc);
        escribir(d, R.id.cliente, "CLIENTE PRUEBA " + ruc);
        escribir(d, R.id.direccion, "AV. PRUEBA 1");
        escribir(d, R.id.correo, "prueba@example.com");
        elegir(d, R.id.departamento_spinner, "LIMA");
        elegir(d, R.id.provincia_spinner, "HUARAL");
        clic(d, R.id.confirmarDatos);
        // Vendor and attention type are still unset, so confirmation is refused with the list of
        // minimum fields.
        assertEquals("DATOS MINIMOS CLIENTE, DIRECCION, RUC, TIPO DE ATENCIÓN Y SELECCION DE VENDEDOR", toast());
        elegir(d, R.id.vendedorS, "MARIA TORRES");
        elegir(d, R.id.tipoAtencion, "OPS");
        clic(d, R.id.confirmarDatos);
        assertEquals("CLIENTE CONFIRMADO OPS", toast());
        // Index 2 of getCompoundDrawables is the end-side drawable; the screen sets it on a
        // section's button once that section is confirmed.
        assertNotNull(boton.getCompoundDrawables()[2]);
        // Saving is asynchronous, so the test polls until the row is there.
        esperar(() -> filas("buscarCliente", "ruc", ruc, "cliente", "").length() == 1);
        JSONObject c = filas("buscarCliente", "ruc", ruc, "cliente", "").getJSONObject(0);
        assertEquals("CLIENTE PRUEBA " + ruc, c.getString("cliente"));
        assertEquals("prueba@example.com", c.getString("email"));
        // LIMA, HUARAL and HUARAL's only district are stored as ids 2, 4 and 7 in the back-end's
        // numbering.
        assertEquals(2, c.getInt("idDepartamento"));
        assertEquals(4, c.getInt("idProvincia"));
        assertEquals(7, c.getInt("idDistrito"));

        // The reopened dialog keeps the client; a new contact is saved and offered.
        Dialog d2 = seccion(R.id.datosCliente, R.id.agregar_asesor);
        assertEquals("MARIA TORRES", sel(d2, R.id.vendedorS));
        clic(d2, R.id.agregar_asesor);
        // The contact form is the dialog holding the agregarAsesor button; an empty name is
        // refused first.
        Dialog a = dialogoCon(R.id.agregarAsesor);
        clic(a, R.id.agregarAsesor);
        assertEquals("DIGITE EL NOMBRE DEL ASESOR COMO MÍNIMO", toast());
        escribir(a, R.id.nombre, "LUCIA VEGA");
        escribir(a, R.id.cargo, "JEFA");
        clic(a, R.id.agregarAsesor);
        Spinner pc = d2.findViewById(R.id.responsableS);
        esperar(() -> items(pc).contains("LUCIA VEGA"));
        // The toast text is compared exactly as the app spells it.
        assertEquals("ASESOR AGREGADOR CORRECTAMENTE", toast());
        // The RUC is new, so its only contact is the one just added.
        JSONObject contacto = filas("buscarPCAPP", "ruc", ruc).getJSONObject(0);
        assertEquals("LUCIA VEGA", contacto.getString("nombre"));
        assertEquals("JEFA", contacto.getString("cargo"));
    }

    /** Takes one photo with the camera dialog the given button opens. */
    static void foto(Dialog d, int boton) {
        // The camera dialog is found by imageView2; tapping it takes the photo and must close it.
        clic(d, boton);
        Dialog camara = dialogoCon(R.id.imageView2);
        clic(camara, R.id.imageView2);
        assertFalse(camara.isShowing());
    }

    /** Presses the positive button of the confirmation dialog shown last. */
    static void aceptar() {
        // Used after delete taps on photos and components, which ask for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pausa(50);
    }

    static List<File> fotos(Dialog d) {
        // Returns the adapter's lista field itself, not a copy, so it follows later additions and
        // deletions; callers that need the old contents copy it.
        return ((AdaptadorR) ((RecyclerView) d.findViewById(R.id.listaImagenes)).getAdapter()).lista;
    }

    static void tocarFoto(Dialog d, int i) {
        ((RecyclerView) d.findViewById(R.id.listaImagenes)).getChildAt(i).performClick();
        pausa(50);
    }

    /** Confirms a new client typed in by hand. */
    void cliente(String ruc, String nombre) {
        Dialog d = seccion(R.id.datosCliente, R.id.confirmarDatos);
        escribir(d, R.id.ruc, ruc);
        escribir(d, R.id.cliente, nombre);
        // Address and mail are built from the RUC; the generation test expects them back in the
        // PDF and as the mail dialog's default address.
        escribir(d, R.id.direccion, "CALLE " + ruc);
        escribir(d, R.id.correo, "cliente" + ruc + "@example.com");
        elegir(d, R.id.vendedorS, "LUIS CASTILLO");
        elegir(d, R.id.tipoAtencion, "NORMAL");
        clic(d, R.id.confirmarDatos);
    }

    void unidad(String placa) {
        // The unit dialog is found by its plate field; brand and fault are checked later in the
        // intake PDF.
        Dialog d = seccion(R.id.datosUnidad, R.id.placa);
        escribir(d, R.id.placa, placa);
        escribir(d, R.id.marca, "MARCA " + placa);
        escribir(d, R.id.falla, "NO ARRANCA");
        clic(d, R.id.confirmarDatos);
    }

    /** Opens the component list and the add dialog. */
    Dialog[] agregarComponente() {
        // Returns the list dialog at index 0 and the add dialog, found by its photo button, at
        // index 1.
        Dialog lista = seccion(R.id.datosComponente, R.id.agregar_componente);
        clic(lista, R.id.agregar_componente);
        return new Dialog[]{lista, dialogoCon(R.id.tomarFoto)};
    }

    /** Adds the one component, a TURBO with two photos. */
    void componente(String modelo) {
        Dialog[] d = agregarComponente();
        elegir(d[1], R.id.descripciones, "TURBO");
        escribir(d[1], R.id.modelo, modelo);
        escribir(d[1], R.id.numero, "N-" + modelo);
        escribir(d[1], R.id.falla, "HUMO NEGRO");
        // Two photos, which the generation test expects as two entries in imagenesInternamiento.
        foto(d[1], R.id.tomarFoto);
        foto(d[1], R.id.tomarFoto);
        clic(d[1], R.id.confirmarDatos);
        assertFalse(d[1].isShowing());
        // The list dialog is closed once the component is saved.
        d[0].dismiss();
    }

    /** Opens the saved component for editing. */
    static Dialog editar(Dialog lista) {
        ((ListView) lista.findViewById(R.id.lista_componentes)).performItemClick(null, 0, 0);
        // Row 0 is the only row, since a second component is refused.
        pausa(50);
        // The edit dialog is found by its delete button.
        return dialogoCon(R.id.eliminar_componente);
    }

    /** Signs twice and waits for the upload's answer; gives the back-end's answer (toast). */
    String generar(String firmante) {
        // First signature: empty name and DNI are refused before the receiver's dialog opens.
        Dialog f = seccion(R.id.generar_internamiento, R.id.confirmarFirma);
        clic(f, R.id.confirmarFirma);
        assertEquals("LLENE EL NOMBRE Y EL DNI DEL CLIENTE", toast());
        escribir(f, R.id.nombreCliente, firmante);
        escribir(f, R.id.dniCliente, "44556677");
        clic(f, R.id.confirmarFirma);
        // The receiver's dialog reuses the confirmarFirma id, so dialogoCon returns the newly
        // shown one.
        Dialog r = dialogoCon(R.id.confirmarFirma);
        escribir(r, R.id.nombreCliente, "RECEPTOR TALLER");
        clic(r, R.id.confirmarFirma);
        assertEquals("DIGITE EL NOMBRE Y EL APOYO", toast());
        // In the receiver's dialog the DNI field holds the support technician, who shows in the
        // PDF as "TEC. APOYO".
        escribir(r, R.id.dniCliente, "TECNICO APOYO");
        clic(r, R.id.confirmarFirma);
        // Generation ends with an alert titled "PDF INSERTADO"; the latest toast then carries the
        // back-end's answer about the intake.
        esperar(() -> {
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            return a.isShowing() && "PDF INSERTADO".equals(String.valueOf(shadowOf(a).getTitle()));
        });
        return toast();
    }

    static String pdf(String nombre) throws Exception {
        PdfReader r = new PdfReader(archivo(nombre).getPath());
        // Only page 1 is read; the intake data checked by the tests is on it.
        String t = textoPdf(r, 1);
        r.close();
        return t;
    }

    static String png(int gris) throws Exception {
        // A 40x30 black image with one pixel set to gris, so different gris values give different
        // files; Base64 suits the back-end's image fields.
        BufferedImage b = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, gris);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(b, "png", o);
        return Base64.getEncoder().encodeToString(o.toByteArray());
    }

    @Test
    public void componenteSeAgregaEditaYElimina() {
        abrir();
        String u = unico();
        cliente("2033" + u, "CLIENTE COMP " + u);
        unidad("C" + u);
        Dialog[] d = agregarComponente();
        Dialog lista = d[0], c = d[1];
        // With no photo yet, confirmation is refused before the description is checked.
        clic(c, R.id.confirmarDatos);
        assertEquals("COMO MÍNIMO UNA FOTO", toast());
        foto(c, R.id.tomarFoto);
        foto(c, R.id.tomarFoto);
        foto(c, R.id.tomarFoto);
        clic(c, R.id.confirmarDatos);
        assertEquals("SELECCIONE UNA DESCRIPCION", toast());
        // Deleting one of the three photos leaves two, as checked below.
        tocarFoto(c, 0);
        aceptar();
        assertEquals(2, fotos(c).size());
        elegir(c, R.id.descripciones, "ALTERNADOR");
        escribir(c, R.id.modelo, "MOD" + u);
        escribir(c, R.id.trajo, "POLEA");
        clic(c, R.id.confirmarDatos);
        assertEquals("COMPONENTE CONFIRMADO EXITOSAMENTE", toast());
        ListView l = lista.findViewById(R.id.lista_componentes);
        // A list row reads "description - model".
        assertEquals("ALTERNADOR - MOD" + u, l.getAdapter().getItem(0));
        // Client, unit and one component make the generate button visible.
        assertEquals(View.VISIBLE, p.findViewById(R.id.generar_internamiento).getVisibility());
        clic(lista, R.id.agregar_componente);
        assertEquals("SOLO SE PUEDE AGREGAR UN COMPONENTE", toast());

        // Opened again: its fields and photos; one photo more, one less, a special description.
        Dialog e = editar(lista);
        assertEquals("MOD" + u, leer(e, R.id.modelo));
        assertEquals("POLEA", leer(e, R.id.trajo));
        assertEquals("ALTERNADOR", sel(e, R.id.descripciones));
        assertEquals(2, fotos(e).size());
        foto(e, R.id.tomarFoto);
        assertEquals(3, fotos(e).size());
        // The File is kept before deleting so the test can check that it was removed from disk,
        // not only from the list.
        File borrada = fotos(e).get(0);
        tocarFoto(e, 0);
        aceptar();
        assertFalse(borrada.exists());
        escribir(e, R.id.descripcionEspecial, "ESPECIAL " + u);
        escribir(e, R.id.modelo, "NUEVO" + u);
        clic(e, R.id.actualizar_componente);
        assertEquals("COMPONENTE ACTUALIZADO CORRECTAMENTE", toast());
        // A special description replaces the chosen one in the row label.
        assertEquals("ESPECIAL " + u + " - NUEVO" + u, l.getAdapter().getItem(0));
        e = editar(lista);
        assertEquals("ESPECIAL " + u, leer(e, R.id.descripcionEspecial));
        // Copied, because fotos gives the adapter's live list and the delete below would empty it.
        List<File> quedan = new ArrayList<>(fotos(e));
        assertEquals(2, quedan.size());

        // Deleting the last component takes its photos and the generate button away.
        clic(e, R.id.eliminar_componente);
        aceptar();
        assertEquals(0, l.getAdapter().getCount());
        // Deleting the component also deletes its photo files.
        assertFalse(quedan.get(0).exists() || quedan.get(1).exists());
        Button generar = p.findViewById(R.id.generar_internamiento);
        assertEquals(View.INVISIBLE, generar.getVisibility());
        assertFalse(generar.isEnabled());
        // The component button loses its end-side "confirmed" drawable.
        assertNull(((Button) p.findViewById(R.id.datosComponente)).getCompoundDrawables()[2]);
    }

    @Test
    public void generarGuardaElInternamientoYEnviaLosPdf() throws Exception {
        abrir();
        String u = unico();
        cliente("2088" + u, "CLIENTE GENERA " + u);
        unidad("G" + u);
        // The button stays hidden with client and unit alone.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.generar_internamiento).getVisibility());
        componente("MOD" + u);
        assertEquals(View.VISIBLE, p.findViewById(R.id.generar_internamiento).getVisibility());
        Dialog g = seccion(R.id.guiaRemision, R.id.numero);
        escribir(g, R.id.numero, "GR-" + u);
        clic(g, R.id.confirmarDatos);
        // The guide needs both its number and at least one photo.
        assertEquals("DIGITE EL NUMERO DE LA GUIA Y TOME AL MENOS UNA FOTO", toast());
        foto(g, R.id.tomarFoto);
        clic(g, R.id.confirmarDatos);
        assertEquals("GUIA CONFIRMADA EXITOSAMENTE", toast());
        assertNotNull(((Button) p.findViewById(R.id.guiaRemision)).getCompoundDrawables()[2]);

        String respuesta = generar("FIRMANTE " + u);
        assertTrue(respuesta, respuesta.startsWith("INTERNAMIENTO REGISTRADO CORRECTAMENTE CON OT "));
        // The OT number is the answer's last word; for example "…CON OT 1234" gives "1234".
        String n = respuesta.substring(respuesta.lastIndexOf(' ') + 1);
        String texto = pdf("Internamiento.pdf");
        // Each fragment is one labelled value the intake PDF must contain.
        for (String parte : new String[]{"Nº " + n, "CLIENTE : CLIENTE GENERA " + u, "RUC : 2088" + u,
                "VENDEDOR : LUIS CASTILLO", "PLACA Nº : G" + u, "MARCA : MARCA G" + u, "FALLAS QUE PRESENTA : NO ARRANCA",
                "DESCRIPCIÓN : TURBO", "MODELO : MOD" + u, "NUMERO : N-MOD" + u, "FALLAS : HUMO NEGRO",
                "NOMBRE : FIRMANTE " + u, "DNI : 44556677", "TEC. APOYO : TECNICO APOYO"}) {
            assertTrue(parte, texto.contains(parte));
        }
        // The guide gets its own PDF, guia.pdf.
        assertTrue(pdf("guia.pdf").contains("GUIA DE REMISIÓN Nº GR-" + u));

        JSONObject ot = filas("buscarOTEdit", "ot", n).getJSONObject(0);
        assertEquals("2088" + u, ot.getString("clienteRuc"));
        assertEquals("G" + u, ot.getString("placa"));
        assertEquals("MOD" + u, ot.getString("modelo"));
        assertEquals("HUMO NEGRO", ot.getString("fallas"));
        assertEquals("SEDE TRUJILLO", ot.getString("local"));
        // The intake's two photos are stored joined by '|'.
        assertEquals(2, ot.getString("imagenesInternamiento").split("\\|").length);
        // With tipoBusqueda "1" the ruc parameter carries the OT number; the guide is filed under
        // that OT.
        String docs = api("buscarExpediente", "ruc", n, "tipoBusqueda", "1", "fechaI", "", "fechaF", "");
        assertTrue(docs, docs.contains("GUIA DE REMISION GR-" + u + " OT " + n));

        // The mail dialog starts with the client's address and sends both PDFs.
        Dialog correo = dialogoCon(R.id.enviar);
        assertEquals("cliente2088" + u + "@example.com", leer(correo, R.id.correo));
        // "x@y" is refused as a mail address.
        escribir(correo, R.id.correo, "x@y");
        clic(correo, R.id.enviar);
        assertEquals("DIGITE EL CORREO CORRECTAMENTE", toast());
        escribir(correo, R.id.correo, "taller" + u + "@example.com");
        clic(correo, R.id.enviar);
        // Sending is asynchronous; the test waits for the toast to change from the validation
        // message.
        esperar(() -> !toast().startsWith("DIGITE"));
        assertEquals("CORREO ENVIADO", toast());
        File correoGuardado = correoPara("taller" + u + "@example.com");
        assertNotNull(correoGuardado);
        String mail = new String(Files.readAllBytes(correoGuardado.toPath()), "UTF-8");
        assertTrue(mail.contains("Subject: INTERNAMIENTO DE COMPONENTE CLIENTE GENERA " + u + " OT " + n));
        // The intake PDF is attached under a name built from the client, the guide as guia.pdf.
        assertTrue(mail.contains("filename=\"INTERNAMIENTO DE COMPONENTE CLIENTE GENERA " + u + ".pdf\""));
        assertTrue(mail.contains("filename=guia.pdf"));

        // Generated once, the component keeps its photos: a second generation makes a new intake
        // with them, and the edit dialog still shows their files.
        clic(correo, R.id.cerrar);
        // Generating again: both signature dialogs are confirmed with the values they still hold.
        Dialog f = seccion(R.id.generar_internamiento, R.id.confirmarFirma);
        clic(f, R.id.confirmarFirma);
        clic(dialogoCon(R.id.confirmarFirma), R.id.confirmarFirma);
        // A toast not ending in the first OT means a new intake number was issued.
        esperar(() -> toast().startsWith("INTERNAMIENTO REGISTRADO") && !toast().endsWith(" " + n));
        Dialog e = editar(seccion(R.id.datosComponente, R.id.agregar_componente));
        assertEquals(2, fotos(e).size());
        assertTrue(fotos(e).get(0).exists() && fotos(e).get(1).exists());
    }

    /**
     * True only if iText can open the file, so a missing or half-written PDF gives false.
     */
    static boolean legible(File pdf) {
        try {
            new PdfReader(pdf.getPath()).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void salirMientrasSeGeneraElPdfNoCierraLaApp() throws Exception {
        abrir();
        String u = unico();
        cliente("2066" + u, "CLIENTE SALE " + u);
        unidad("S" + u);
        componente("MOD" + u);
        Dialog f = seccion(R.id.generar_internamiento, R.id.confirmarFirma);
        escribir(f, R.id.nombreCliente, "FIRMA " + u);
        clic(f, R.id.confirmarFirma);
        Dialog r = dialogoCon(R.id.confirmarFirma);
        escribir(r, R.id.nombreCliente, "RECEPTOR TALLER");
        escribir(r, R.id.dniCliente, "TECNICO APOYO");
        // Pending answers are let through before the old PDF is deleted, so a readable file
        // afterwards can only come from the generation below.
        esperarRespuestas(actividad);
        archivo("Internamiento.pdf").delete();
        // A one-element array, since the lambda can only capture effectively final locals; it
        // catches exceptions thrown on any thread without its own handler.
        Throwable[] fallo = new Throwable[1];
        Thread.UncaughtExceptionHandler antes = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> fallo[0] = ex);
        try {
            // The number's answer is let onto the main looper (not run), so that the user leaves
            // the screen right after it starts the PDF on its worker thread.
            Set<?> pedidos = (Set<?>) campo(RequestQueue.class, campo(HomeFragment.class,
                    actividad.getSupportFragmentManager().findFragmentById(R.id.contenedor), "queue"), "mCurrentRequests");
            r.findViewById(R.id.confirmarFirma).performClick();
            long fin = System.currentTimeMillis() + 10000;
            // Polls up to 10 s until every request in flight has had its response delivered, then
            // waits 20 ms more so the PDF work has started.
            while (!pedidos.stream().allMatch(q -> ((Request<?>) q).hasHadResponseDelivered())
                    && System.currentTimeMillis() < fin) {
                Thread.sleep(5);
            }
            Thread.sleep(20);
            // Menu item 1 takes the user off the screen while the PDF is being written.
            shadowOf(actividad).clickMenuItem(1);
            // Ends on either a crash or a readable PDF; the pause then lets the remaining
            // main-looper work run.
            esperar(() -> fallo[0] != null || legible(archivo("Internamiento.pdf")));
            pausa(300);
        } finally {
            // Restored even on failure, since the default handler is shared by the whole JVM.
            Thread.setDefaultUncaughtExceptionHandler(antes);
        }
        // The message is the exception's text, so a failure shows what was thrown.
        assertNull(String.valueOf(fallo[0]), fallo[0]);
    }

    @Test
    public void buscarOtLaCargaYGenerarLaReemplaza() throws Exception {
        String u = unico(), ruc = "2044" + u, placa = "R" + u;
        // Client, vehicle and intake are created directly through the API. The location ids 2, 3
        // and 6 come back on screen as district SAN ISIDRO.
        api("confirmarCliente", "cliente", "CLIENTE OT " + u, "direccion", "AV. OT", "ruc", ruc, "email", "ot@example.com",
                "telefono", "", "responsable", "NINGUNO", "idDepartamento", "2", "idProvincia", "3", "idDistrito", "6");
        api("confirmarVehiculo", "placa", placa, "marca", "DAF", "modelo", "XF", "aplicacion", "", "kmhora", "",
                "lugar", "", "msnm", "", "motor", "", "anio", "");
        // png(1), png(2) and png(3) differ, so the main file and the two photos (space-separated)
        // are distinct images.
        String creado = api("internamiento", "cliente", ruc, "archivo", png(1), "descripcion", "BOMBA DE INYECCION",
                "modelo", "M-" + u, "inyector", "", "numero", "", "regulador", "", "otros", "", "faltantes", "",
                "fallas", "FUGA", "trajo", "", "imagenesInternamiento", png(2) + " " + png(3), "vendedor", "MARIA TORRES",
                "idUser", "1", "local", "SEDE LIMA", "placa", placa, "tipoAtencion", "OPS", "fallaVehiculo", "HUMO",
                "observacionCliente", "", "otEdit", "0");
        String n = creado.substring(creado.lastIndexOf(' ') + 1);

        abrir();
        EditText numero = p.findViewById(R.id.numeroOT);
        // Deleted so the wait below proves the search downloads the two photos again.
        archivo("COMPONENTE0.png").delete();
        archivo("COMPONENTE1.png").delete();
        p.findViewById(R.id.buscarOT).performClick();
        assertEquals("DIGITE EL NÚMERO DE OT", toast());
        // A number with no OT gives the not-found toast.
        numero.setText("999999");
        p.findViewById(R.id.buscarOT).performClick();
        esperar(() -> "NO SE ENCONTRÓ OT".equals(toast()));
        numero.setText(n);
        p.findViewById(R.id.buscarOT).performClick();
        esperar(() -> p.findViewById(R.id.generar_internamiento).getVisibility() == View.VISIBLE);
        // Once an OT is loaded, its number can no longer be edited.
        assertFalse(numero.isEnabled());
        esperar(() -> archivo("COMPONENTE0.png").exists() && archivo("COMPONENTE1.png").exists());

        Dialog d = seccion(R.id.datosCliente, R.id.confirmarDatos);
        assertEquals("CLIENTE OT " + u, leer(d, R.id.cliente));
        assertEquals("MARIA TORRES", sel(d, R.id.vendedorS));
        assertEquals("OPS", sel(d, R.id.tipoAtencion));
        assertEquals("SAN ISIDRO", sel(d, R.id.distrito_spinner));
        d.dismiss();
        d = seccion(R.id.datosUnidad, R.id.placa);
        assertEquals(placa, leer(d, R.id.placa));
        assertEquals("DAF", leer(d, R.id.marca));
        assertEquals("HUMO", leer(d, R.id.falla));
        d.dismiss();
        Dialog lista = seccion(R.id.datosComponente, R.id.agregar_componente);
        Dialog e = editar(lista);
        assertEquals("BOMBA DE INYECCION", sel(e, R.id.descripciones));
        assertEquals("FUGA", leer(e, R.id.falla));
        assertEquals(2, fotos(e).size());
        escribir(e, R.id.modelo, "EDITADO" + u);
        clic(e, R.id.actualizar_componente);
        lista.dismiss();

        // Generating a loaded OT updates that OT instead of issuing a new number.
        assertEquals("INTERNAMIENTO OT " + n + " ACTUALIZADO CORRECTAMENTE", generar("FIRMA " + u));
        String texto = pdf("Internamiento.pdf");
        assertTrue(texto.contains("Nº " + n) && texto.contains("MODELO : EDITADO" + u));
        JSONObject ot = filas("buscarOTEdit", "ot", n).getJSONObject(0);
        assertEquals("EDITADO" + u, ot.getString("modelo"));
        assertEquals(2, ot.getString("imagenesInternamiento").split("\\|").length);
        // tipoBusqueda "0" searches by RUC; one document shows that the update replaced the
        // intake's file instead of adding one.
        JSONArray docs = filas("buscarExpediente", "ruc", ruc, "tipoBusqueda", "0", "fechaI", "", "fechaF", "");
        assertEquals(1, docs.length());
    }

    @Test
    public void unidadSeBuscaPorPlacaYSeGuarda() throws Exception {
        abrir();
        Button boton = p.findViewById(R.id.datosUnidad);
        Dialog d = seccion(R.id.datosUnidad, R.id.placa);
        // Two characters are too short for a plate.
        escribir(d, R.id.placa, "AB");
        clic(d, R.id.validar_datos);
        assertEquals("DIGITE LA PLACA CORRECTAMENTE", toast());
        // Typed in lower case; the lookup shows it in upper case.
        escribir(d, R.id.placa, "b2c-789");
        clic(d, R.id.validar_datos);
        esperar(() -> leer(d, R.id.marca).equals("HINO"));
        assertEquals("B2C-789", leer(d, R.id.placa));
        assertEquals("2018", leer(d, R.id.anio));

        String placa = "P" + unico();
        escribir(d, R.id.placa, placa);
        escribir(d, R.id.marca, "SCANIA");
        escribir(d, R.id.anio, "2021");
        clic(d, R.id.confirmarDatos);
        assertEquals("DATOS DE VEHICULO CONFIRMADO", toast());
        assertNotNull(boton.getCompoundDrawables()[2]);
        esperar(() -> filas("buscarVehiculo", "placa", placa).length() == 1);
        JSONObject v = filas("buscarVehiculo", "placa", placa).getJSONObject(0);
        assertEquals("SCANIA", v.getString("marca"));
        assertEquals("2021", v.getString("anio"));
        // Model was not retyped: the value filled by the B2C-789 lookup stays in the dialog and is
        // saved with the new plate.
        assertEquals("500 GH", v.getString("modelo"));
    }
}
