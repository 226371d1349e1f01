/*
 * Lets the user reorder the users of one UPM, whose id comes from the IdUpm extra, and save that
 * order. Rows come from Usuario.getUsuariosLV and are shown with InformanteAdapter in mode 0.
 * onLeft and onRight swap a row with its neighbour in valores and rebuild the adapter. sort then
 * sends every row's codigo in the current order to Informante.reordenarLV, reports how many were
 * changed and sets RESULT_OK.
 */
package bo.gob.ine.sice.ipp;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import bo.gob.ine.sice.ipp.adaptadores.AdapterMove;
import bo.gob.ine.sice.ipp.adaptadores.InformanteAdapter;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityMessage;

import java.util.ArrayList;
import java.util.Map;

public class UsuarioActivity extends ActionBarActivityMessage implements AdapterMove {
    private ListView		listView;
    /**
     * The order of this list is the order that sort saves.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();
    private int idUpm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usuario);

        Bundle bundle	= getIntent().getExtras();
        this.idUpm		= bundle.getInt("IdUpm");

        getSupportActionBar().setTitle(" Orden de usuarios");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        this.listView = (ListView) findViewById(R.id.list_view);
        this.cargarListado();
    }

    /**
     * Loads the rows and attaches a new adapter; if loading throws, the trace is printed and the
     * list keeps its previous rows.
     */
    public void cargarListado() {
        try {
            this.valores = Usuario.getUsuariosLV(this.idUpm);
            InformanteAdapter adaptador = new InformanteAdapter(this, this.valores, 0);
            this.listView.setAdapter(adaptador);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLeft(int mPosition) {
        // The first row cannot move up; position 3 swaps with position 2.
        if (mPosition > 0) {
            Map<String, Object> valor1 = valores.get(mPosition);
            Map<String, Object> valor2 = valores.get(mPosition - 1);

            valores.set(mPosition, valor2);
            valores.set(mPosition - 1, valor1);

            // A new adapter is attached so the list redraws in the new order.
            InformanteAdapter adaptador = new InformanteAdapter(this, this.valores, 0);
            this.listView.setAdapter(adaptador);
        }
    }

    @Override
    public void onRight(int mPosition) {
        // The last row cannot move down; position 2 of 5 swaps with position 3.
        if (mPosition < valores.size() -1) {
            Map<String, Object> valor1 = valores.get(mPosition);
            Map<String, Object> valor2 = valores.get(mPosition + 1);

            valores.set(mPosition, valor2);
            valores.set(mPosition + 1, valor1);

            InformanteAdapter adaptador = new InformanteAdapter(this, this.valores, 0);
            this.listView.setAdapter(adaptador);
        }
    }

    public void sort(View view) {
        String[] logins = new String[valores.size()];

        int i = 0;
        for (Map<String, Object> valor: valores) {
            // Each codigo is cast to String and placed in display order, which is the order
            // reordenarLV receives.
            logins[i] = (String) valor.get("codigo");
            i++;
        }

        // The returned count is what the message reports as reordered viviendas.
        int cambios = Informante.reordenarLV(this.idUpm, logins);

        this.informationMessage(
                "finish",
                "Reordenado",
                Html.fromHtml("Se terminó de reordenar " + cambios + " viviendas.")
        );
        // RESULT_OK tells the calling screen that the new order was saved.
        setResult(RESULT_OK);
    }
}
