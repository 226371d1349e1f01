package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entity over ant_informante, the informants of the previous round. Lists start with a row of
 * correlativo 0, which InformanteAnteriorActivity takes as "start a new informant".
 */
public class InformanteAnterior extends EntidadCorr {

	public InformanteAnterior() {
		super("ant_informante");
	}

	/**
	 * Rows for InformanteAdapter: id_asignacion (Integer, first), correlativo (Integer), codigo,
	 * descripcion and apiestado (String).
	 */
	private ArrayList<Map<String, Object>> listar(String where, String order, String[] args) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> nuevo = new LinkedHashMap<>();
		nuevo.put("id_asignacion", 0);
		nuevo.put("correlativo", 0);
		nuevo.put("codigo", "0");
		nuevo.put("descripcion", "Nuevo informante");
		nuevo.put("apiestado", Estado.INSERTADO.toString());
		list.add(nuevo);
		Cursor cursor = conn.rawQuery("SELECT id_asignacion, correlativo, codigo, IFNULL(descripcion, ''), apiestado\n" +
				"FROM ant_informante\n" +
				"WHERE apiestado <> 'ANULADO' AND " + where + "\n" +
				"ORDER BY " + order, args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("id_asignacion", cursor.getInt(0));
			map.put("correlativo", cursor.getInt(1));
			map.put("codigo", cursor.getString(2));
			map.put("descripcion", cursor.getString(3));
			map.put("apiestado", cursor.getString(4));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * The previous round's boletas (level 1) of the UPM, by codigo.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idUpm) {
		return listar("id_nivel = 1 AND id_upm = ?", "codigo", new String[] { String.valueOf(idUpm) });
	}

	/**
	 * The previous round's children of padreAnterior, by codigo.
	 */
	public ArrayList<Map<String, Object>> obtenerResidente(IdInformante padreAnterior) {
		return listar("id_asignacion_padre = ? AND correlativo_padre = ?", "CAST(codigo AS Int)",
				new String[] { String.valueOf(padreAnterior.id_asignacion), String.valueOf(padreAnterior.correlativo) });
	}
}
