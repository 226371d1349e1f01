package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

/**
 * Entity over seg_proyecto.
 */
public class Proyecto extends EntidadId {

	public Proyecto() {
		super("seg_proyecto");
	}

	/**
	 * Version text of the session's project, or null when it is absent.
	 */
	public static String getVersion() {
		String res = null;
		Cursor cursor = conn.rawQuery("SELECT version FROM seg_proyecto WHERE id_proyecto = ?",
				new String[] { String.valueOf(Usuario.getProyecto()) });
		if (cursor.moveToFirst())
			res = cursor.getString(0);
		cursor.close();
		return res;
	}

	public String get_codigo() {
		return filaActual.getString(filaActual.getColumnIndex("codigo"));
	}
}
