package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;

/**
 * A Fecha without the day: the field shows "mm/aaaa" and the code is aaaamm.
 */
public class MesAnio extends Fecha {

	public MesAnio(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
		super(context, id, idSeccion, cod, preg, buttonsActive);
	}

	@Override
	protected void fijar(int anio, int mes, int dia) {
		valor.setText(String.format("%02d/%04d", mes + 1, anio));
	}

	@Override
	public String getCodResp() {
		String[] f = valor.getText().toString().trim().split("/");
		if (noResp() || f.length != 2)
			return super.getCodResp();
		return f[1] + f[0];
	}
}
