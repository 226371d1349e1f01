package bo.gob.ine.sice.ipp.entidades;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The selected dwellings of a UPM's listing (level 0 rows whose state starts with SELECCIONADO),
 * which come with the assignment data.
 */
public class Seleccion extends Entidad {

	public Seleccion() {
		super("enc_informante");
	}

	public static boolean hasSelected(int idUpm) {
		Cursor cursor = conn.rawQuery("SELECT 1 FROM enc_informante\n" +
				"WHERE id_nivel = 0 AND apiestado LIKE 'SELECCIONADO%' AND id_upm = ?",
				new String[] { String.valueOf(idUpm) });
		boolean res = cursor.moveToFirst();
		cursor.close();
		return res;
	}

	/**
	 * Returns every selected dwelling of the UPM to ELABORADO.
	 */
	public static void deshacer(int idUpm) {
		ContentValues valores = new ContentValues();
		valores.put("apiestado", Estado.ELABORADO.toString());
		conn.update("enc_informante", valores, "id_nivel = 0 AND apiestado LIKE 'SELECCIONADO%' AND id_upm = ?",
				new String[] { String.valueOf(idUpm) });
	}
}
