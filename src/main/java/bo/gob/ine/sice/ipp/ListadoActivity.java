/*
 * Shows the UPM's dwelling listing (level-0 informants) and drives its editing: adding dwellings,
 * reordering their codes, generating boletas once 16 are selected, undoing selections and
 * replacing a selected dwelling. onCreate resolves the user's assignment for the UPM and fills
 * valores through cargarListado, which is called again after each change so the rows match the
 * stored data. Replacement is a two-click mode kept in seleccionable and idTemp: the menu arms it,
 * the first click picks the dwelling to drop and the second picks the one that takes its place.
 * Reordering either swaps neighbours (onLeft, onRight) or moves one row to a number entered after
 * a long click (mover).
 */
package bo.gob.ine.sice.ipp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import bo.gob.ine.sice.ipp.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipp.adaptadores.AdapterMove;
import bo.gob.ine.sice.ipp.adaptadores.InformanteAdapter;
import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Seleccion;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityBluetooth;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ListadoActivity extends ActionBarActivityBluetooth implements AdapterEvents, AdapterMove {

    private int idAsignacion;
    private ListView list;
    private ArrayList<Map<String,Object>> valores = new ArrayList<>();
    /**
     * null means normal clicks; DESELECCIONAR waits for the dwelling to drop; HOMBRE or MUJER wait
     * for its replacement and decide the state written to it.
     */
    private String seleccionable = null;
    /**
     * Dwelling picked to drop, kept between the two clicks; it is written as DESELECCIONADO only
     * on the second click.
     */
    private IdInformante idTemp = null;
    /**
     * Code of the long-clicked row, kept for mover as the starting position.
     */
    private int codigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);
        list = (ListView)findViewById(R.id.list_view);
        idUpm = getIntent().getExtras().getInt("IdUpm");
        // Resolved once here; onLeft and onRight filter by it, while agregarListado looks the
        // assignment up again.
        idAsignacion = Asignacion.get_asignacion(idUpm, Usuario.getUsuario());
        getSupportActionBar().setTitle(" Listado de Viviendas");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd0000")));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listado, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_cerrar:
                Usuario.cerrarSesion();
                // Closing the session also finishes the main screen through its static reference,
                // which is then cleared.
                MainActivity.self.finish();
                MainActivity.self = null;
                finish();
                break;
            case R.id.action_add:
                agregarListado();
                break;
            case R.id.action_generar:
                // Boletas can be generated only once, and only when exactly 16 dwellings are
                // selected; with 15 or 17 selected the error is shown.
                if(Informante.contarBoletas(idUpm) == 0) {
                    if(Informante.contarSeleccionados(idUpm) == 16){
                        Informante.generarBoletas(idUpm);
                        informationMessage(null, "Concluido", Html.fromHtml("Las boletas fueron generadas."));
                    }
                    else
                    {
                        errorMessage(null, "Error!", Html.fromHtml("Se deben seleccionar las boletas."));
                    }
                }
                else
                {
                    errorMessage(null, "Error!", Html.fromHtml("Ya existen boletas."));
                }
                break;
            case R.id.action_deshacer:
                // Undo is allowed only before boletas exist, and the list is reloaded so the
                // cleared selections show.
                if(Informante.contarBoletas(idUpm) == 0) {
                    if(Seleccion.hasSelected(idUpm)) {
                        Seleccion.deshacer(idUpm);
                        cargarListado();
                    }
                    else
                    {
                        errorMessage(null, "Error!", Html.fromHtml("No queda nada por deshacer."));
                    }
                }
                else
                {
                    errorMessage(null, "Error!", Html.fromHtml("Ya existen boletas."));
                }
                break;
            case R.id.action_reemplazar:
                // Replacement needs existing boletas; this only arms the mode, and the next list
                // click does the work.
                if(Informante.contarBoletas(idUpm) == 0) {
                    errorMessage(null, "Error!", Html.fromHtml("Aun no generó boletas."));
                }
                else
                {
                    seleccionable = "DESELECCIONAR";
                    toastMessage("Seleccione vivienda a descartar selección.");
                }
                break;
            case R.id.action_usuarios:
                Intent usuarios = new Intent(this, UsuarioActivity.class);
                usuarios.putExtra("IdUpm", idUpm);
                // Whatever UsuarioActivity returns, onActivityResult reloads the list.
                startActivityForResult(usuarios, 0);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void agregarListado() {
        Integer idAsignacion = Asignacion.get_asignacion(idUpm, Usuario.getUsuario());
        if(idAsignacion == null)
        {
            errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
        }
        else {
            // A new dwelling opens the initial survey at level 0 with correlativo 0, no parent and
            // boleta 0.
            irEncuestaInicial(new IdInformante(idAsignacion, 0), 0, new IdInformante(0,0), 0);
            finish();
        }
    }

    public void cargarListado()
    {
        try
        {
            Informante informante = new Informante();
            // Level-0 informants of the UPM; on error only the trace is printed and valores keeps
            // its earlier rows.
            valores = informante.obtenerListado(idUpm, 0);
            InformanteAdapter adapter = new InformanteAdapter(this, valores, 0);
            list.setAdapter(adapter);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public void enviar() {
        IdInformante idInformante = new IdInformante(0, 0);
        // The backup gets the login as a prefix before sending. If the rename fails, the
        // unprefixed file is sent and startProgress() is not called.
        String origen = dirBak + backup(idInformante, 0);
        // backup is called twice with the same arguments, so both calls must give the same name
        // for destino to be the prefixed form of origen.
        File destino = new File(dirBak + Usuario.getLogin() + "_"+ backup(idInformante, 0));
        if(new File(origen).renameTo(destino)) {
            startProgress();
            // The transfer is given the id and the path of the file to send.
            new BluetoothClient().execute(String.valueOf(id), String.valueOf(destino));
        }
        else
            new BluetoothClient().execute(String.valueOf(id), origen);
    }

    @Override
    public void onItemClick(int mPosition) {

        // The row is read outside the try, so the clicked position must be within valores.
        Map<String,Object> value = valores.get(mPosition);
        try {
            // Normal mode: the dwelling's record is opened and its initial survey shown at level
            // 0.
            if(seleccionable == null) {
                Informante informante = new Informante();
                if (informante.abrir(new IdInformante(
                        (int) value.get("id_asignacion"),
                        (int) value.get("correlativo")
                ))) {
                    irEncuestaInicial(informante.get_id_informante(), 0, new IdInformante(0, 0), 0);
                    finish();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            else {
                // First click of a replacement: only a row whose state starts with SELECCIONADO
                // can be dropped.
                if ((((String) value.get("apiestado")).startsWith("SELECCIONADO")) && (seleccionable.equals("DESELECCIONAR"))) {
                    idTemp = new IdInformante((int)value.get("id_asignacion"), (int)value.get("correlativo"));
                    // The dropped state picks the mode for the replacement: SELECCIONADO and
                    // SELECCIONADO3 give MUJER, and any other SELECCIONADO form, such as
                    // SELECCIONADO4, gives HOMBRE.
                    if(!value.get("apiestado").equals("SELECCIONADO") && !value.get("apiestado").equals("SELECCIONADO3")) {
                        seleccionable = "HOMBRE";
                    }
                    else {
                        seleccionable = "MUJER";
                    }
                    // Only the in-memory row is marked here; the stored state changes only on the
                    // second click.
                    value.put("apiestado", "DESELECCIONADO");
                    toastMessage("Seleccione la vivienda que será seleccionada.");
                }
                else if (seleccionable.equals("DESELECCIONAR")) {
                    toastMessage("No puede desmarcar una vivienda no seleccionada.");
                }
                else if(Informante.isSelectable(new IdInformante((int) value.get("id_asignacion"), (int) value.get("correlativo")))) {
                    if (seleccionable.equals("HOMBRE")) {
                        // A row that is already selected cannot be the replacement; the mode stays
                        // armed for another click.
                        if ((((String) value.get("apiestado")).startsWith("SELECCIONADO"))) {
                            toastMessage("No puede desmarcar una vivienda no seleccionada.");
                        } else {
                            Informante informante = new Informante();
                            if (informante.abrir(idTemp)) {
                                if (informante.editar()) {
                                    informante.set_apiestado(Estado.DESELECCIONADO);
                                    informante.guardar();
                                    idTemp = null;
                                    cargarListado();
                                } else {
                                    Informante.cerrar();
                                    errorMessage(null, "Error!", Html.fromHtml("No se pudo editar."));
                                }
                            } else
                                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                            // Runs whether or not the dropped dwelling was saved above; the
                            // clicked dwelling becomes SELECCIONADO4, which a later replace maps
                            // back to HOMBRE.
                            if (informante.abrir(new IdInformante((int) value.get("id_asignacion"), (int) value.get("correlativo")))) {
                                if (informante.editar()) {
                                    informante.set_apiestado(Estado.SELECCIONADO4);
                                    informante.guardar();
                                    seleccionable = null;
                                    cargarListado();
                                } else {
                                    Informante.cerrar();
                                    errorMessage(null, "Error!", Html.fromHtml("No se pudo editar."));
                                }
                            } else
                                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                        }
                    } else if (seleccionable.equals("MUJER")) {
                        if ((((String) value.get("apiestado")).startsWith("SELECCIONADO"))) {
                            toastMessage("No puede desmarcar una vivienda no seleccionada.");
                        } else {
                            Informante informante = new Informante();
                            // MUJER, like HOMBRE, first writes the dropped dwelling as
                            // DESELECCIONADO, then the clicked one as SELECCIONADO3.
                            if (informante.abrir(idTemp) && informante.editar()) {
                                informante.set_apiestado(Estado.DESELECCIONADO);
                                informante.guardar();
                                idTemp = null;
                            }
                            if (informante.abrir(new IdInformante((int) value.get("id_asignacion"), (int) value.get("correlativo")))) {
                                if (informante.editar()) {
                                    // SELECCIONADO3 maps back to MUJER on a later replace, so the
                                    // slot keeps its mode.
                                    informante.set_apiestado(Estado.SELECCIONADO3);
                                    informante.guardar();
                                    seleccionable = null;
                                    cargarListado();
                                } else
                                    errorMessage(null, "Error!", Html.fromHtml("No se pudo editar."));
                            } else
                                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                        }
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("Error inesperado " + seleccionable));
                }
                else
                {
                    // Cancelling clears both the pending dwelling and the mode, so the next click
                    // is a normal one.
                    idTemp = null;
                    seleccionable = null;
                    errorMessage(null, "Error!", Html.fromHtml("La vivienda seleccionada no es elegible."));
                }
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        // Codes are stored as strings; the row's code is taken as its current position for mover.
        codigo =  Integer.valueOf((String)valores.get(mPosition).get("codigo"));
        numeroMessage("mover", Html.fromHtml("Orden"), codigo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        cargarListado();
    }

    public void mover() {
        // The target position para is parsed from observation and must lie between 1 and the
        // number of rows shown.
        int para = Integer.parseInt(observation);
        if (para > 0 && para <= valores.size()) {
            if (codigo > para) {
                Informante informante = new Informante();
                // Rows are walked in numeric code order, so the k-th row is expected to carry code
                // k.
                if (informante.abrir("id_nivel = 0 AND id_upm = " + idUpm, "CAST(codigo AS Int)")) {
                    int i = 1;
                    // Moving up, e.g. codigo 5 to para 2: skip to row 2, renumber rows 2, 3 and 4
                    // to 3, 4 and 5, and the cursor ends on the moved row, which gets 2.
                    for (; i < para; i++) {
                        informante.siguiente();
                    }
                    for (; i < codigo; i++) {
                        if (informante.editar()) {
                            informante.set_codigo(String.valueOf(i + 1));
                            informante.guardar();
                            informante.siguiente();
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                            break;
                        }
                    }
                    if (informante.editar()) {
                        informante.set_codigo(String.valueOf(para));
                        informante.guardar();
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontraron informantes."));
                // The cursor is freed whether or not the rows were found.
                informante.free();
            } else {
                Informante informante = new Informante();
                if (informante.abrir("id_nivel = 0 AND id_upm = " + idUpm, "CAST(codigo AS Int)")) {
                    int i = 1;
                    // Moving down, e.g. codigo 2 to para 5: skip to row 2 and give it 5, then rows
                    // 3, 4 and 5 become 2, 3 and 4. With codigo equal to para the row keeps its
                    // code and nothing else changes.
                    for (; i < codigo; i++) {
                        informante.siguiente();
                    }
                    if (informante.editar()) {
                        informante.set_codigo(String.valueOf(para));
                        informante.guardar();
                        informante.siguiente();
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                    for (; i < para; i++) {
                        if (informante.editar()) {
                            informante.set_codigo(String.valueOf(i));
                            informante.guardar();
                            informante.siguiente();
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                            break;
                        }
                    }
                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontraron informantes."));
                informante.free();
            }
        } else
            errorMessage(null, "Error!", Html.fromHtml("Fuera de rango."));
    }

    @Override
    public void onLeft(int mPosition) {
        // Swaps the row with the one above, e.g. codes 3 and 2 become 2 and 3; row 1 has nothing
        // above and is left as it is.
        int c = Integer.valueOf((String)valores.get(mPosition).get("codigo"));
        if(c > 1) {
            Informante informante = new Informante();
            // Both neighbours are found before either is edited, so a missing one leaves both
            // codes unchanged; ANULADO rows are never matched.
            if(informante.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_asignacion = " + idAsignacion + " AND codigo = " + c, null)) {
                Informante informante2 = new Informante();
                if (informante2.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_asignacion = " + idAsignacion + " AND codigo = " + (c - 1), null)) {
                    informante.editar();
                    informante.set_codigo(String.valueOf(c - 1));
                    informante.guardar();
                    informante2.editar();
                    informante2.set_codigo(String.valueOf(c));
                    informante2.guardar();
                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            else
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
    }

    @Override
    public void onRight(int mPosition) {
        int c = Integer.valueOf((String)valores.get(mPosition).get("codigo"));
        // A right move swaps only while c is below the count from contarListado, so the last row
        // has no next row to swap with.
        if(c < Informante.contarListado(idAsignacion)) {
            Informante informante = new Informante();
            // Same swap downward, e.g. codes 4 and 5 trade places; both rows must be found before
            // either is written.
            if(informante.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_asignacion = " + idAsignacion + " AND codigo = " + c, null)) {
                Informante informante2 = new Informante();
                if (informante2.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_asignacion = " + idAsignacion + " AND codigo = " + (c + 1), null)) {
                    informante.editar();
                    informante.set_codigo(String.valueOf(c + 1));
                    informante.guardar();
                    informante2.editar();
                    informante2.set_codigo(String.valueOf(c));
                    informante2.guardar();
                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            else
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
    }
}
