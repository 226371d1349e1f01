/*
 * Wraps rows of enc_respuesta, the coded answer options of a question, each with a factor.
 * getRespuestas reads every option of one question in codigo order; the instance getters read one
 * column from the inherited filaActual cursor and the setters put values into the inherited
 * filaNueva, one pair per column.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Respuesta extends EntidadId {

	public Respuesta() {
		super("enc_respuesta");
	}
	
	/**
	 * Keys are id_respuesta, kept in codigo order by the LinkedHashMap; each value packs three
	 * fields, so option 15 with code "1", text "Si" and factor 1 becomes "1|Si|1.0". A question
	 * with no options yields an empty map.
	 */
	public static Map<Integer, String> getRespuestas(int idPregunta) {
		Map<Integer, String> res = new LinkedHashMap<Integer, String>();
		String strQuery = "SELECT id_respuesta, codigo, respuesta, factor\n" +
				"FROM enc_respuesta\n" +
				"WHERE id_pregunta = " + idPregunta + "\n" +
				"ORDER BY codigo";
		Cursor cursor = conn.rawQuery(strQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id_respuesta"));
				String cod = cursor.getString(cursor.getColumnIndex("codigo"));
				String resp = cursor.getString(cursor.getColumnIndex("respuesta"));
				// The boxed Float is printed in its Float text form, hence 1.0 rather than 1 in
				// the packed value.
				Float factor = cursor.getFloat(cursor.getColumnIndex("factor"));
				res.put(id, cod+"|"+resp+"|"+factor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return res;
	}
	
	public Long get_id_respuesta() {
		return filaActual.getLong(filaActual.getColumnIndex("id_respuesta"));
	}

	public void set_id_respuesta(Long value) {
		filaNueva.put("id_respuesta", value);
	}

	public Long get_id_pregunta() {
		return filaActual.getLong(filaActual.getColumnIndex("id_pregunta"));
	}

	public void set_id_pregunta(Long value) {
		filaNueva.put("id_pregunta", value);
	}

	public String get_codigo() {
		return filaActual.getString(filaActual.getColumnIndex("codigo"));
	}

	public void set_codigo(String value) {
		filaNueva.put("codigo", value);
	}

	public String get_respuesta() {
		return filaActual.getString(filaActual.getColumnIndex("respuesta"));
	}

	public void set_respuesta(String value) {
		filaNueva.put("respuesta", value);
	}

	public String get_apiestado() {
		return filaActual.getString(filaActual.getColumnIndex("apiestado"));
	}

	public void set_apiestado(String value) {
		filaNueva.put("apiestado", value);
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
	
	/**
	 * factor is read and written as a primitive float, unlike the boxed types of the other
	 * columns.
	 */
	public float get_factor() {
		return filaActual.getFloat(filaActual.getColumnIndex("factor"));
	}

	public void set_factor(float value) {
		filaNueva.put("factor", value);
	}

}
