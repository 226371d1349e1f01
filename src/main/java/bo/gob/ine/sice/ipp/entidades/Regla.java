/*
 * Runs the project's JavaScript rules in Rhino against one informant's recorded answers. parse
 * walks a rule's syntax tree and, for each identifier that matches a question code of the current
 * project, stores a script array literal of that question's answers. eval prepends a var
 * declaration for every stored value, runs the rule and treats a string result as a message.
 * resumen does both for every project rule and joins the messages as HTML. The three collections
 * live on the instance, so a name resolved once keeps its value for later rules and calls, even
 * for another informant.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;

public class Regla extends Entidad {
	
	/**
	 * variables holds upper-cased names that have a value in valores; otros holds names already
	 * found not to be question codes, so neither kind is queried twice.
	 */
	protected HashSet<String> variables, otros;
	protected HashMap<String, String> valores;

	public Regla() {
		super("enc_regla");
		variables = new HashSet<String>();
		otros = new HashSet<String>();
		valores = new HashMap<String, String>();
	}
	
	public void parse(String js, IdInformante idBoleta) {
		variables.add("CONTAR");
		// CONTAR is defined for every rule from Informante.contar and, unlike question values, is
		// refreshed on each call.
		valores.put("CONTAR", String.valueOf(Informante.contar(idBoleta)));
		
		AstNode node = new Parser().parse(js, "<cmd>", 1);

		class Visitor implements NodeVisitor {
			
			private String query = "SELECT id_pregunta, id_nivel\n" +
					"FROM enc_pregunta\n" +
					"WHERE codigo_pregunta = ?\n" +
					"AND id_proyecto = " + Usuario.getProyecto();

			@Override
			public boolean visit(AstNode node) {
				if (node instanceof Name) {
					String name = node.getString().toUpperCase();
					// The identifier is upper-cased before lookup, and eval declares it in that
					// upper-cased form; names seen before are skipped.
					if (variables.contains(name) || otros.contains(name))
						return true;
					Cursor cursor = conn.rawQuery(query, new String[] {name});
					if (cursor.moveToNext()) {
						int nivel = cursor.getInt(1);
						variables.add(name);
						
						String query = "SELECT i.codigo, e.fila, e.codigo_respuesta\n" +
								"FROM enc_informante i, enc_encuesta e\n" +
								"WHERE i.id_asignacion = e.id_asignacion\n" +
								"AND i.correlativo = e.correlativo\n" +
								"AND e.id_last > 0\n" +
								"AND e.id_pregunta = " + cursor.getInt(0) + "\n";
						// Level 1 reads the informant's own answers by row; any other level reads
						// the answers of child informants whose parent is this one, grouped by
						// numeric code.
						if (nivel == 1)
							query += "AND i.id_asignacion = " + idBoleta.id_asignacion + "\n" +
									"AND i.correlativo = " + idBoleta.correlativo + "\n" +
									"ORDER BY e.fila";
						else
							query += "AND i.id_asignacion_padre = " + idBoleta.id_asignacion + "\n" +
									"AND i.correlativo_padre = " + idBoleta.correlativo + "\n" +
									"ORDER BY CAST(i.codigo AS Int), e.fila";

						int codigo = 0, fila = 1;
						// Index 0 of each array is null so rows and child codes are 1-based: at
						// level 1, rows 1 and 3 answered 5 and 7 give [null,5,null,7]; a child
						// coded 2 whose row 1 is 4 gives [[null],[null],[null,4]].
						String valor = nivel == 1 ? "[null" : "[[null";
						Cursor cursor2 = conn.rawQuery(query, null);
						while (cursor2.moveToNext()) {
							// A new child code resets the row counter and opens an empty array for
							// each skipped code.
							if (nivel != 1 && codigo != cursor2.getInt(0)) {
								fila = 1;
								while (codigo < cursor2.getInt(0)) {
									valor += "],[null";
									codigo++;
								}
							}
							while (fila < cursor2.getInt(1)) {
								valor += ",null";
								fila++;
							}
							// The answer code goes into the script as raw text.
							valor += "," + cursor2.getString(2);
							fila++;
						}
						cursor2.close();
						
						valor += nivel == 1 ? "]" : "]]";
						valores.put(name, valor);
					} else
						otros.add(name);
					cursor.close();
				}
				return true;
			}
			
		}

		node.visit(new Visitor());
	}

	public String eval(String js, int idRegla) {
		StringBuilder vars = new StringBuilder();
		
		for (Map.Entry<String, String> entry : valores.entrySet()) {
			vars.append("var ").append(entry.getKey()).append(" = ").append(entry.getValue()).append(";\n");
		}
		String result = "";
		
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			Object jsResult = Context.javaToJS(result, scope);
			ScriptableObject.putProperty(scope, "result", jsResult);
			String s = vars + js;
			// Level -1 makes Rhino interpret the script instead of generating JVM bytecode, which
			// Android cannot load.
			cx.setOptimizationLevel(-1);
			jsResult = cx.evaluateString(scope, s, "EvaluationScript", 1, null);
			// Any CharSequence is a message: Rhino may return a concatenation as a ConsString.
			if (jsResult instanceof CharSequence) {
		        return jsResult.toString();
		    }
		} catch (Exception e) {
			return idRegla + ": " + e.getMessage();
		} finally {
			Context.exit();
		}
		// A non-string result, such as undefined or true, means the rule produced no message and
		// yields null.
		return null;
	}
	
	public Spanned resumen(IdInformante idBoleta) {
		String res = "";
		String query = "SELECT id_regla, regla\n" +
				"FROM enc_regla\n" +
				"WHERE id_proyecto = " + Usuario.getProyecto();
		Cursor cursor = conn.rawQuery(query, null);
		while (cursor.moveToNext()) {
			String js = cursor.getString(1);
			String mensaje;
			try {
				parse(js, idBoleta);
				mensaje = eval(js, cursor.getInt(0));
			} catch (Exception e) {
				// A rule that does not parse is reported like one that fails in eval.
				mensaje = cursor.getInt(0) + ": " + e.getMessage();
			}
			if (mensaje != null)
				res += mensaje + "<br/>";
		}
		cursor.close();
		if (res.equals(""))
			return Html.fromHtml("No se encontraron inconsistencias.");
		return Html.fromHtml(res);
	}

}
