/*
 * Lets the user pick an entry of a named catalogue by typing part of its description. Each edit of
 * the search field runs a LIKE query through Catalogo and shows the matches in a single-choice
 * list. A tap on a row comes back through AdapterEvents.onItemClick; it stores that row's codigo
 * and descripcion as the answer and writes the description into the field. cod and valor hold the
 * answer, and a successful search clears them, so only a pick from the list, setCodResp or setResp
 * changes them afterwards.
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import bo.gob.ine.sice.ipp.R;
import bo.gob.ine.sice.ipp.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipp.adaptadores.CatalogoAdapter;
import bo.gob.ine.sice.ipp.entidades.Catalogo;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

public class Autocompletar extends PreguntaView implements AdapterEvents{

    /**
     * Rows of the last search; positions given to onItemClick index into this list.
     */
    private ArrayList<Map<String, Object>> valores;

    protected EditText buscador;
    protected String catalogo;

    protected ListView list;

    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;
    protected String cod;
    protected String valor;

    protected int buttonsActive;
    protected Context context;
    // True while the code itself sets the text, so the watcher keeps the picked code
    protected boolean fijando;


    public Autocompletar(Context context, int id, int idSeccion, String cod, String preg, String catalogo, int buttonsActive){
        super(context,id,idSeccion,cod,preg);

        this.valores = new ArrayList<Map<String, Object>>();
        this.catalogo = catalogo;

        this.buttonsActive = buttonsActive;
        this.context = context;
        this.cod = "-1";
        valor = "";

        buscador = new EditText(context);
        buscador.setSingleLine();
        buscador.setTextSize(Parametros.fontResp);

        buscador.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String clave = buscador.getText().toString().trim();
                // Searches only for 3 to 11 trimmed characters; shorter or longer text leaves the
                // last list shown and the current answer untouched.
                if(!fijando && clave.length()>2 && clave.length()<12) {
                    cargarListado(clave);
                }
            }
        });

        addView(buscador);

        // 300 dp converted to pixels with the screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(300*Parametros.den));

        list = new ListView(context);
        list.setScrollContainer(false);
        list.setLayoutParams(params);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setSelector(R.drawable.selector_catalogo);
        addView(list);
    }

    private void cargarListado(String clave){
        try {
            Catalogo c = new Catalogo(catalogo);
            // Single quotes are doubled so the text stays inside the SQL string; e.g. typing o'r
            // searches UPPER(descripcion) LIKE '%O''R%'.
            valores = c.obtenerListado("UPPER(descripcion) LIKE '%" + clave.toUpperCase().replace("'", "''") + "%'");
            CatalogoAdapter adapter = new CatalogoAdapter(context, this, valores);
            list.setAdapter(adapter);
            cod = "-1";
            valor = "";
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    public String getCodResp() {
        return cod;
    }

	@Override
	public String getResp() {
        return valor;
	}

	@Override
	public void setCodResp(String cod) throws Exception {
		// Sets the code alone; the shown description changes only through setResp.
		this.cod = cod;
	}
	@Override
    public void setResp(String value) {
		this.valor = value;
		fijando = true;
		buscador.setText(valor);
		fijando = false;
	}

	@Override
	public void setFocus() {
        buscador.requestFocus();
	}


	@Override
	public void onItemClick(int mPosition) {
		Map<String, Object> value = valores.get(mPosition);
		cod = (String) value.get("codigo");
		valor = (String) value.get("descripcion");
		fijando = true;
		buscador.setText(valor);
		fijando = false;
	}

	@Override
	public void onLongItemClick(int mPosition) {

	}
}
