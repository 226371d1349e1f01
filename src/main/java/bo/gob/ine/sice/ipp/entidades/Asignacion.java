package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

/**
 * Entity over ope_asignacion. Getters read the current cursor row (filaActual) and setters stage
 * values in filaNueva.
 */
public class Asignacion extends EntidadId {
	
	public Asignacion() {
		super("ope_asignacion");
	} 
	
	/**
	 * Returns the id of the last row matching the UPM and user, or null when none matches.
	 */
	public static Integer get_asignacion(int idUpm, int idUsuario) {
		Integer res = null;
		String query = "SELECT id_asignacion\n" +
		"FROM ope_asignacion\n" +
		"WHERE id_upm = " + idUpm + "\n" +
		"AND id_usuario = " + idUsuario;
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Returns the UPM of the last matching row, or null when the id does not exist.
	 */
	public static Integer get_upm(int idAsignacion) {
		Integer res = null;
		String query = "SELECT id_upm\n" +
		"FROM ope_asignacion\n" +
		"WHERE id_asignacion = " + idAsignacion;
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}

	/**
	 * Obtiene el Id del registro Asignacion.
	 */
	public Integer get_id_asignacion() {
		// The current row must contain this column. A NULL value reads as 0 from the cursor, never
		// null, despite the Integer return type.
		return filaActual.getInt(filaActual.getColumnIndex("id_asignacion"));
	}	
	
	/**
	 * Establece el Id del registro Asignacion.
	 */
	public void set_id_asignacion(Integer value) {
		filaNueva.put("id_asignacion", value);
	}
	
	/**
	 * Obtiene el Id del registro Usuario.
	 */
	public Integer get_id_usuario() {
		return filaActual.getInt(filaActual.getColumnIndex("id_usuario"));
	}	
	
	/**
	 * Establece el Id del registro Usuario.
	 */
	public void set_id_usuario(Integer value) {
		filaNueva.put("id_usuario", value);
	}
	
	/**
	 * Obtiene el Id del registro UPM.
	 */
	public Integer get_id_upm() {
		return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
	}	
	
	/**
	 * Establece el Id del registro UPM.
	 */
	public void set_id_upm(Integer value) {
		filaNueva.put("id_upm", value);
	}
	
	/**
	 * Obtiene la gestion del registro.
	 */
	public Integer get_gestion() {
		return filaActual.getInt(filaActual.getColumnIndex("gestion"));
	}	
	
	/**
	 * Establece la gestion del registro.
	 */
	public void set_gestion(Integer value) {
		filaNueva.put("gestion", value);
	}
	
	/**
	 * Obtiene el mes del registro.
	 */
	public Integer get_mes() {
		return filaActual.getInt(filaActual.getColumnIndex("mes"));
	}	
	
	/**
	 * Establece el mes del registro.
	 */
	public void set_mes(Integer value) {
		filaNueva.put("mes", value);
	}	
	
	/**
	 * Obtiene la apiestado del registro.
	 */
	public String get_apiestado() {
		return filaActual.getString(filaActual.getColumnIndex("apiestado"));
	}	
	
	/**
	 * Establece la apiestado del registro.
	 */
	public void set_apiestado(String value) {
		filaNueva.put("apiestado", value);
	}	
	
	/**
	 * Obtiene el usuario de creacion del registro UPM por usuario.
	 */
	public String get_usucre() {
		return filaActual.getString(filaActual.getColumnIndex("usucre"));
	}	
	
	/**
	 * Establece el usuario de creacion del registro UPM por usuario.
	 */
	public void set_usucre(String value) {
		filaNueva.put("usucre", value);
	}	
	
	/**
	 * Obtiene la fecha de creacion del registro UPM por usuario.
	 */
	public Long get_feccre() {
		// The creation date is stored and read as a long.
		return filaActual.getLong(filaActual.getColumnIndex("feccre"));
	}	
	
	/**
	 * Establece la fecha de creacion registro UPM por usuario.
	 */
	public void set_feccre(Long value) {
		filaNueva.put("feccre", value);
	}	
	
	/**
	 * Obtiene el usuario de modificacion del registro UPM por usuario.
	 */
	public String get_usumod() {
		return filaActual.getString(filaActual.getColumnIndex("usumod"));
	}	
	
	/**
	 * Establece el usuario de modificacion del registro UPM por usuario.
	 */
	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}	
	
	/**
	 * Obtiene la fecha de modificacion UPM por usuario.
	 */
	public Long get_fecmod() {
		return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
	}	
	
	/**
	 * Establece la fecha de modificacion del registro UPM por usuario.
	 */
	public void set_fecmod(Long value) {
		filaNueva.put("fecmod", value);
	}
	
	/**
	 * Obtiene el numero REVISITA del registro UPM por usuario.
	 */
	public Integer get_revisita() {
		// Like the other Integer getters, a NULL revisita reads as 0.
		return filaActual.getInt(filaActual.getColumnIndex("revisita"));
	}	
	
	/**
	 * Establece el numero REVISITA del registro UPM por usuario.
	 */	
	public void set_revisita(Integer value) {
		filaNueva.put("revisita", value);
	}
}
