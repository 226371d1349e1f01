/*
 * Maps rows of enc_seccion through EntidadId, and its accessors read the row held in filaActual.
 * getPrimeraPregunta queries enc_pregunta directly through conn and needs no current row.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

/**
 * Entity over enc_seccion. Getters read the current cursor row (filaActual).
 */
public class Seccion extends EntidadId {

	public Seccion() {
		super("enc_seccion");
	}

	/**
	 * The section's first survey question (mostrar_ventana = 0, lowest id_pregunta); 0 when none.
	 */
	public int getPrimeraPregunta(int idSeccion) {
		int res = 0;
		// Filters by section and not by level, and ascending order with LIMIT 1 keeps the lowest
		// id. For example, ids 7, 3 and 10 give 3.
		Cursor cursor = conn.rawQuery("SELECT id_pregunta FROM enc_pregunta\n" +
				"WHERE id_seccion = ? AND mostrar_ventana = 0\n" +
				"ORDER BY id_pregunta LIMIT 1", new String[] { String.valueOf(idSeccion) });
		if (cursor.moveToFirst())
			res = cursor.getInt(0);
		cursor.close();
		return res;
	}

	public int get_id_seccion() {
		return filaActual.getInt(filaActual.getColumnIndex("id_seccion"));
	}

	public Integer get_id_nivel() {
		return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
	}

	public String get_seccion() {
		return filaActual.getString(filaActual.getColumnIndex("seccion"));
	}

	public int get_abierta() {
		return filaActual.getInt(filaActual.getColumnIndex("abierta"));
	}
}
