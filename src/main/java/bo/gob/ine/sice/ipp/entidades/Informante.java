package bo.gob.ine.sice.ipp.entidades;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entity over enc_informante. Level 0 is the dwelling listing, level 1 the boletas and level 2
 * their children. A row with no id_upm or id_usuario belongs to its assignment's UPM and user.
 */
public class Informante extends EntidadCorr {

	/**
	 * The row's UPM: its own id_upm, or the one of its assignment.
	 */
	private static final String UPM = "IFNULL(id_upm, (SELECT a.id_upm FROM ope_asignacion a " +
			"WHERE a.id_asignacion = enc_informante.id_asignacion))";

	private static final String LISTADO = "SELECT id_asignacion, correlativo, id_asignacion_padre, correlativo_padre, " +
			"id_nivel, IFNULL(id_usuario, (SELECT a.id_usuario FROM ope_asignacion a " +
			"WHERE a.id_asignacion = enc_informante.id_asignacion)), codigo, IFNULL(descripcion, ''), apiestado\n" +
			"FROM enc_informante\n";

	public Informante() {
		super("enc_informante");
	}

	/**
	 * The first column of the first row, 0 when there is none.
	 */
	private static int entero(String query, String... args) {
		Cursor cursor = conn.rawQuery(query, args);
		int res = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return res;
	}

	/**
	 * Children of padre that are not ANULADO.
	 */
	public static int contar(IdInformante padre) {
		return entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE apiestado <> 'ANULADO' AND id_asignacion_padre = ? AND correlativo_padre = ?",
				String.valueOf(padre.id_asignacion), String.valueOf(padre.correlativo));
	}

	/**
	 * Listing rows (level 0, not ANULADO) of the assignment's UPM, as guardarLV numbers them.
	 */
	public static int contarListado(int idAsignacion) {
		return entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE id_nivel = 0 AND apiestado <> 'ANULADO'\n" +
				"AND id_upm = (SELECT id_upm FROM ope_asignacion WHERE id_asignacion = ?)",
				String.valueOf(idAsignacion));
	}

	private static int contarNivel(int nivel, int idUpm) {
		if (idUpm == -1)
			return entero("SELECT COUNT(*) FROM enc_informante WHERE id_nivel = ? AND apiestado <> 'ANULADO'",
					String.valueOf(nivel));
		return entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE id_nivel = ? AND apiestado <> 'ANULADO' AND " + UPM + " = CAST(? AS Int)",
				String.valueOf(nivel), String.valueOf(idUpm));
	}

	/**
	 * Boletas (level 1, not ANULADO) of the UPM; -1 counts those of every UPM.
	 */
	public static int contarBoletas(int idUpm) {
		return contarNivel(1, idUpm);
	}

	/**
	 * Children (level 2, not ANULADO) in the UPM; -1 counts those of every UPM.
	 */
	public static int contarResidentes(int idUpm) {
		return contarNivel(2, idUpm);
	}

	/**
	 * Listing rows of the UPM whose state starts with SELECCIONADO.
	 */
	public static int contarSeleccionados(int idUpm) {
		return entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE id_nivel = 0 AND apiestado LIKE 'SELECCIONADO%' AND " + UPM + " = CAST(? AS Int)",
				String.valueOf(idUpm));
	}

	/**
	 * Informants (levels 1 and up, not ANULADO) of UPMs not yet recorded in cat_upmenviada. The
	 * listing comes with the assignment data, so level 0 is not counted.
	 */
	public static int contarSinConsolidar() {
		return entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE id_nivel > 0 AND apiestado <> 'ANULADO'\n" +
				"AND " + UPM + " NOT IN (SELECT id_upm FROM cat_upmenviada)");
	}

	/**
	 * Creates one ELABORADO boleta (level 1) per selected dwelling of the UPM, in listing order.
	 * Each belongs to the dwelling's assignment and its user, with codigo "UPMcode-NNN" built from
	 * the dwelling's order as EncuestaInicialActivity builds it.
	 */
	public static void generarBoletas(int idUpm) {
		String codigoUpm = "";
		Cursor cursor = conn.rawQuery("SELECT codigo FROM cat_upm WHERE id_upm = ?",
				new String[] { String.valueOf(idUpm) });
		if (cursor.moveToFirst())
			codigoUpm = cursor.getString(0);
		cursor.close();
		cursor = conn.rawQuery("SELECT i.id_asignacion, i.codigo, i.descripcion, a.id_usuario\n" +
				"FROM enc_informante i, ope_asignacion a\n" +
				"WHERE a.id_asignacion = i.id_asignacion\n" +
				"AND i.id_nivel = 0 AND i.apiestado LIKE 'SELECCIONADO%' AND i.id_upm = ?\n" +
				"ORDER BY CAST(i.codigo AS Int)", new String[] { String.valueOf(idUpm) });
		Informante boleta = new Informante();
		while (cursor.moveToNext()) {
			String orden = cursor.getString(1);
			switch (orden.length()) {
				case 1:
					orden = "00" + orden;
					break;
				case 2:
					orden = "0" + orden;
					break;
			}
			boleta.nuevo();
			boleta.set_id_informante(new IdInformante(cursor.getInt(0), 0));
			boleta.set_id_nivel(1);
			boleta.set_id_upm(idUpm);
			boleta.set_id_usuario(cursor.getInt(3));
			boleta.set_codigo(codigoUpm + "-" + orden);
			boleta.set_descripcion(cursor.getString(2));
			boleta.set_apiestado(Estado.ELABORADO);
			boleta.set_usucre(Usuario.getLogin());
			boleta.guardar();
		}
		cursor.close();
	}

	/**
	 * A listing row that is neither selected nor ANULADO.
	 */
	public static boolean isSelectable(IdInformante idInformante) {
		return entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE id_asignacion = ? AND correlativo = ? AND id_nivel = 0\n" +
				"AND apiestado NOT LIKE 'SELECCIONADO%' AND apiestado <> 'ANULADO'",
				String.valueOf(idInformante.id_asignacion), String.valueOf(idInformante.correlativo)) > 0;
	}

	/**
	 * Renumbers the UPM's listing from 1: first the rows of each login's assignments, in the given
	 * order, then any other rows, ANULADO ones last; each group keeps its current order. Returns
	 * the number of rows whose codigo changed.
	 */
	public static int reordenarLV(int idUpm, String[] logins) {
		Map<Long, String> filas = new LinkedHashMap<>();
		for (String login : logins) {
			Cursor cursor = conn.rawQuery("SELECT i.rowid, i.codigo\n" +
					"FROM enc_informante i, ope_asignacion a, seg_usuario u\n" +
					"WHERE a.id_asignacion = i.id_asignacion AND u.id_usuario = a.id_usuario\n" +
					"AND i.id_nivel = 0 AND i.apiestado <> 'ANULADO' AND i.id_upm = ? AND u.login = ?\n" +
					"ORDER BY CAST(i.codigo AS Int)", new String[] { String.valueOf(idUpm), login });
			while (cursor.moveToNext())
				if (!filas.containsKey(cursor.getLong(0)))
					filas.put(cursor.getLong(0), cursor.getString(1));
			cursor.close();
		}
		Cursor cursor = conn.rawQuery("SELECT rowid, codigo FROM enc_informante\n" +
				"WHERE id_nivel = 0 AND id_upm = ?\n" +
				"ORDER BY apiestado = 'ANULADO', CAST(codigo AS Int)", new String[] { String.valueOf(idUpm) });
		while (cursor.moveToNext())
			if (!filas.containsKey(cursor.getLong(0)))
				filas.put(cursor.getLong(0), cursor.getString(1));
		cursor.close();
		int orden = 0, cambios = 0;
		for (Map.Entry<Long, String> fila : filas.entrySet()) {
			orden++;
			if (!String.valueOf(orden).equals(fila.getValue())) {
				ContentValues valores = new ContentValues();
				valores.put("codigo", String.valueOf(orden));
				conn.update("enc_informante", valores, "rowid = ?", new String[] { String.valueOf(fila.getKey()) });
				cambios++;
			}
		}
		return cambios;
	}

	/**
	 * Children of padre that are not ANULADO, by codigo. Keys are the children's correlativo and
	 * values "codigo|descripcion|0", as Respuesta.getRespuestas builds them.
	 */
	public static Map<Long, String> getRespuestas(IdInformante padre) {
		Map<Long, String> res = new LinkedHashMap<>();
		Cursor cursor = conn.rawQuery("SELECT correlativo, codigo, descripcion FROM enc_informante\n" +
				"WHERE apiestado <> 'ANULADO' AND id_asignacion_padre = ? AND correlativo_padre = ?\n" +
				"ORDER BY CAST(codigo AS Int)",
				new String[] { String.valueOf(padre.id_asignacion), String.valueOf(padre.correlativo) });
		while (cursor.moveToNext())
			res.put(cursor.getLong(0), cursor.getString(1) + "|" + cursor.getString(2) + "|0");
		cursor.close();
		return res;
	}

	/**
	 * Rows for InformanteAdapter and the informant lists: id_asignacion (first), correlativo,
	 * id_asignacion_padre and correlativo_padre (null without parent), id_nivel, id_usuario as
	 * Integer; codigo, descripcion and apiestado as String.
	 */
	private ArrayList<Map<String, Object>> listar(String where, String order, String[] args) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Cursor cursor = conn.rawQuery(LISTADO + "WHERE " + where + "\nORDER BY " + order, args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("id_asignacion", cursor.getInt(0));
			map.put("correlativo", cursor.getInt(1));
			map.put("id_asignacion_padre", cursor.isNull(2) ? null : cursor.getInt(2));
			map.put("correlativo_padre", cursor.isNull(3) ? null : cursor.getInt(3));
			map.put("id_nivel", cursor.getInt(4));
			map.put("id_usuario", cursor.getInt(5));
			map.put("codigo", cursor.getString(6));
			map.put("descripcion", cursor.getString(7));
			map.put("apiestado", cursor.getString(8));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * Boletas (level 1) of the UPM that are not ANULADO, by codigo.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idUpm) {
		return obtenerListado(idUpm, 1);
	}

	/**
	 * Rows of the level in the UPM that are not ANULADO: numeric order for the listing, codigo
	 * order otherwise.
	 */
	public ArrayList<Map<String, Object>> obtenerListado(int idUpm, int nivel) {
		return listar("apiestado <> 'ANULADO' AND id_nivel = ? AND " + UPM + " = CAST(? AS Int)",
				nivel == 0 ? "CAST(codigo AS Int)" : "codigo",
				new String[] { String.valueOf(nivel), String.valueOf(idUpm) });
	}

	public ArrayList<Map<String, Object>> obtenerListado(String where, String order) {
		return listar(where, order, null);
	}

	/**
	 * The boleta's sections (those holding its questions) as header rows: id_pregunta,
	 * id_asignacion, correlativo and id_informante null, id_seccion and id_nivel Integer, seccion
	 * (also as descripcion) the title. Sections of the informant's own level are followed by its
	 * answered questions (id_last > 0) when idSeccion is 0 (all of them) or that section; -1 shows
	 * headers only. Question rows carry id_seccion, id_pregunta, id_asignacion, correlativo,
	 * id_usuario (the informant's), mostrar_ventana, fila, id_nivel as Integer, id_informante, and
	 * codigo_pregunta (also as codigo), pregunta, respuesta (also as descripcion), observacion and
	 * apiestado as String.
	 */
	public ArrayList<Map<String, Object>> resumen(IdInformante idInformante, int idSeccion, int idBoleta) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		if (!abrir(idInformante)) {
			free();
			return list;
		}
		int nivel = get_id_nivel();
		free();
		int idUsuario = entero("SELECT IFNULL(id_usuario, (SELECT a.id_usuario FROM ope_asignacion a " +
				"WHERE a.id_asignacion = enc_informante.id_asignacion)) FROM enc_informante\n" +
				"WHERE id_asignacion = ? AND correlativo = ?",
				String.valueOf(idInformante.id_asignacion), String.valueOf(idInformante.correlativo));
		Cursor secciones = conn.rawQuery("SELECT id_seccion, id_nivel, seccion FROM enc_seccion\n" +
				"WHERE id_seccion IN (SELECT id_seccion FROM enc_pregunta WHERE id_boleta = ?)\n" +
				"ORDER BY id_seccion", new String[] { String.valueOf(idBoleta) });
		while (secciones.moveToNext()) {
			int seccion = secciones.getInt(0);
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("id_seccion", seccion);
			map.put("id_pregunta", null);
			map.put("id_asignacion", null);
			map.put("correlativo", null);
			map.put("id_informante", null);
			map.put("id_nivel", secciones.getInt(1));
			map.put("seccion", secciones.getString(2));
			map.put("codigo", "");
			map.put("descripcion", secciones.getString(2));
			list.add(map);
			if (secciones.getInt(1) != nivel || (idSeccion != 0 && idSeccion != seccion))
				continue;
			Cursor cursor = conn.rawQuery("SELECT e.id_pregunta, e.fila, p.mostrar_ventana, p.codigo_pregunta, " +
					"p.pregunta, e.respuesta, e.observacion, e.apiestado\n" +
					"FROM enc_encuesta e, enc_pregunta p\n" +
					"WHERE p.id_pregunta = e.id_pregunta AND e.id_last > 0\n" +
					"AND e.id_asignacion = ? AND e.correlativo = ? AND p.id_seccion = ?\n" +
					"ORDER BY e.id_pregunta, e.fila",
					new String[] { String.valueOf(idInformante.id_asignacion),
							String.valueOf(idInformante.correlativo), String.valueOf(seccion) });
			while (cursor.moveToNext()) {
				map = new LinkedHashMap<>();
				map.put("id_seccion", seccion);
				map.put("id_pregunta", cursor.getInt(0));
				map.put("id_asignacion", idInformante.id_asignacion);
				map.put("correlativo", idInformante.correlativo);
				map.put("id_informante", idInformante);
				map.put("id_nivel", nivel);
				map.put("id_usuario", idUsuario);
				map.put("mostrar_ventana", cursor.getInt(2));
				map.put("fila", cursor.getInt(1));
				map.put("codigo_pregunta", cursor.getString(3));
				map.put("pregunta", cursor.getString(4));
				map.put("respuesta", cursor.getString(5));
				map.put("observacion", cursor.getString(6));
				map.put("apiestado", cursor.getString(7));
				map.put("codigo", cursor.getString(3));
				map.put("descripcion", cursor.getString(5));
				list.add(map);
			}
			cursor.close();
		}
		secciones.close();
		return list;
	}

	/**
	 * New informants start ELABORADO unless a state was staged.
	 */
	@Override
	public Object guardar() {
		if (filaNueva != null && rowidEdicion == null && !filaNueva.containsKey("apiestado"))
			filaNueva.put("apiestado", Estado.ELABORADO.toString());
		return super.guardar();
	}

	/**
	 * Saves the staged row under padre. A new child gets the next codigo among its siblings.
	 * Returns its id, or null when it was not saved.
	 */
	public IdInformante guardar(IdInformante padre) {
		set_id_informante_padre(padre);
		if (rowidEdicion == null)
			set_codigo(String.valueOf(entero("SELECT IFNULL(MAX(CAST(codigo AS Int)), 0) + 1 FROM enc_informante\n" +
					"WHERE apiestado <> 'ANULADO' AND id_asignacion_padre = ? AND correlativo_padre = ?",
					String.valueOf(padre.id_asignacion), String.valueOf(padre.correlativo))));
		return (IdInformante) guardar();
	}

	/**
	 * Saves the staged listing row (level 0). A new dwelling gets the next codigo of the
	 * assignment's UPM listing. Returns its id, or null when it was not saved.
	 */
	public IdInformante guardarLV(int idAsignacion) {
		set_id_nivel(0);
		if (rowidEdicion == null)
			set_codigo(String.valueOf(entero("SELECT IFNULL(MAX(CAST(codigo AS Int)), 0) + 1 FROM enc_informante\n" +
					"WHERE id_nivel = 0 AND apiestado <> 'ANULADO'\n" +
					"AND id_upm = (SELECT id_upm FROM ope_asignacion WHERE id_asignacion = ?)",
					String.valueOf(idAsignacion))));
		return (IdInformante) guardar();
	}

	public boolean tieneHijos(IdInformante idInformante) {
		return contar(idInformante) > 0;
	}

	/**
	 * The first child of padre (by codigo, not ANULADO) that is not CONCLUIDO, with the question
	 * and row it continues at: the flow's next after its last answer, or the first question of its
	 * level when it has none. Null when every child is concluded.
	 */
	public Siguiente tienePendiente(IdInformante padre) {
		Cursor cursor = conn.rawQuery("SELECT id_asignacion, correlativo, id_nivel, " + UPM + " FROM enc_informante\n" +
				"WHERE apiestado <> 'ANULADO' AND apiestado <> 'CONCLUIDO'\n" +
				"AND id_asignacion_padre = ? AND correlativo_padre = ?\n" +
				"ORDER BY CAST(codigo AS Int)",
				new String[] { String.valueOf(padre.id_asignacion), String.valueOf(padre.correlativo) });
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		IdInformante hijo = new IdInformante(cursor.getInt(0), cursor.getInt(1));
		int nivel = cursor.getInt(2);
		int idUpm = cursor.getInt(3);
		cursor.close();
		int ultima = Encuesta.ultima(hijo);
		if (ultima > 0) {
			Siguiente siguiente = new Flujo().siguiente(hijo, ultima);
			return new Siguiente(hijo, siguiente.idSiguiente, siguiente.fila, nivel);
		}
		int idPregunta = entero("SELECT MIN(id_pregunta) FROM enc_pregunta\n" +
				"WHERE id_nivel = ? AND mostrar_ventana = 0\n" +
				"AND id_boleta = (SELECT id_boleta FROM cat_upm WHERE id_upm = ?)",
				String.valueOf(nivel), String.valueOf(idUpm));
		return new Siguiente(hijo, idPregunta, 1, nivel);
	}

	/**
	 * Marks the current informant CONCLUIDO and returns "", or returns the error text and changes
	 * nothing while some child is neither CONCLUIDO nor ANULADO.
	 */
	public String concluir(String codPregunta) {
		IdInformante id = get_id_informante();
		if (entero("SELECT COUNT(*) FROM enc_informante\n" +
				"WHERE apiestado <> 'ANULADO' AND apiestado <> 'CONCLUIDO'\n" +
				"AND id_asignacion_padre = ? AND correlativo_padre = ?",
				String.valueOf(id.id_asignacion), String.valueOf(id.correlativo)) > 0)
			return codPregunta + ": existen informantes sin concluir.";
		editar();
		set_apiestado(Estado.CONCLUIDO);
		guardar();
		return "";
	}

	public IdInformante get_id_informante() {
		return new IdInformante(filaActual.getInt(filaActual.getColumnIndex("id_asignacion")),
				filaActual.getInt(filaActual.getColumnIndex("correlativo")));
	}

	public void set_id_informante(IdInformante value) {
		filaNueva.put("id_asignacion", value.id_asignacion);
		filaNueva.put("correlativo", value.correlativo);
	}

	/**
	 * (0, 0) when the informant has no parent.
	 */
	public IdInformante get_id_informante_padre() {
		return new IdInformante(filaActual.getInt(filaActual.getColumnIndex("id_asignacion_padre")),
				filaActual.getInt(filaActual.getColumnIndex("correlativo_padre")));
	}

	public void set_id_informante_padre(IdInformante value) {
		filaNueva.put("id_asignacion_padre", value.id_asignacion);
		filaNueva.put("correlativo_padre", value.correlativo);
	}

	/**
	 * The previous round's informant it was copied from; (0, 0) when none.
	 */
	public IdInformante get_id_informante_anterior() {
		return new IdInformante(filaActual.getInt(filaActual.getColumnIndex("id_asignacion_anterior")),
				filaActual.getInt(filaActual.getColumnIndex("correlativo_anterior")));
	}

	public void set_id_informante_anterior(IdInformante value) {
		filaNueva.put("id_asignacion_anterior", value.id_asignacion);
		filaNueva.put("correlativo_anterior", value.correlativo);
	}

	public Integer get_id_nivel() {
		return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
	}

	public void set_id_nivel(int value) {
		filaNueva.put("id_nivel", value);
	}

	/**
	 * Null when the column is NULL.
	 */
	public Integer get_id_upm() {
		int i = filaActual.getColumnIndex("id_upm");
		return filaActual.isNull(i) ? null : filaActual.getInt(i);
	}

	public void set_id_upm(Integer value) {
		filaNueva.put("id_upm", value);
	}

	public void set_id_usuario(int value) {
		filaNueva.put("id_usuario", value);
	}

	public String get_codigo() {
		return filaActual.getString(filaActual.getColumnIndex("codigo"));
	}

	public void set_codigo(String value) {
		filaNueva.put("codigo", value);
	}

	public void set_codigo_anterior(String value) {
		filaNueva.put("codigo_anterior", value);
	}

	public String get_descripcion() {
		return filaActual.getString(filaActual.getColumnIndex("descripcion"));
	}

	public void set_descripcion(String value) {
		filaNueva.put("descripcion", value);
	}

	public Estado get_apiestado() {
		return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
	}

	public void set_apiestado(Estado value) {
		filaNueva.put("apiestado", value.toString());
	}

	public void set_usucre(String value) {
		filaNueva.put("usucre", value);
	}

	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}
}
