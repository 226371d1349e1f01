/*
 * Follows luis from the forms list to a boleta's survey, then to its summary and from there to the
 * consistency screen. Each test stores a boleta with chosen answers through informante and opens
 * it with abrirBoleta. It then checks the summary rows, what tapping or long-pressing them opens,
 * and the rule messages ConsistenciaActivity shows. sesion runs before every test and loads the
 * questionnaire that the summary and the rules read.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;

/** A boleta's summary and its consistency check, as luis reaches them. */
public class ResumenTest extends Base {

	private BoletasActivity boletas;

	@Before
	public void sesion() {
		boletas = conPreguntas(ingresar("luis", "luis123"));
	}

	/** Taps the first form, its first UPM and luis's boleta there; returns what the app opens. */
	private <T extends Activity> T abrirBoleta() {
		tocar(boletas, 0, false);
		MainActivity main = siguiente(boletas);
		tocar(main, 0, false);
		InformanteActivity informantes = siguiente(main);
		tocar(informantes, 0, false);
		return siguiente(informantes);
	}

	/** The summary reached from the survey of a boleta answered A01 = 1, A03, A05 = 1, A06. */
	private ResumenActivity resumen(Estado estado, int a03, int a06) {
		// Questions 1, 3, 10 and 11 hold A01, A03, A05 and A06; the second number of each pair is
		// the answer.
		informante(null, 2, estado, 1, 1, 3, a03, 10, 1, 11, a06);
		EncuestaActivity encuesta = abrirBoleta();
		menu(encuesta, R.id.action_resumen);
		return siguiente(encuesta);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> fila(ResumenActivity resumen, int posicion) {
		// Each summary row is the adapter's map, read by key such as seccion, codigo_pregunta or
		// respuesta.
		return (Map<String, Object>) ((android.widget.ListView) resumen.findViewById(R.id.list_view))
				.getAdapter().getItem(posicion);
	}

	private static int[] idEncuesta(Activity encuesta) {
		return encuesta.getIntent().getIntArrayExtra("IdEncuesta");
	}

	private static String consistencia(ResumenActivity resumen) {
		// In the summary the same menu item opens the consistency check.
		menu(resumen, R.id.action_resumen);
		ConsistenciaActivity consistencia = siguiente(resumen);
		return ((TextView) consistencia.findViewById(R.id.resumen)).getText().toString();
	}

	@Test
	public void resumenListaRespuestasEditaYAbreSeccion() {
		ResumenActivity resumen = resumen(Estado.ELABORADO, 1, 7);
		// Sections 2, 3, 4 (products) and 5 of form 1; the answers under their sections.
		assertEquals(8, lista(resumen));
		assertEquals("Sección 2. Características del establecimiento", fila(resumen, 3).get("seccion"));
		assertEquals("A06", fila(resumen, 5).get("codigo_pregunta"));
		assertEquals("7", fila(resumen, 5).get("respuesta"));
		tocar(resumen, 5, false);
		EncuestaActivity encuesta = siguiente(resumen);
		// A short tap on an answer opens the survey at that question: A06 is question 11, row 1.
		assertArrayEquals(new int[] {2, 1, 11, 1}, idEncuesta(encuesta));
		menu(encuesta, R.id.action_resumen);
		resumen = siguiente(encuesta);
		// Long-pressing the section header opens the survey at question 10.
		tocar(resumen, 3, true);
		assertArrayEquals(new int[] {2, 1, 10, 1}, idEncuesta(siguiente(resumen)));
	}

	@Test
	public void incompletoContinuaYConcluidoPideCodigo() {
		ResumenActivity resumen = resumen(Estado.INCOMPLETO, 1, 7);
		// An incomplete boleta warns first, then continues in the survey at the tapped question.
		tocar(resumen, 5, false);
		assertTrue(mensaje().contains("incompleta"));
		aceptar();
		EncuestaActivity encuesta = siguiente(resumen);
		assertArrayEquals(new int[] {2, 1, 11, 1}, idEncuesta(encuesta));

		Informante boleta = new Informante();
		boleta.abrir(new IdInformante(2, 1));
		// Once the boleta is concluded, tapping an answer asks for a code in a dialog holding a
		// text and an EditText.
		assertEquals("", boleta.concluir("A25"));
		menu(encuesta, R.id.action_resumen);
		resumen = siguiente(encuesta);
		tocar(resumen, 5, false);
		LinearLayout vista = (LinearLayout) shadowOf(dialogo()).getView();
		assertTrue(((TextView) vista.getChildAt(0)).getText().toString().contains("**2\n **1"));
		((EditText) vista.getChildAt(1)).setText("000");
		int avisos = ShadowToast.shownToastCount();
		// A wrong code such as 000 is rejected with a message, and no toast reveals the right one.
		aceptar();
		assertEquals("Código incorrecto.", mensaje());
		assertEquals("the expected code is not shown", avisos, ShadowToast.shownToastCount());
		// Long-pressing on a concluded boleta only reports it and opens nothing.
		tocar(resumen, 3, true);
		assertEquals("La boleta fue concluída.", mensaje());
		assertNull(shadowOf(resumen).getNextStartedActivity());
	}

	@Test
	public void consistenciaListaReglasQueFallan() {
		ResumenActivity resumen = resumen(Estado.ELABORADO, 1, 3);
		// With A06 = 3 no rule fails; rewriting A06 to 7 triggers the rule about shop workers.
		assertEquals("No se encontraron inconsistencias.", consistencia(resumen));
		Encuesta a06 = new Encuesta();
		a06.abrir(new IdEncuesta(2, 1, 11, 1).where(), null);
		a06.editar();
		a06.set_codigo_respuesta("7");
		a06.guardar();
		assertEquals("A06: una tienda de barrio no suele tener más de 5 trabajadores.", consistencia(resumen).trim());
		// A rule that does not parse is reported by its id, after the others.
		new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO enc_regla (id_regla, id_proyecto, regla) VALUES (5, 1, 'if (A06[1] > 5')");
		// The broken rule adds a second line after the message of the valid rule.
		String[] mensajes = consistencia(resumen).trim().split("\n");
		assertEquals(2, mensajes.length);
		assertTrue(mensajes[1], mensajes[1].startsWith("5: "));
	}

	@Test
	public void consistenciaDeUnProductoRevisaSuBoleta() {
		// Last answer A24 leads to the products; the product's price P04 is 0.
		IdInformante boleta = informante(null, 2, Estado.ELABORADO, 1, 1, 3, 2, 10, 1, 11, 3, 30, 24);
		informante(boleta, 2, Estado.ELABORADO, 5, 101, 6, 1, 7, 1, 40, 0);
		InformanteActivity productos = abrirBoleta();
		// Here abrirBoleta returns the product list; its first row opens the product's survey, and
		// the check runs from that survey's summary.
		tocar(productos, 0, false);
		EncuestaActivity encuesta = siguiente(productos);
		menu(encuesta, R.id.action_resumen);
		assertEquals("P04: el precio del primer producto debe ser mayor a cero.",
				consistencia((ResumenActivity) siguiente(encuesta)).trim());
	}
}
