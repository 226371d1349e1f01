/*
 * Maps rows of enc_pregunta through the EntidadId base, whose constructor gets the table name. The
 * static cierre query and updateRegla go straight to the shared connection conn. Every get_
 * accessor reads a column of whatever row the base class holds in filaActual, and looks up the
 * column index by name on each call.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Entity over enc_pregunta. Getters read the current cursor row (filaActual).
 */
public class Pregunta extends EntidadId {

	public Pregunta() {
		super("enc_pregunta");
	}

	/**
	 * The boleta's closing question: its level-1 question with mostrar_ventana = 0 and the
	 * highest id_pregunta; 0 when none.
	 */
	public static int cierre(int idBoleta) {
		int res = 0;
		// DESC with LIMIT 1 keeps only the highest id. For example, level-1 questions 5, 9 and 12
		// with mostrar_ventana 0 give 12.
		Cursor cursor = conn.rawQuery("SELECT id_pregunta FROM enc_pregunta\n" +
				"WHERE id_boleta = ? AND id_nivel = 1 AND mostrar_ventana = 0\n" +
				"ORDER BY id_pregunta DESC LIMIT 1", new String[] { String.valueOf(idBoleta) });
		// With no matching row, moveToFirst is false and res stays 0.
		if (cursor.moveToFirst())
			res = cursor.getInt(0);
		cursor.close();
		return res;
	}

	/**
	 * Writes the reverse Polish form of every formula into rpn_formula.
	 */
	public void updateRegla() {
		// Rows are matched by rowid, so the update does not depend on which columns form the
		// table's key.
		Cursor cursor = conn.rawQuery("SELECT rowid, formula FROM enc_pregunta", null);
		while (cursor.moveToNext()) {
			ContentValues valores = new ContentValues();
			// The stored text comes from Flujo.rpn applied to the formula column, and
			// get_rpn_formula reads it back later.
			valores.put("rpn_formula", Flujo.rpn(cursor.getString(1)));
			conn.update("enc_pregunta", valores, "rowid = ?", new String[] { cursor.getString(0) });
		}
		cursor.close();
	}

	public int get_id_pregunta() {
		return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
	}

	public int get_id_seccion() {
		return filaActual.getInt(filaActual.getColumnIndex("id_seccion"));
	}

	public int get_id_nivel() {
		return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
	}

	public String get_codigo_pregunta() {
		return filaActual.getString(filaActual.getColumnIndex("codigo_pregunta"));
	}

	public String get_pregunta() {
		return filaActual.getString(filaActual.getColumnIndex("pregunta"));
	}

	public String get_instruccion() {
		return filaActual.getString(filaActual.getColumnIndex("instruccion"));
	}

	public String get_variable() {
		return filaActual.getString(filaActual.getColumnIndex("variable"));
	}

	public String get_variable_bucle() {
		return filaActual.getString(filaActual.getColumnIndex("variable_bucle"));
	}

	public TipoPregunta get_id_tipo_pregunta() {
		// The stored text must be the exact name of a TipoPregunta constant, since Enum.valueOf
		// throws IllegalArgumentException for any other name.
		return TipoPregunta.valueOf(filaActual.getString(filaActual.getColumnIndex("id_tipo_pregunta")));
	}

	public int get_longitud() {
		return filaActual.getInt(filaActual.getColumnIndex("longitud"));
	}

	public int get_codigo_especial() {
		return filaActual.getInt(filaActual.getColumnIndex("codigo_especial"));
	}

	public int get_codigo_especifique() {
		return filaActual.getInt(filaActual.getColumnIndex("codigo_especifique"));
	}

	public String get_catalogo() {
		return filaActual.getString(filaActual.getColumnIndex("catalogo"));
	}

	public String get_formula() {
		return filaActual.getString(filaActual.getColumnIndex("formula"));
	}

	public String get_rpn_formula() {
		return filaActual.getString(filaActual.getColumnIndex("rpn_formula"));
	}

	public int get_mostrar_ventana() {
		return filaActual.getInt(filaActual.getColumnIndex("mostrar_ventana"));
	}

	public int get_minimo() {
		return filaActual.getInt(filaActual.getColumnIndex("minimo"));
	}

	public int get_maximo() {
		return filaActual.getInt(filaActual.getColumnIndex("maximo"));
	}
}
