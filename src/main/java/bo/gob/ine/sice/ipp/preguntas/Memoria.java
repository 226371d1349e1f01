package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * An Abierta whose field suggests valores, the answers already given to this code in the UPM.
 */
public class Memoria extends Abierta {

	public Memoria(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive, String[] valores) {
		super(context, id, idSeccion, cod, preg, 0, buttonsActive);
		AutoCompleteTextView texto = new AutoCompleteTextView(context);
		texto.setSingleLine();
		texto.setTextSize(Parametros.fontResp);
		texto.setThreshold(1);
		texto.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, valores));
		// It takes the place of Abierta's field, which the buttons reach through valor
		removeView(valor);
		valor = texto;
		addView(valor, 1);
	}
}
