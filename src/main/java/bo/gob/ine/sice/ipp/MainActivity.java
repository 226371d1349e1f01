/*
 * Shows the list of UPMs for the signed-in user's project and the boleta id passed in the
 * launching intent, built by cargarListado into valores and shown through MainAdapter. A tap on a
 * row opens InformanteActivity at level 1 with an empty (0, 0) parent, and a long press opens
 * ListadoActivity for that UPM. Both click handlers read valores by the adapter position, so the
 * list and the adapter must come from the same load. The close menu action ends the session and
 * finishes the screen.
 */
package bo.gob.ine.sice.ipp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import bo.gob.ine.sice.ipp.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipp.adaptadores.MainAdapter;
import bo.gob.ine.sice.ipp.entidades.Flujo;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Pregunta;
import bo.gob.ine.sice.ipp.entidades.Upm;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityDownload;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends ActionBarActivityDownload implements AdapterEvents {
    private static long back_pressed;
    /**
     * Static handle to the most recently created instance, assigned at the start of onCreate.
     */
    public static Activity self;
    private ListView	list;
    /**
     * One map per UPM row, with keys such as id_upm, codigo and nombre read by the click handlers;
     * an index here is the adapter position.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();
    private int idBoleta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        setContentView(R.layout.activity_main);

        Bundle bundle = getIntent().getExtras();
        // The boleta id is kept and passed on to every screen opened from this list.
        this.idBoleta = bundle.getInt("IdBoleta");

        getSupportActionBar().setTitle(" Departamento");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);

        // Runs after list is bound, because cargarListado sets the adapter on it.
        this.cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;

        switch (item.getItemId()) {
            case R.id.action_cerrar:
                Usuario.cerrarSesion();
                this.finish();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    /**
     * Replaces valores with the project's UPMs for this boleta and attaches a new adapter; if
     * loading throws, the trace is printed and the old rows stay.
     */
    public void cargarListado() {
        try {
            Upm upm = new Upm();
            valores = upm.obtenerListado(Usuario.getProyecto(), idBoleta);
            
            MainAdapter adaptador = new MainAdapter(this, valores);
            list.setAdapter(adaptador);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Refreshes the rules of Flujo first and then of Pregunta, each through its own updateRegla.
     */
    public void success() {
        Flujo flujo = new Flujo();
        flujo.updateRegla();

        Pregunta pregunta = new Pregunta();
        pregunta.updateRegla();
    }
    
    @Override
    public void onItemClick(int mPosition) {
        try {
            Map<String, Object> upm = valores.get(mPosition);

            Bundle bundle = new Bundle();
            // id_upm must hold an Integer for this cast; any failure is caught below and nothing
            // is opened.
            bundle.putInt("IdUpm", (int) upm.get("id_upm"));
            // The label joins code and name, so codigo "0101" and nombre "Centro" give "0101 -
            // Centro".
            bundle.putString("Upm", upm.get("codigo") + " - " + upm.get("nombre"));
            bundle.putInt("IdNivel", 1);
            bundle.putInt("IdBoleta", idBoleta);
            // A parent id of (0, 0) is packed into an int array for the bundle and marks the list
            // as starting from the top.
            bundle.putIntArray("IdPadre", new IdInformante(0, 0).toArray());

            Intent informante = new Intent(getApplicationContext(), InformanteActivity.class);
            informante.putExtras(bundle);

            startActivity(informante);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        try {
            Map<String, Object> upm = valores.get(mPosition);

            Bundle bundle = new Bundle();
            // Only the UPM id is passed to the listing screen, not the boleta.
            bundle.putInt("IdUpm", (int) upm.get("id_upm"));

            Intent listado = new Intent(getApplicationContext(), ListadoActivity.class);
            listado.putExtras(bundle);

            startActivity(listado);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
