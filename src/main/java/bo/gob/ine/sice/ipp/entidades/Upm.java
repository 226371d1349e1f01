/*
 * Reads and writes rows of cat_upm. The two obtenerListado overloads list units that appear in
 * ope_asignacion for a project, one also filtered by boleta, each as a map of five columns; three
 * static helpers look up a single text value by assignment or unit id. Getters read a column of
 * the inherited filaActual cursor and setters put values into the inherited filaNueva.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Upm extends EntidadId {

	public Upm() {
		super("cat_upm");
	}
	
	/**
	 * The inner join keeps only units with at least one assignment, and DISTINCT collapses the
	 * repeats a unit with several assignments would produce. Each map holds id_upm, codigo,
	 * nombre, fecinicio and apiestado in that order; no match gives an empty list.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idProyecto, int idBoleta) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String query = "SELECT distinct u.id_upm, codigo, nombre, u.fecinicio, u.apiestado\n" +
				"FROM cat_upm u, ope_asignacion a\n" +
				"WHERE u.id_upm = a.id_upm\n" +
				"AND u.id_proyecto = " + idProyecto + "\n" +
				"AND u.id_boleta = " + idBoleta + "\n" +
				"ORDER BY fecinicio";
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("id_upm", cursor.getInt(0));
				map.put("codigo", cursor.getString(1));
				map.put("nombre", cursor.getString(2));
				map.put("fecinicio", cursor.getLong(3));
				map.put("apiestado", cursor.getString(4));
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Same listing and map shape as the other overload but filtered only by project, so units of
	 * every boleta are included.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idProyecto, String strUsuario) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String query = "SELECT distinct u.id_upm, codigo, nombre, u.fecinicio, u.apiestado\n" +
				"FROM cat_upm u, ope_asignacion a\n" +
				"WHERE u.id_upm = a.id_upm\n" +
				"AND u.id_proyecto = " + idProyecto + "\n" +
				"ORDER BY fecinicio";
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("id_upm", cursor.getInt(0));
				map.put("codigo", cursor.getString(1));
				map.put("nombre", cursor.getString(2));
				map.put("fecinicio", cursor.getLong(3));
				map.put("apiestado", cursor.getString(4));
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Joins the assignment to its unit and returns the unit's codigo; the loop keeps the last row
	 * read, and null is returned when no row matches.
	 */
	public static String getCodigo(int idAsignacion) {
		String res = null;
		String query = "SELECT codigo\n" +
				"FROM cat_upm u, ope_asignacion a\n" +
				"WHERE u.id_upm = a.id_upm\n" +
				"AND a.id_asignacion = " + idAsignacion;
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Same join as getCodigo, returning id_departamento as text through getString, or null when
	 * the assignment matches no unit.
	 */
	public static String getIdDepartamento(int idAsignacion) {
		String res = null;
		String query = "SELECT id_departamento\n" +
				"FROM cat_upm u, ope_asignacion a\n" +
				"WHERE u.id_upm = a.id_upm\n" +
				"AND a.id_asignacion = " + idAsignacion;
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Returns codigo and nombre joined in SQL, so codigo 0123 and nombre Centro give "0123 -
	 * Centro"; null when no unit has this id, and also when either column is NULL, since || then
	 * yields NULL.
	 */
	public static String getCodigoDescripcion(int idUpm) {
		String res = null;
		String query = "SELECT codigo || ' - ' || nombre\n" +
				"FROM cat_upm\n" +
				"WHERE id_upm = " + idUpm;
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Getters box the int read from the cursor into an Integer.
	 */
	public Integer get_id_upm() {
		return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
	}

	public void set_id_upm(Integer value) {
		filaNueva.put("id_upm", value);
	}
	
	public Integer get_id_boleta() {
		return filaActual.getInt(filaActual.getColumnIndex("id_boleta"));
	}

	public void set_id_boleta(Integer value) {
		filaNueva.put("id_boleta", value);
	}

	public Integer get_id_proyecto() {
		return filaActual.getInt(filaActual.getColumnIndex("id_proyecto"));
	}

	public void set_id_proyecto(Integer value) {
		filaNueva.put("id_proyecto", value);
	}

	public Integer get_id_departamento() {
		return filaActual.getInt(filaActual.getColumnIndex("id_departamento"));
	}

	public void set_id_departamento(Integer value) {
		filaNueva.put("id_departamento", value);
	}

	public String get_codigo() {
		return filaActual.getString(filaActual.getColumnIndex("codigo"));
	}

	public void set_codigo(String value) {
		filaNueva.put("codigo", value);
	}

	public String get_nombre() {
		return filaActual.getString(filaActual.getColumnIndex("nombre"));
	}

	public void set_nombre(String value) {
		filaNueva.put("nombre", value);
	}

	public Long get_fecinicio() {
		return filaActual.getLong(filaActual.getColumnIndex("fecinicio"));
	}

	public void set_fecinicio(Long value) {
		filaNueva.put("fecinicio", value);
	}

	public Double get_latitud() {
		return filaActual.getDouble(filaActual.getColumnIndex("latitud"));
	}

	public void set_latitud(Double value) {
		filaNueva.put("latitud", value);
	}

	public Double get_longitud() {
		return filaActual.getDouble(filaActual.getColumnIndex("longitud"));
	}

	public void set_longitud(Double value) {
		filaNueva.put("longitud", value);
	}
	
	/**
	 * apiestado holds an Estado constant's name; valueOf throws for any other text.
	 */
	public Estado get_apiestado() {
		return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
	}

	public void set_apiestado(Estado value) {
		filaNueva.put("apiestado", value.toString());
	}

	public String get_usucre() {
		return filaActual.getString(filaActual.getColumnIndex("usucre"));
	}

	public void set_usucre(String value) {
		filaNueva.put("usucre", value);
	}

	public Long get_feccre() {
		return filaActual.getLong(filaActual.getColumnIndex("feccre"));
	}

	public void set_feccre(Long value) {
		filaNueva.put("feccre", value);
	}

	public String get_usumod() {
		return filaActual.getString(filaActual.getColumnIndex("usumod"));
	}

	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}

	public Long get_fecmod() {
		return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
	}

	public void set_fecmod(Long value) {
		filaNueva.put("fecmod", value);
	}

}
