/*
 * Builds a single-choice question: one radio button per map entry, in the map's iteration order,
 * with its key, codigo and text kept in three lists at the option's position. Radio view ids are
 * position + 1, so indice() maps the checked button back to those lists. The buttons from
 * botonesEspeciales call setEstado, which disables the inputs for a non-answer state; the getters
 * then give that state's code and text instead of the choice.
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * One choice among the options, each "codigo|respuesta|factor" keyed by its id. The option whose
 * codigo is codigo_especifique shows a field whose text becomes the answer.
 */
public class Cerrada extends PreguntaView {

	protected RadioGroup opciones;
	protected EditText especificar;
	protected Button[] botones;
	protected List<Long> ids = new ArrayList<Long>();
	protected List<String> codigos = new ArrayList<String>();
	protected List<String> textos = new ArrayList<String>();
	/**
	 * The codigo, as text, that reveals the especificar field; null when no option does, so no
	 * codigo equals it.
	 */
	protected String especifique;

	public Cerrada(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> respuestas, int especifique, int especial) {
		super(context, id, idSeccion, cod, preg);
		dibujar(respuestas, especifique, especial);
	}

	protected Cerrada(Context context, int id, int idSeccion, String cod, String preg) {
		super(context, id, idSeccion, cod, preg);
	}

	protected void dibujar(Map<? extends Number, String> respuestas, int pEspecifique, int especial) {
		Context context = getContext();
		// 0 (or NULL) means no option asks to specify
		especifique = pEspecifique > 0 ? String.valueOf(pEspecifique) : null;
		opciones = new RadioGroup(context);
		for (Map.Entry<? extends Number, String> e : respuestas.entrySet()) {
			// Each value must split into at least two parts, codigo and text; any further part,
			// such as factor, is not read here.
			String[] partes = e.getValue().split("\\|");
			ids.add(e.getKey().longValue());
			codigos.add(partes[0]);
			textos.add(partes[1]);
			RadioButton opcion = new RadioButton(context);
			// The view id is the option's position + 1
			opcion.setId(ids.size());
			opcion.setText(partes[1]);
			opcion.setTextSize(Parametros.fontResp);
			opciones.addView(opcion);
		}
		addView(opciones);

		especificar = new EditText(context);
		especificar.setSingleLine();
		especificar.setTextSize(Parametros.fontResp);
		especificar.setHint("Especifique");
		especificar.setVisibility(GONE);
		addView(especificar);
		// Shows the field only while the checked option's codigo equals especifique; picking
		// another option hides it again without clearing its text.
		opciones.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				especificar.setVisibility(esEspecifique() ? VISIBLE : GONE);
			}
		});

		botones = botonesEspeciales(this, context, especial);
		// Runs last because setEstado reads botones, opciones and especificar; it marks the
		// current state's button and enables or disables the inputs to match.
		setEstado(estado);
	}

	/**
	 * Position of the checked option, or -1.
	 */
	protected int indice() {
		// With the option at position 0 checked this gives 0; with nothing checked the group
		// reports -1 and the result is negative, which every caller here tests with < 0.
		return opciones.getCheckedRadioButtonId() - 1;
	}

	protected boolean esEspecifique() {
		return indice() >= 0 && codigos.get(indice()).equals(especifique);
	}

	protected boolean noResp() {
		return estado == Estado.NOAPLICA || estado == Estado.SENIEGA || estado == Estado.NOSABE;
	}

	@Override
	public long getIdResp() {
		// A non-answer state gives 0 even when an option is still checked underneath.
		return noResp() || indice() < 0 ? 0 : ids.get(indice());
	}

	@Override
	public void setIdResp(long idResp) throws Exception {
		// An id not among the options gives view id 0, which no option carries since ids start at
		// 1.
		opciones.check(ids.indexOf(idResp) + 1);
	}

	@Override
	public String getCodResp() {
		switch (estado) {
			case NOAPLICA: return "997";
			case SENIEGA: return "998";
			case NOSABE: return "999";
			default: return indice() < 0 ? "-1" : codigos.get(indice());
		}
	}

	@Override
	public String getResp() {
		switch (estado) {
			case NOAPLICA: return "No aplica";
			case SENIEGA: return "Se niega";
			case NOSABE: return "No sabe";
			default:
				if (indice() < 0)
					return "";
				return esEspecifique() ? especificar.getText().toString().trim() : textos.get(indice());
		}
	}

	/**
	 * Only the specified text is restored; the option comes back through setIdResp.
	 */
	@Override
	public void setResp(String resp) {
		if (esEspecifique())
			especificar.setText(resp);
	}

	@Override
	public void setFocus() {
		opciones.requestFocus();
	}

	@Override
	public void setEstado(Estado value) {
		super.setEstado(value);
		// Inputs stay enabled only for index 0, the Resp button, meaning any state other than the
		// three non-answers.
		int b = marcar(botones, estado);
		for (int i = 0; i < opciones.getChildCount(); i++)
			opciones.getChildAt(i).setEnabled(b == 0);
		especificar.setEnabled(b == 0);
	}

	/**
	 * Adds to the view the row of buttons Resp, No aplica, Se niega and No sabe; bits 4, 2 and 1
	 * of codigo_especial enable the last three. Each sets its state on the view.
	 */
	static Button[] botonesEspeciales(final PreguntaView vista, Context context, int especial) {
		LinearLayout fila = new LinearLayout(context);
		fila.setOrientation(HORIZONTAL);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		buttonParams.weight = 1;
		String[] etiquetas = {"Resp", "No aplica", "Se niega", "No sabe"};
		final Estado[] estados = {Estado.INSERTADO, Estado.NOAPLICA, Estado.SENIEGA, Estado.NOSABE};
		Button[] botones = new Button[4];
		for (int i = 0; i < 4; i++) {
			final Estado e = estados[i];
			botones[i] = new Button(context);
			botones[i].setText(etiquetas[i]);
			botones[i].setLayoutParams(buttonParams);
			// 8 >> i gives masks 4, 2 and 1 for buttons 1 to 3; with especial 6, No aplica and Se
			// niega are enabled and No sabe is not, while Resp is always enabled.
			botones[i].setEnabled(i == 0 || (especial & (8 >> i)) != 0);
			botones[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vista.setEstado(e);
				}
			});
			fila.addView(botones[i]);
		}
		vista.addView(fila);
		return botones;
	}

	/**
	 * Marks the button of the state and returns its index, 0 for an answer.
	 */
	static int marcar(Button[] botones, Estado estado) {
		// Every state other than the three non-answers, INSERTADO included, maps to 0, so Resp is
		// the marked button by default.
		int b = estado == Estado.NOAPLICA ? 1 : estado == Estado.SENIEGA ? 2 : estado == Estado.NOSABE ? 3 : 0;
		for (int i = 0; i < 4; i++)
			botones[i].setTextColor(i == b ? Color.BLUE : Color.BLACK);
		return b;
	}
}
