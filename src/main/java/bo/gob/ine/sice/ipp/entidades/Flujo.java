package bo.gob.ine.sice.ipp.entidades;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entity over enc_flujo: the rows of a question, in orden, send the survey to id_destino when
 * their rule holds.
 */
public class Flujo extends Entidad {

	private static final Pattern TOKEN = Pattern.compile("\\d+(\\.\\d+)?|\\w+|>=|<=|<>|[-+*/<>=()]");

	public Flujo() {
		super("enc_flujo");
	}

	/**
	 * Precedence of a binary operator or NOT; 0 for anything else.
	 */
	static int prioridad(String token) {
		switch (token) {
			case "OR": return 1;
			case "AND": return 2;
			case "NOT": return 3;
			case "=": case "<>": case ">": case "<": case ">=": case "<=": return 4;
			case "+": case "-": return 5;
			case "*": case "/": return 6;
			default: return 0;
		}
	}

	/**
	 * Infix to reverse Polish (shunting-yard), tokens separated by one space; null for an empty
	 * rule. A minus that starts an operand negates it.
	 */
	static String rpn(String regla) {
		if (regla == null || regla.trim().isEmpty())
			return null;
		StringBuilder res = new StringBuilder();
		ArrayDeque<String> pila = new ArrayDeque<>();
		Matcher m = TOKEN.matcher(regla);
		String previo = null;
		boolean negativo = false;
		while (m.find()) {
			String t = m.group();
			String u = t.toUpperCase();
			if (u.equals("(")) {
				pila.push(u);
			} else if (u.equals(")")) {
				while (!pila.peek().equals("("))
					res.append(' ').append(pila.pop());
				pila.pop();
			} else if (u.equals("-") && (previo == null || previo.equals("(") || prioridad(previo) > 0)) {
				negativo = true;
			} else if (u.equals("NOT")) {
				pila.push(u);
			} else if (prioridad(u) > 0) {
				while (!pila.isEmpty() && prioridad(pila.peek()) >= prioridad(u))
					res.append(' ').append(pila.pop());
				pila.push(u);
			} else {
				if (Character.isDigit(t.charAt(0)))
					res.append(' ').append(negativo ? "-" : "").append(t);
				else
					res.append(' ').append(t).append(negativo ? " -1 *" : "");
				negativo = false;
			}
			previo = u;
		}
		while (!pila.isEmpty())
			res.append(' ').append(pila.pop());
		return res.toString().trim();
	}

	/**
	 * Writes the reverse Polish form of every regla into rpn.
	 */
	public void updateRegla() {
		Cursor cursor = conn.rawQuery("SELECT rowid, regla FROM enc_flujo", null);
		while (cursor.moveToNext()) {
			ContentValues valores = new ContentValues();
			valores.put("rpn", rpn(cursor.getString(1)));
			conn.update("enc_flujo", valores, "rowid = ?", new String[] { cursor.getString(0) });
		}
		cursor.close();
	}

	/**
	 * The step after idPregunta: the first flow row (by orden) whose rule holds at the row last
	 * saved for idPregunta; without one, the next question by id_pregunta of the same boleta with
	 * mostrar_ventana = 0, or 0. A destination in the same section keeps that row, or takes the
	 * next row when it jumps back (a loop); elsewhere it starts at row 1.
	 */
	public Siguiente siguiente(IdInformante idInformante, int idPregunta) {
		String[] args = { String.valueOf(idInformante.id_asignacion), String.valueOf(idInformante.correlativo),
				String.valueOf(idPregunta) };
		int fila = 1, destino = 0;
		Cursor cursor = conn.rawQuery("SELECT fila FROM enc_encuesta\n" +
				"WHERE id_asignacion = ? AND correlativo = ? AND id_pregunta = ?\n" +
				"ORDER BY id_last DESC LIMIT 1", args);
		if (cursor.moveToFirst())
			fila = cursor.getInt(0);
		cursor.close();
		boolean hallado = false;
		cursor = conn.rawQuery("SELECT id_destino, rpn FROM enc_flujo WHERE id_pregunta = ? ORDER BY orden",
				new String[] { args[2] });
		while (!hallado && cursor.moveToNext()) {
			if (Encuesta.evaluar(cursor.getString(1), idInformante, fila, null, null, null) > 0) {
				destino = cursor.getInt(0);
				hallado = true;
			}
		}
		cursor.close();
		if (!hallado) {
			cursor = conn.rawQuery("SELECT s.id_pregunta FROM enc_pregunta p, enc_pregunta s\n" +
					"WHERE p.id_pregunta = ? AND s.id_boleta = p.id_boleta AND s.mostrar_ventana = 0\n" +
					"AND s.id_pregunta > p.id_pregunta\n" +
					"ORDER BY s.id_pregunta LIMIT 1", new String[] { args[2] });
			if (cursor.moveToFirst())
				destino = cursor.getInt(0);
			cursor.close();
		}
		if (destino <= 0)
			return new Siguiente(destino, 1, 0);
		int nivel = 0, filaDestino = 1;
		cursor = conn.rawQuery("SELECT d.id_nivel, d.id_seccion = p.id_seccion\n" +
				"FROM enc_pregunta d LEFT JOIN enc_pregunta p ON p.id_pregunta = ?\n" +
				"WHERE d.id_pregunta = ?", new String[] { args[2], String.valueOf(destino) });
		if (cursor.moveToFirst()) {
			nivel = cursor.getInt(0);
			if (cursor.getInt(1) == 1)
				filaDestino = destino <= idPregunta ? fila + 1 : fila;
		}
		cursor.close();
		return new Siguiente(destino, filaDestino, nivel);
	}

	/**
	 * {id_pregunta, fila} of the informant's last saved answer (highest id_last > 0), {0, 0}
	 * when none.
	 */
	public int[] anterior(IdInformante idInformante) {
		int[] res = { 0, 0 };
		Cursor cursor = conn.rawQuery("SELECT id_pregunta, fila FROM enc_encuesta\n" +
				"WHERE id_asignacion = ? AND correlativo = ? AND id_last > 0\n" +
				"ORDER BY id_last DESC LIMIT 1", new String[] { String.valueOf(idInformante.id_asignacion),
				String.valueOf(idInformante.correlativo) });
		if (cursor.moveToFirst())
			res = new int[] { cursor.getInt(0), cursor.getInt(1) };
		cursor.close();
		return res;
	}
}
