package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Options ranked in the order they are checked, at most longitud of them (0 = no limit). The
 * code and the answer list them in that order; each option shows its rank. codigo_especifique is
 * not used.
 */
public class Prioridad extends Multiple {

	protected List<Integer> orden = new ArrayList<Integer>();

	public Prioridad(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> respuestas, int especifique, final int longitud, int especial) {
		super(context, id, idSeccion, cod, preg, respuestas, especial);
		for (int i = 0; i < casillas.size(); i++) {
			final int pos = i;
			casillas.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!isChecked)
						orden.remove(Integer.valueOf(pos));
					else if (longitud > 0 && orden.size() >= longitud)
						buttonView.setChecked(false);
					else
						orden.add(pos);
					for (int j = 0; j < casillas.size(); j++)
						casillas.get(j).setText((orden.contains(j) ? (orden.indexOf(j) + 1) + ". " : "") + textos.get(j));
				}
			});
		}
	}

	@Override
	protected List<Integer> elegidos() {
		return orden;
	}
}
