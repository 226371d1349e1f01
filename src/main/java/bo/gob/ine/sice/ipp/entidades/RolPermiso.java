/*
 * Answers permission checks from seg_rolpermiso. tienePermiso is true exactly when some row pairs
 * the role id with the permission text, which it finds by selecting a constant and testing for a
 * first row.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

/**
 * Entity over seg_rolpermiso: the permissions (text) each role holds.
 */
public class RolPermiso extends Entidad {

	public RolPermiso() {
		super("seg_rolpermiso");
	}

	public static boolean tienePermiso(int idRol, String permiso) {
		Cursor cursor = conn.rawQuery("SELECT 1 FROM seg_rolpermiso WHERE id_rol = ? AND permiso = ?",
				new String[] { String.valueOf(idRol), permiso });
		boolean res = cursor.moveToFirst();
		cursor.close();
		return res;
	}
}
