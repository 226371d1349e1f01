package bo.gob.ine.sice.ipp.entidades;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the entities: filaActual is the cursor over the rows that abrir selected, filaNueva the
 * values that nuevo or editar stage until guardar writes them.
 */
public abstract class Entidad {

	protected static SQLiteDatabase conn;
	protected String tabla;
	protected Cursor filaActual;
	protected ContentValues filaNueva;
	// rowid of the row that editar stages, or null when nuevo stages an insert.
	protected Long rowidEdicion;

	public Entidad(String tabla) {
		this.tabla = tabla;
	}

	/**
	 * where is a predicate without WHERE and order an ORDER BY text, both optional. True when at
	 * least one row matches; the cursor is then on the first row.
	 */
	public boolean abrir(String where, String order) {
		free();
		filaActual = conn.rawQuery("SELECT rowid AS rowid_fila, * FROM " + tabla
				+ (where == null ? "" : " WHERE " + where)
				+ (order == null ? "" : " ORDER BY " + order), null);
		return filaActual.moveToFirst();
	}

	public boolean siguiente() {
		return filaActual.moveToNext();
	}

	public int count() {
		return filaActual == null ? 0 : filaActual.getCount();
	}

	public boolean nuevo() {
		filaNueva = new ContentValues();
		rowidEdicion = null;
		return true;
	}

	/**
	 * Stages an update of the current cursor row; false when there is none.
	 */
	public boolean editar() {
		if (filaActual == null || filaActual.isBeforeFirst() || filaActual.isAfterLast())
			return false;
		filaNueva = new ContentValues();
		rowidEdicion = filaActual.getLong(filaActual.getColumnIndex("rowid_fila"));
		return true;
	}

	/**
	 * Inserts after nuevo, updates after editar. Returns the rowid of the row written, or null
	 * when nothing could be written. The staged values stay until the next nuevo or editar.
	 */
	public Object guardar() {
		if (filaNueva == null)
			return null;
		if (rowidEdicion == null) {
			long rowid = conn.insert(tabla, null, filaNueva);
			return rowid == -1 ? null : rowid;
		}
		conn.update(tabla, filaNueva, "rowid = ?", new String[] { String.valueOf(rowidEdicion) });
		return rowidEdicion;
	}

	public void free() {
		if (filaActual != null)
			filaActual.close();
		filaActual = null;
	}

	/**
	 * Abandons an unfinished transaction, so that nothing of a failed edit is kept.
	 */
	public static void cerrar() {
		if (conn != null && conn.inTransaction())
			conn.endTransaction();
	}
}
