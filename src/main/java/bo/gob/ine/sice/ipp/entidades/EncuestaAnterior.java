package bo.gob.ine.sice.ipp.entidades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entity over ant_encuesta, the previous round's answers; id_informante is the text
 * 'id_asignacion-correlativo'.
 */
public class EncuestaAnterior extends Entidad {

	public EncuestaAnterior() {
		super("ant_encuesta");
	}

	/**
	 * Rows with id_pregunta Integer, id_respuesta Long and codigo_respuesta, respuesta,
	 * observacion Strings.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(String where, String order) {
		ArrayList<Map<String, Object>> res = new ArrayList<>();
		if (abrir(where, order)) {
			do {
				Map<String, Object> map = new LinkedHashMap<>();
				map.put("id_pregunta", filaActual.getInt(filaActual.getColumnIndex("id_pregunta")));
				map.put("id_respuesta", filaActual.getLong(filaActual.getColumnIndex("id_respuesta")));
				map.put("codigo_respuesta", filaActual.getString(filaActual.getColumnIndex("codigo_respuesta")));
				map.put("respuesta", filaActual.getString(filaActual.getColumnIndex("respuesta")));
				map.put("observacion", filaActual.getString(filaActual.getColumnIndex("observacion")));
				res.add(map);
			} while (siguiente());
		}
		free();
		return res;
	}
}
