package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * Shows the value computed from the question's formula, read-only; it is both code and answer.
 */
public class Formula extends PreguntaView {

	protected Float valor;
	protected TextView texto;

	public Formula(Context context, int id, int idSeccion, String cod, String preg, Float valor) {
		super(context, id, idSeccion, cod, preg);
		this.valor = valor;
		texto = new TextView(context);
		texto.setText(String.valueOf(valor));
		texto.setTextSize(Parametros.fontResp);
		addView(texto);
	}

	@Override
	public String getResp() {
		return String.valueOf(valor);
	}

	@Override
	public String getCodResp() {
		return String.valueOf(valor);
	}

	/**
	 * The value computed now stands; a stored one is not shown.
	 */
	@Override
	public void setResp(String resp) {
	}

	@Override
	public void setFocus() {
		texto.requestFocus();
	}
}
