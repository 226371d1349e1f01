package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * A grid of one-digit cells, 12 a row, one per entry of valores, which also gives their starting
 * values. The code is the cells written one after the other, a blank as 0 (-1 when all are blank);
 * the answer is the same with the cells separated by ",".
 */
public class Calendario extends PreguntaView {

	protected EditText[] celdas;

	public Calendario(Context context, int id, int idSeccion, String cod, String preg, String[] valores) {
		super(context, id, idSeccion, cod, preg);
		celdas = new EditText[valores.length];
		LinearLayout fila = null;
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		for (int i = 0; i < valores.length; i++) {
			if (i % 12 == 0) {
				fila = new LinearLayout(context);
				fila.setOrientation(HORIZONTAL);
				addView(fila);
			}
			celdas[i] = new EditText(context);
			celdas[i].setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
			celdas[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			celdas[i].setGravity(Gravity.CENTER);
			celdas[i].setTextSize(Parametros.fontResp);
			celdas[i].setLayoutParams(params);
			celdas[i].setText(valores[i]);
			fila.addView(celdas[i]);
		}
	}

	@Override
	public String getCodResp() {
		String res = "";
		boolean vacio = true;
		for (EditText celda : celdas) {
			String v = celda.getText().toString().trim();
			vacio = vacio && v.length() == 0;
			res += v.length() == 0 ? "0" : v;
		}
		return vacio ? "-1" : res;
	}

	@Override
	public void setCodResp(String cod) throws Exception {
		if (cod.equals("-1"))
			return;
		for (int i = 0; i < celdas.length && i < cod.length(); i++)
			celdas[i].setText(cod.substring(i, i + 1));
	}

	@Override
	public String getResp() {
		String res = "";
		for (int i = 0; i < celdas.length; i++)
			res += (i > 0 ? "," : "") + celdas[i].getText().toString().trim();
		return res;
	}

	/**
	 * The cells come back through setCodResp.
	 */
	@Override
	public void setResp(String resp) {
	}

	@Override
	public void setFocus() {
		requestFocus();
	}
}
