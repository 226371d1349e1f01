/*
 * Checks three things: how Encuesta.evaluar resolves flow rules and formulas against stored
 * answers, how Informante counts boletas not yet consolidated, and what generated boletas carry.
 * Rules are inserted into enc_flujo before conPreguntas so that step fills their rpn column. The
 * tests then read it back and evaluate it.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.UpmEnviada;

/** The rules the screens rest on: flow and formula expressions, boletas to consolidate, generated boletas. */
public class ReglasTest extends Base {

	/** Each rule with its value for A03 = 1, A06 = 7 and A05 unanswered. */
	private static final Object[][] REGLAS = {
			{"A06 + 2 * 3 = 13", 1f}, {"(A06 + 2) * 3", 27f}, {"A06 / 2 - 1", 2.5f}, {"-A06 + 10", 3f},
			{"A03 = 1 OR A06 > 10 AND A05 = 1", 1f}, {"NOT A03 = 2 AND A06 >= 7", 1f},
			{"NOT (A03 = 1 OR A06 < 5)", 0f}, {"A06 <= 6", 0f}, {"A06 <> 7", 0f}, {"A05 = 0", 1f}};

	private static float evaluar(String rpn, IdInformante id, int fila) {
		return Encuesta.evaluar(rpn, id, fila, null, null, null);
	}

	@Test
	public void reglasDescargadasSeEvaluanConPrecedencia() {
		BoletasActivity boletas = ingresar("luis", "luis123");
		// Rules of a project's flow rows, stored before the questionnaire download converts them.
		for (int i = 0; i < REGLAS.length; i++)
			new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
					"INSERT INTO enc_flujo (id_flujo, id_pregunta, id_destino, orden, regla) VALUES (?, 0, 0, 1, ?)",
					new Object[] {100 + i, REGLAS[i][0]});
		conPreguntas(boletas);
		// Answers question 3 (A03) with 1 and question 11 (A06) with 7; A05 stays unanswered.
		IdInformante id = informante(null, 2, Estado.ELABORADO, 3, 1, 11, 7);
		// For example "A06 + 2 * 3 = 13" is 7 + 6 = 13, true, so 1; "(A06 + 2) * 3" is 9 * 3 = 27;
		// an unanswered A05 compares equal to 0.
		for (int i = 0; i < REGLAS.length; i++)
			assertEquals((String) REGLAS[i][0], (float) REGLAS[i][1],
					evaluar(valor("SELECT rpn FROM enc_flujo WHERE id_flujo = ?", String.valueOf(100 + i)), id, 1), 0f);
		// Flow row 8 becomes the postfix "A05 2 =", row 9 has no rpn at all, and a null rpn
		// evaluates to 1.
		assertEquals("A05 2 =", valor("SELECT rpn FROM enc_flujo WHERE id_flujo = 8"));
		assertNull(valor("SELECT rpn FROM enc_flujo WHERE id_flujo = 9"));
		assertEquals(1f, evaluar(null, id, 1), 0f);

		// A24 = A06 * 8: at a row without its own A06, row 1's answer counts.
		String formula = valor("SELECT rpn_formula FROM enc_pregunta WHERE codigo_pregunta = 'A24'");
		Encuesta encuesta = new Encuesta();
		// Stores A06 = 3 at row 2 only, so the formula gives 3 * 8 = 24 there and 7 * 8 = 56 at
		// rows 1 and 3.
		encuesta.nuevo();
		encuesta.set_id_encuesta(new IdEncuesta(id.id_asignacion, id.correlativo, 11, 2));
		encuesta.set_codigo_respuesta("3");
		encuesta.guardar();
		assertEquals(56f, evaluar(formula, id, 1), 0f);
		assertEquals(24f, evaluar(formula, id, 2), 0f);
		assertEquals(56f, evaluar(formula, id, 3), 0f);
	}

	@Test
	public void sinConsolidarSoloInformantesDeUpmsNoEnviadas() {
		ingresar("ana", "ana123");
		// The listing's dwellings come with the assignment: they do not count.
		assertEquals(0, Informante.contarSinConsolidar());
		IdInformante boleta = informante(null, 1, Estado.ELABORADO);
		informante(boleta, 1, Estado.CONCLUIDO);
		informante(null, 1, Estado.ANULADO);
		informante(null, 4, Estado.ELABORADO);
		// Of the four rows added, three count as unconsolidated.
		assertEquals(3, Informante.contarSinConsolidar());
		UpmEnviada enviada = new UpmEnviada();
		enviada.nuevo();
		enviada.set_id_upm(1);
		enviada.guardar();
		// Once UPM 1 is marked as sent, the count drops to one.
		assertEquals(1, Informante.contarSinConsolidar());
	}

	@Test
	public void boletasGeneradasLlevanElNumeroDeLaVivienda() {
		ingresar("ana", "ana123");
		Informante.generarBoletas(3);
		assertEquals(16, Informante.contarBoletas(3));
		// The code's suffix is the dwelling's number: 013 is dwelling 13, luis's first, in
		// assignment 7.
		assertEquals("7 2 Avenida Illimani 113", valor("SELECT id_asignacion || ' ' || id_usuario || ' ' || descripcion"
				+ " FROM enc_informante WHERE id_nivel = 1 AND codigo = '20201-013'"));
		// No boleta 006 exists, because dwelling 6 is not among the 16 selected.
		assertNull(valor("SELECT codigo FROM enc_informante WHERE id_nivel = 1 AND codigo = '20201-006'"));
		// Every generated boleta counts as unconsolidated.
		assertEquals(16, Informante.contarSinConsolidar());
	}
}
