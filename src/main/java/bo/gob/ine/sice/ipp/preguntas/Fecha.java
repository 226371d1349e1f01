package bo.gob.ine.sice.ipp.preguntas;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

import bo.gob.ine.sice.ipp.entidades.Estado;

/**
 * An Abierta whose field shows a date picked in a dialog, as "dd/mm/aaaa"; the code is aaaammdd.
 */
public class Fecha extends Abierta {

	public Fecha(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
		super(context, id, idSeccion, cod, preg, 0, buttonsActive);
		// The field is not typed into; a touch opens the picker
		valor.setFocusable(false);
		valor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elegir();
			}
		});
	}

	protected void elegir() {
		Calendar hoy = Calendar.getInstance();
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int anio, int mes, int dia) {
				fijar(anio, mes, dia);
			}
		}, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * mes counts from 0, as the picker gives it.
	 */
	protected void fijar(int anio, int mes, int dia) {
		valor.setText(String.format("%02d/%02d/%04d", dia, mes + 1, anio));
	}

	/**
	 * Non-answers and a blank field get Abierta's code (997-999, -1).
	 */
	protected boolean noResp() {
		return estado == Estado.NOAPLICA || estado == Estado.SENIEGA || estado == Estado.NOSABE;
	}

	@Override
	public String getCodResp() {
		String[] f = valor.getText().toString().trim().split("/");
		if (noResp() || f.length != 3)
			return super.getCodResp();
		return f[2] + f[1] + f[0];
	}
}
