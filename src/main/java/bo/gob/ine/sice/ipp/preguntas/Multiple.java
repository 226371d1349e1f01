package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * Several options, each "codigo|respuesta|factor". The code is the chosen codigos written one
 * after the other in option order, with no separator ("1" and "3" give "13"), so it stays a
 * number; the answer is their texts joined by ", ".
 */
public class Multiple extends PreguntaView {

	protected List<CheckBox> casillas = new ArrayList<CheckBox>();
	protected List<String> codigos = new ArrayList<String>();
	protected List<String> textos = new ArrayList<String>();
	protected Button[] botones;

	public Multiple(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> respuestas, int especial) {
		super(context, id, idSeccion, cod, preg);

		for (String valor : respuestas.values()) {
			String[] partes = valor.split("\\|");
			codigos.add(partes[0]);
			textos.add(partes[1]);
			CheckBox casilla = new CheckBox(context);
			casilla.setText(partes[1]);
			casilla.setTextSize(Parametros.fontResp);
			casillas.add(casilla);
			addView(casilla);
		}

		botones = Cerrada.botonesEspeciales(this, context, especial);
		setEstado(estado);
	}

	/**
	 * Positions of the chosen options, in the order the code lists them.
	 */
	protected List<Integer> elegidos() {
		List<Integer> res = new ArrayList<Integer>();
		for (int i = 0; i < casillas.size(); i++)
			if (casillas.get(i).isChecked())
				res.add(i);
		return res;
	}

	@Override
	public String getCodResp() {
		switch (estado) {
			case NOAPLICA: return "997";
			case SENIEGA: return "998";
			case NOSABE: return "999";
			default:
				String res = "";
				for (int i : elegidos())
					res += codigos.get(i);
				return res.length() == 0 ? "-1" : res;
		}
	}

	/**
	 * Checks the options read from the code from left to right, taking the longest codigo that
	 * matches at each place. The non-answer codes check nothing.
	 */
	@Override
	public void setCodResp(String cod) throws Exception {
		if (cod.equals("997") || cod.equals("998") || cod.equals("999"))
			return;
		int p = 0;
		while (p < cod.length()) {
			int mejor = -1;
			for (int i = 0; i < codigos.size(); i++)
				if (cod.startsWith(codigos.get(i), p) && (mejor < 0 || codigos.get(i).length() > codigos.get(mejor).length()))
					mejor = i;
			if (mejor < 0)
				break;
			casillas.get(mejor).setChecked(true);
			p += codigos.get(mejor).length();
		}
	}

	@Override
	public String getResp() {
		switch (estado) {
			case NOAPLICA: return "No aplica";
			case SENIEGA: return "Se niega";
			case NOSABE: return "No sabe";
			default:
				String res = "";
				for (int i : elegidos())
					res += (res.length() > 0 ? ", " : "") + textos.get(i);
				return res;
		}
	}

	/**
	 * The choice comes back through setCodResp.
	 */
	@Override
	public void setResp(String resp) {
	}

	@Override
	public void setFocus() {
		requestFocus();
	}

	@Override
	public void setEstado(Estado value) {
		super.setEstado(value);
		int b = Cerrada.marcar(botones, estado);
		for (CheckBox casilla : casillas)
			casilla.setEnabled(b == 0);
	}
}
