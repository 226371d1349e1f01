package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A catalogue table (codigo TEXT, descripcion TEXT, filtro TEXT), named by enc_pregunta.catalogo.
 */
public class Catalogo extends Entidad {

	public Catalogo(String catalogo) {
		super(catalogo);
	}

	/**
	 * Rows matching where (without WHERE) in descripcion order, with codigo and descripcion as
	 * Strings.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(String where) {
		ArrayList<Map<String, Object>> res = new ArrayList<>();
		if (abrir(where, "descripcion")) {
			do {
				Map<String, Object> map = new LinkedHashMap<>();
				map.put("codigo", filaActual.getString(filaActual.getColumnIndex("codigo")));
				map.put("descripcion", filaActual.getString(filaActual.getColumnIndex("descripcion")));
				res.add(map);
			} while (siguiente());
		}
		free();
		return res;
	}

	/**
	 * Options for Cerrada keyed by the integer codigo, each "codigo|descripcion|0" like
	 * Respuesta.getRespuestas.
	 */
	public static Map<Integer, String> getOpciones(String catalogo) {
		return opciones("SELECT codigo, descripcion FROM " + catalogo + " ORDER BY CAST(codigo AS INTEGER)", null);
	}

	/**
	 * As getOpciones, only the rows whose filtro equals filtro.
	 */
	public static Map<Integer, String> getOpcionesFiltro(String catalogo, String filtro) {
		return opciones("SELECT codigo, descripcion FROM " + catalogo + " WHERE filtro = ? ORDER BY CAST(codigo AS INTEGER)",
				new String[] { filtro });
	}

	private static Map<Integer, String> opciones(String query, String[] args) {
		Map<Integer, String> res = new LinkedHashMap<>();
		Cursor cursor = conn.rawQuery(query, args);
		while (cursor.moveToNext())
			res.put(cursor.getInt(0), cursor.getString(0) + "|" + cursor.getString(1) + "|0");
		cursor.close();
		return res;
	}
}
