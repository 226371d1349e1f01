package bo.gob.ine.sice.ipp.entidades;

/**
 * An entity keyed by id_asignacion and a correlativo that guardar allocates for new rows staged
 * without one. Tables with no id_asignacion (enc_tracking) get their own autoincrement key.
 */
public abstract class EntidadCorr extends Entidad {

	public EntidadCorr(String tabla) {
		super(tabla);
	}

	public boolean abrir(IdInformante id) {
		return abrir(id.where(), null);
	}

	@Override
	public Object guardar() {
		if (filaNueva != null && rowidEdicion == null && filaNueva.containsKey("id_asignacion")
				&& (filaNueva.getAsInteger("correlativo") == null || filaNueva.getAsInteger("correlativo") == 0)) {
			android.database.Cursor cursor = conn.rawQuery("SELECT IFNULL(MAX(correlativo), 0) + 1 FROM " + tabla
					+ " WHERE id_asignacion = ?", new String[] { filaNueva.getAsString("id_asignacion") });
			cursor.moveToFirst();
			filaNueva.put("correlativo", cursor.getInt(0));
			cursor.close();
		}
		Object rowid = super.guardar();
		boolean conClave = rowidEdicion == null ? filaNueva.containsKey("id_asignacion")
				: filaActual.getColumnIndex("id_asignacion") >= 0;
		if (rowid == null || !conClave)
			return rowid;
		android.database.Cursor cursor = conn.rawQuery("SELECT id_asignacion, correlativo FROM " + tabla
				+ " WHERE rowid = ?", new String[] { String.valueOf(rowid) });
		IdInformante res = cursor.moveToFirst() ? new IdInformante(cursor.getInt(0), cursor.getInt(1)) : null;
		cursor.close();
		return res;
	}
}
