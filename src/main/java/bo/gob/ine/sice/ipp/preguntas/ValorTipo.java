package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * A Numero plus the kind of the value, one of the options ("codigo|respuesta|factor"). The number
 * is the code and the answer; the kind is the answer id.
 */
public class ValorTipo extends Numero {

	protected RadioGroup tipos;
	protected List<Long> ids = new ArrayList<Long>();

	public ValorTipo(Context pContext, int pId, int pIdSeccion, String pCod, String pPreg, Map<Integer, String> respuestas, int pButtonsActive)
	{
		super(pContext, pId, pIdSeccion, pCod, pPreg, 0, pButtonsActive);
		tipos = new RadioGroup(pContext);
		tipos.setOrientation(HORIZONTAL);
		for (Map.Entry<Integer, String> e : respuestas.entrySet()) {
			ids.add(e.getKey().longValue());
			RadioButton tipo = new RadioButton(pContext);
			// The view id is the option's position + 1
			tipo.setId(ids.size());
			tipo.setText(e.getValue().split("\\|")[1]);
			tipo.setTextSize(Parametros.fontResp);
			tipos.addView(tipo);
		}
		// Below the number, above the buttons
		addView(tipos, 2);
	}

	@Override
	public long getIdResp() {
		int i = tipos.getCheckedRadioButtonId() - 1;
		return i < 0 ? 0 : ids.get(i);
	}

	@Override
	public void setIdResp(long idResp) throws Exception {
		tipos.check(ids.indexOf(idResp) + 1);
	}
}
