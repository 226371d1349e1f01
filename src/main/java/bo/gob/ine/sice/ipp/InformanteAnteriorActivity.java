/*
 * Lets the user pick a household or resident from the previous survey round and carry it into the
 * current one. onCreate reads the UPM, the level and the two parent ids from the intent, looks up
 * the UPM's boleta and fills the list. cargarListado lists the UPM's previous-round households
 * when the current parent's correlativo is 0, and otherwise the residents under the previous-round
 * parent. A click in onItemClick either opens an empty initial survey, or creates a new informant
 * linked to the picked one, copies its earlier answers and returns to the informant screen; back
 * also returns there.
 */
package bo.gob.ine.sice.ipp;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import bo.gob.ine.sice.ipp.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipp.adaptadores.AdapterMove;
import bo.gob.ine.sice.ipp.adaptadores.InformanteAdapter;
import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.EncuestaAnterior;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.InformanteAnterior;
import bo.gob.ine.sice.ipp.entidades.Upm;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityNavigator;

import java.util.ArrayList;
import java.util.Map;

public class InformanteAnteriorActivity extends ActionBarActivityNavigator implements AdapterEvents, AdapterMove {

    private int idUpm;
    private int idNivel;
    /**
     * Parent informant in the current round; a correlativo of 0 means no parent, which switches
     * cargarListado to the household list and keeps set_id_informante_padre from being called.
     */
    private IdInformante idPadre;
    /**
     * Parent of the same household in the previous round, used only to query its residents.
     */
    private IdInformante idPadreAnterior;
    private int idBoleta;
    private ListView list;
    /**
     * Rows bound to the adapter; onItemClick reads the clicked position from here, so it must be
     * the same list handed to InformanteAdapter.
     */
    private ArrayList<Map<String,Object>> valores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informante_anterior);
        list = (ListView)findViewById(R.id.list_view);
        Bundle bundle = getIntent().getExtras();
        idUpm = bundle.getInt("IdUpm");
        idNivel = bundle.getInt("IdNivel");
        // No IdBoleta extra comes; the boleta is the UPM's form.
        Upm upm = new Upm();
        // Falls back to 0 when the UPM cannot be opened; the Upm is freed either way.
        idBoleta = upm.abrir(idUpm) ? upm.get_id_boleta() : 0;
        upm.free();
        idPadre = new IdInformante(bundle.getIntArray("IdPadre"));
        idPadreAnterior = new IdInformante(bundle.getIntArray("IdPadreAnterior"));
        // Only levels 1 and 2 set a title; any other level keeps the default one.
        switch (idNivel) {
            case 1:
                getSupportActionBar().setTitle(" Seleccione Boleta (Hogar)");
                break;
            case 2:
                getSupportActionBar().setTitle(" Seleccione Persona (Residente del hogar)");
                break;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_informante_anterior, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Closing the session also finishes the main screen through its static self reference,
            // clears that reference, then closes this screen.
            case R.id.action_cerrar:
                Usuario.cerrarSesion();
                MainActivity.self.finish();
                MainActivity.self = null;
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void cargarListado()
    {
        try
        {
            InformanteAnterior informanteAnterior = new InformanteAnterior();
            // Correlativo 0 means no current parent, so the UPM's previous-round households are
            // listed; otherwise the residents under the previous-round parent are listed.
            if(idPadre.correlativo == 0)
                valores = informanteAnterior.obtenerListado(idUpm);
            else
                valores = informanteAnterior.obtenerResidente(idPadreAnterior);
            InformanteAdapter adapter = new InformanteAdapter(this, valores, idNivel);
            list.setAdapter(adapter);
        }
        catch (Exception exp)
        {
            // An error is only logged; valores keeps its earlier rows and the list keeps whatever
            // adapter it had.
            exp.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int mPosition) {
        try
        {
            Map<String,Object> value = valores.get(mPosition);
            // Id of the picked row in the previous round; it becomes the link stored with the new
            // informant and the filter for the answers to copy.
            IdInformante pk = new IdInformante(
                    (int)value.get("id_asignacion"),
                    (int)value.get("correlativo")
            );
            // The new informant belongs to the user's current assignment of this UPM, not to the
            // assignment held in pk.
            Integer idAsignacion = Asignacion.get_asignacion(idUpm, Usuario.getUsuario());
            if(idAsignacion == null)
            {
                errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
            }
            else
            {
                // A row with correlativo 0 carries no earlier data, so it just opens an empty
                // initial survey at this level.
                if(pk.correlativo == 0) {
                    irEncuestaInicial(new IdInformante(idAsignacion, 0), idNivel, idPadre, idBoleta);
                    finish();
                }
                else {
                    Informante informante = new Informante();
                    if(informante.nuevo()) {
                        // Correlativo 0 here; the id that is actually saved comes back from
                        // guardar as idp, and the copied answers use that one.
                        informante.set_id_informante(new IdInformante(idAsignacion, 0));
                        if(idPadre.correlativo > 0) {
                            informante.set_id_informante_padre(idPadre);
                        }
                        informante.set_id_nivel(idNivel);
                        String codigo;
                        // Households keep their previous code; residents get the fixed code 999,
                        // while codigo_anterior below still records the old one.
                        if (idNivel == 1) {
                            codigo = (String)value.get("codigo");
                        } else {
                            codigo = "999";
                        }
                        informante.set_codigo(codigo);
                        informante.set_descripcion((String)value.get("descripcion"));
                        informante.set_usucre(Usuario.getLogin());

                        informante.set_id_informante_anterior(pk);
                        informante.set_codigo_anterior((String)value.get("codigo"));

                        IdInformante idp;
                        // Households are saved without a parent; residents go through
                        // guardar(idPadre).
                        if(idNivel == 1) {
                            idp = (IdInformante) informante.guardar();
                        }
                        else
                        {
                            idp = informante.guardar(idPadre);
                        }

                        // Previous answers of the picked informant, ordered by id_last; the filter
                        // is built from pk's string form.
                        ArrayList<Map<String, Object>> revision = new EncuestaAnterior().obtenerListado("id_informante = " + pk, "id_last");
                        // One Encuesta is reused for every row; nuevo() starts a fresh record each
                        // time.
                        Encuesta encuesta = new Encuesta();
                        for(Map<String,Object> r : revision)
                        {
                            if(encuesta.nuevo())
                            {
                                // Each copy keeps the question id and the answer fields, takes the
                                // new informant's id and a fourth key part of 1, and is saved as
                                // ELABORADO.
                                encuesta.set_id_encuesta(new IdEncuesta(
                                        idp.id_asignacion,
                                        idp.correlativo,
                                        (int)r.get("id_pregunta"),
                                        1
                                ));
                                encuesta.set_id_respuesta((Long)r.get("id_respuesta"));
                                encuesta.set_codigo_respuesta((String)r.get("codigo_respuesta"));
                                encuesta.set_respuesta((String)r.get("respuesta"));
                                encuesta.set_observacion((String)r.get("observacion"));
                                encuesta.set_usucre(Usuario.getLogin());
                                encuesta.set_apiestado(Estado.ELABORADO);
                                encuesta.guardar();
                            }
                            else
                            {
                                // A failed nuevo() stops the copy; answers saved before it stay,
                                // and the screen still moves on to the informant list.
                                errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
                                break;
                            }
                        }

                        // Leaves for the informant list with the same UPM, level, parent and
                        // boleta this screen was opened with.
                        irInformante(idUpm, idNivel, idPadre, idBoleta);
                        finish();
                    }
                    else {
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el informante."));
                    }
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
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }

    @Override
    public void onBackPressed() {
        // Back rebuilds the informant screen with the same parameters instead of using the back
        // stack, then closes this one.
        irInformante(idUpm, idNivel, idPadre, idBoleta);
        finish();
    }

    @Override
    public void onLeft(int mPosition) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }

    @Override
    public void onRight(int mPosition) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }
}
