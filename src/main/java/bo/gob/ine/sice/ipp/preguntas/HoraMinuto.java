package bo.gob.ine.sice.ipp.preguntas;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A Fecha that picks a time instead: the field shows "hh:mm" (24 h) and the code is
 * hh * 100 + mm without leading zeros ("09:30" gives 930).
 */
public class HoraMinuto extends Fecha {

	public HoraMinuto(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
		super(context, id, idSeccion, cod, preg, buttonsActive);
	}

	@Override
	protected void elegir() {
		Calendar ahora = Calendar.getInstance();
		new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hora, int minuto) {
				valor.setText(String.format("%02d:%02d", hora, minuto));
			}
		}, ahora.get(Calendar.HOUR_OF_DAY), ahora.get(Calendar.MINUTE), true).show();
	}

	@Override
	public String getCodResp() {
		String[] h = valor.getText().toString().trim().split(":");
		if (noResp() || h.length != 2)
			return super.getCodResp();
		return String.valueOf(Integer.parseInt(h[0]) * 100 + Integer.parseInt(h[1]));
	}
}
