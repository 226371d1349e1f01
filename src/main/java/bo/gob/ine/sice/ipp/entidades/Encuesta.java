package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entity over enc_encuesta: one answer per (id_asignacion, correlativo, id_pregunta, fila).
 * id_last is the order answers were saved in; only id_last > 0 counts as a live answer.
 */
public class Encuesta extends Entidad {

	public Encuesta() {
		super("enc_encuesta");
	}

	/**
	 * Evaluates an expression in reverse Polish form (tokens separated by spaces). A token that is
	 * a question code reads the informant's codigo_respuesta at fila, else at fila 1; a missing or
	 * non-numeric answer is 0. True is 1f and false 0f; an empty expression gives 1f.
	 */
	public static Float evaluar(String rpn, IdInformante idInformante, int fila, String codigoPregunta, Object o1, Object o2) {
		if (rpn == null || rpn.trim().isEmpty())
			return 1f;
		ArrayDeque<Float> pila = new ArrayDeque<>();
		for (String t : rpn.trim().split(" +")) {
			if (t.equals("NOT")) {
				pila.push(pila.pop() > 0 ? 0f : 1f);
			} else if (Flujo.prioridad(t) > 0) {
				float b = pila.pop(), a = pila.pop();
				pila.push(operar(t, a, b));
			} else {
				try {
					pila.push(Float.parseFloat(t));
				} catch (NumberFormatException e) {
					pila.push(valor(idInformante, t, fila));
				}
			}
		}
		return pila.pop();
	}

	private static float operar(String op, float a, float b) {
		switch (op) {
			case "+": return a + b;
			case "-": return a - b;
			case "*": return a * b;
			case "/": return a / b;
			case ">": return a > b ? 1f : 0f;
			case "<": return a < b ? 1f : 0f;
			case ">=": return a >= b ? 1f : 0f;
			case "<=": return a <= b ? 1f : 0f;
			case "=": return a == b ? 1f : 0f;
			case "<>": return a != b ? 1f : 0f;
			case "AND": return a > 0 && b > 0 ? 1f : 0f;
			default: return a > 0 || b > 0 ? 1f : 0f;
		}
	}

	private static float valor(IdInformante idInformante, String codigo, int fila) {
		String cod = obtener("e.codigo_respuesta", idInformante, codigo, fila, true);
		try {
			return cod == null ? 0f : Float.parseFloat(cod);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * Reads a column of the informant's live answer to the question code at fila; with
	 * filaUno, row 1 is read when fila has none. Null when absent.
	 */
	private static String obtener(String columna, IdInformante idInformante, String codigo, int fila, boolean filaUno) {
		String res = null;
		Cursor cursor = conn.rawQuery("SELECT " + columna + "\n" +
				"FROM enc_encuesta e, enc_pregunta p\n" +
				"WHERE p.id_pregunta = e.id_pregunta\n" +
				"AND e.id_asignacion = ? AND e.correlativo = ? AND p.codigo_pregunta = ?\n" +
				"AND e.id_last > 0 AND e.fila IN (?, ?)\n" +
				"ORDER BY e.fila = 1", new String[] { String.valueOf(idInformante.id_asignacion),
				String.valueOf(idInformante.correlativo), codigo, String.valueOf(fila), filaUno ? "1" : String.valueOf(fila) });
		if (cursor.moveToFirst())
			res = cursor.getString(0);
		cursor.close();
		return res;
	}

	/**
	 * id_pregunta of the informant's last saved answer (highest id_last > 0), 0 when none.
	 */
	public static int ultima(IdInformante idInformante) {
		int res = 0;
		Cursor cursor = conn.rawQuery("SELECT id_pregunta FROM enc_encuesta\n" +
				"WHERE id_asignacion = ? AND correlativo = ? AND id_last > 0\n" +
				"ORDER BY id_last DESC LIMIT 1", new String[] { String.valueOf(idInformante.id_asignacion),
				String.valueOf(idInformante.correlativo) });
		if (cursor.moveToFirst())
			res = cursor.getInt(0);
		cursor.close();
		return res;
	}

	/**
	 * Stored respuesta of the question code at fila, or null when absent.
	 */
	public static String obtenerValor(IdInformante idInformante, String codigoPregunta, int fila) {
		return obtener("e.respuesta", idInformante, codigoPregunta, fila, false);
	}

	/**
	 * Stored codigo_respuesta of the question code at fila, or null when absent.
	 */
	public static String obtenerCod(IdInformante idInformante, String codigoPregunta, int fila) {
		return obtener("e.codigo_respuesta", idInformante, codigoPregunta, fila, false);
	}

	/**
	 * The informant's answers (respuesta) to the question code, in fila order.
	 */
	public static String[] getRespuesta(IdInformante idInformante, String codigoPregunta) {
		return lista("SELECT e.respuesta\n" +
				"FROM enc_encuesta e, enc_pregunta p\n" +
				"WHERE p.id_pregunta = e.id_pregunta\n" +
				"AND e.id_asignacion = ? AND e.correlativo = ? AND p.codigo_pregunta = ? AND e.id_last > 0\n" +
				"ORDER BY e.fila", new String[] { String.valueOf(idInformante.id_asignacion),
				String.valueOf(idInformante.correlativo), codigoPregunta });
	}

	/**
	 * The distinct answers (respuesta) to the question code given in any assignment of the UPM.
	 */
	public static String[] getRespuesta(int idUpm, String codigoPregunta) {
		return lista("SELECT DISTINCT e.respuesta\n" +
				"FROM enc_encuesta e, enc_pregunta p, ope_asignacion a\n" +
				"WHERE p.id_pregunta = e.id_pregunta AND a.id_asignacion = e.id_asignacion\n" +
				"AND a.id_upm = ? AND p.codigo_pregunta = ? AND e.id_last > 0 AND e.respuesta IS NOT NULL\n" +
				"ORDER BY e.respuesta", new String[] { String.valueOf(idUpm), codigoPregunta });
	}

	private static String[] lista(String query, String[] args) {
		ArrayList<String> res = new ArrayList<>();
		Cursor cursor = conn.rawQuery(query, args);
		while (cursor.moveToNext())
			res.add(cursor.getString(0));
		cursor.close();
		return res.toArray(new String[0]);
	}

	/**
	 * Options for CerradaBucle: the rows answered for the question code variableBucle, keyed by
	 * fila, each "fila|respuesta|0" like Respuesta.getRespuestas.
	 */
	public static Map<Long, String> getRespuestas(IdInformante idInformante, String variableBucle) {
		Map<Long, String> res = new LinkedHashMap<>();
		Cursor cursor = conn.rawQuery("SELECT e.fila, e.respuesta\n" +
				"FROM enc_encuesta e, enc_pregunta p\n" +
				"WHERE p.id_pregunta = e.id_pregunta\n" +
				"AND e.id_asignacion = ? AND e.correlativo = ? AND p.codigo_pregunta = ? AND e.id_last > 0\n" +
				"ORDER BY e.fila", new String[] { String.valueOf(idInformante.id_asignacion),
				String.valueOf(idInformante.correlativo), variableBucle });
		while (cursor.moveToNext())
			res.put(cursor.getLong(0), cursor.getLong(0) + "|" + cursor.getString(1) + "|0");
		cursor.close();
		return res;
	}

	/**
	 * "Ok", or a message with a 6-character prefix: "Error:" blocks the save, "Aviso:" is a
	 * warning an observation can override. cod is the question code.
	 */
	public String isValid(String cod, String codResp, String resp) {
		if (codResp.equals("-1") || codResp.equals("-1.0"))
			return "Error:Debe introducir/seleccionar un valor.";
		if (codResp.equals("-3") || codResp.equals("-3.0"))
			return "Error:Debe esperar a que el GPS obtenga la se\u00f1al.";
		if (codResp.equals("997") || codResp.equals("998") || codResp.equals("999"))
			return "Ok";
		String res = "Ok";
		Cursor cursor = conn.rawQuery("SELECT id_tipo_pregunta, minimo, maximo FROM enc_pregunta WHERE codigo_pregunta = ?",
				new String[] { cod });
		if (cursor.moveToFirst()) {
			String tipo = cursor.getString(0);
			int minimo = cursor.getInt(1), maximo = cursor.getInt(2);
			if ("Numero".equals(tipo) || "NumeroVivienda".equals(tipo) || "Decimal".equals(tipo)
					|| "Precio".equals(tipo) || "Cantidad".equals(tipo)) {
				float valor = Float.parseFloat(codResp);
				if ((valor < minimo && minimo > 0) || (valor > maximo && maximo > 0))
					res = String.format("Aviso:El valor debe estar entre %d y %d", minimo, maximo);
			}
		}
		cursor.close();
		return res;
	}

	/**
	 * Saves the staged answer with id_last = the informant's highest id_last + 1.
	 */
	@Override
	public Object guardar() {
		String idAsignacion = filaNueva.containsKey("id_asignacion") ? filaNueva.getAsString("id_asignacion")
				: filaActual.getString(filaActual.getColumnIndex("id_asignacion"));
		String correlativo = filaNueva.containsKey("correlativo") ? filaNueva.getAsString("correlativo")
				: filaActual.getString(filaActual.getColumnIndex("correlativo"));
		Cursor cursor = conn.rawQuery("SELECT IFNULL(MAX(id_last), 0) + 1 FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ?",
				new String[] { idAsignacion, correlativo });
		cursor.moveToFirst();
		int idLast = cursor.getInt(0);
		cursor.close();
		return guardar(idLast);
	}

	/**
	 * Saves the staged answer with the given id_last (-1 when going back).
	 */
	public Object guardar(int idLast) {
		filaNueva.put("id_last", idLast);
		return super.guardar();
	}

	public IdEncuesta get_id_encuesta() {
		return new IdEncuesta(filaActual.getInt(filaActual.getColumnIndex("id_asignacion")),
				filaActual.getInt(filaActual.getColumnIndex("correlativo")),
				filaActual.getInt(filaActual.getColumnIndex("id_pregunta")),
				filaActual.getInt(filaActual.getColumnIndex("fila")));
	}

	public void set_id_encuesta(IdEncuesta value) {
		filaNueva.put("id_asignacion", value.id_asignacion);
		filaNueva.put("correlativo", value.correlativo);
		filaNueva.put("id_pregunta", value.id_pregunta);
		filaNueva.put("fila", value.fila);
	}

	public long get_id_respuesta() {
		return filaActual.getLong(filaActual.getColumnIndex("id_respuesta"));
	}

	public void set_id_respuesta(Long value) {
		filaNueva.put("id_respuesta", value);
	}

	public String get_codigo_respuesta() {
		return filaActual.getString(filaActual.getColumnIndex("codigo_respuesta"));
	}

	public void set_codigo_respuesta(String value) {
		filaNueva.put("codigo_respuesta", value);
	}

	public String get_respuesta() {
		return filaActual.getString(filaActual.getColumnIndex("respuesta"));
	}

	public void set_respuesta(String value) {
		filaNueva.put("respuesta", value);
	}

	public String get_observacion() {
		return filaActual.getString(filaActual.getColumnIndex("observacion"));
	}

	public void set_observacion(String value) {
		filaNueva.put("observacion", value);
	}

	public Estado get_apiestado() {
		return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
	}

	public void set_apiestado(Estado value) {
		filaNueva.put("apiestado", value.toString());
	}

	public void set_latitud(Double value) {
		filaNueva.put("latitud", value);
	}

	public void set_longitud(Double value) {
		filaNueva.put("longitud", value);
	}

	public void set_usucre(String value) {
		filaNueva.put("usucre", value);
	}

	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}
}
