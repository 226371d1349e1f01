/*
 * Drives the survey screens through Robolectric, checking answers against the enc_informante and
 * enc_encuesta tables. A login as luis leads through the form list, a UPM and its informant list
 * to the initial screen. Helpers find views by class and text, fill the four initial questions,
 * type into text dialogs and read one answer of assignment 2, correlative 1. Each test then walks
 * the question flow with the next and previous menu actions. It asserts the question code shown,
 * the jumps between question ids, the informant's state and the screen opened at the end.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.preguntas.PreguntaView;

/** The initial screen and the survey with its flow. */
public class EncuestaTest extends Base {

	/** luis (no "reasignar", so a tap resumes) adds an informant to the first UPM of a form. */
	static EncuestaInicialActivity inicial(int boleta) {
		// Logs in and downloads the questionnaire, then taps the form at position boleta with the
		// flag false; other tests pass true for a long press.
		BoletasActivity boletas = conPreguntas(ingresar("luis", "luis123"));
		tocar(boletas, boleta, false);
		MainActivity main = siguiente(boletas);
		// Position 0 is the first UPM, which volverCambiarUpmYDescartar expects to carry IdUpm 1.
		tocar(main, 0, false);
		InformanteActivity informantes = siguiente(main);
		menu(informantes, R.id.action_add);
		return siguiente(informantes);
	}

	/** The first view of the class under raiz whose text is texto (any text when null). */
	static <T extends View> T buscar(View raiz, Class<T> clase, String texto) {
		// A view matches on its class and, when texto is given, on its exact text. The cast to
		// TextView means a non-null texto only works for classes that extend TextView.
		if (clase.isInstance(raiz) && (texto == null || texto.equals(((TextView) raiz).getText().toString())))
			return clase.cast(raiz);
		// The search is depth-first over children in index order, so the first match in pre-order
		// wins.
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				T v = buscar(((ViewGroup) raiz).getChildAt(i), clase, texto);
				if (v != null)
					return v;
			}
		// Returns null when nothing in the subtree matches. Callers dereference the result
		// directly, so a missing view fails the test with a NullPointerException.
		return null;
	}

	/**
	 * Radio buttons and checkboxes extend TextView, so an option is pressed by its label; idle()
	 * follows so that the click's work runs before the next step.
	 */
	static void pulsar(View raiz, String texto) {
		buscar(raiz, TextView.class, texto).performClick();
		idle();
	}

	/** The question on the survey screen. */
	static PreguntaView pregunta(Activity encuesta) {
		// The question shown is taken as the last child of layoutEncuesta, and the cast assumes
		// that child is a PreguntaView.
		ViewGroup layout = (ViewGroup) encuesta.findViewById(R.id.layoutEncuesta);
		return (PreguntaView) layout.getChildAt(layout.getChildCount() - 1);
	}

	/** Types into the text dialog on screen and accepts it. */
	static void observar(String texto) {
		((EditText) shadowOf(dialogo()).getView()).setText(texto);
		// The text is set before accepting, so the dialog has it when it is accepted.
		aceptar();
	}

	/** Answers the first form's initial screen (A01 = 7) and saves it: the informant list. */
	static InformanteActivity guardarInicial() {
		// Uses form 0, whose initial screen has the four questions llenar fills. A01 = 7 becomes
		// the code suffix 007, as inicialValidaYCreaInformante checks.
		EncuestaInicialActivity inicial = inicial(0);
		llenar((ViewGroup) inicial.findViewById(R.id.layout_encuesta_inicial), "7", "Tienda Sol");
		menu(inicial, R.id.action_next);
		return siguiente(inicial);
	}

	static void llenar(ViewGroup preguntas, String a01, String a02) {
		// Children 0 to 3 are A01, A02, the option question and the date question, in that order.
		buscar(preguntas.getChildAt(0), EditText.class, null).setText(a01);
		buscar(preguntas.getChildAt(1), EditText.class, null).setText(a02);
		pulsar(preguntas.getChildAt(2), "Puesto de mercado");
		// Clicking the date field opens a DatePickerDialog. DatePicker months count from 0, so
		// month 5 is June: 2024/5/15 is stored as 20240615 and shown as 15/06/2024.
		buscar(preguntas.getChildAt(3), EditText.class, null).performClick();
		((DatePickerDialog) dialogo()).updateDate(2024, 5, 15);
		aceptar();
	}

	/**
	 * Reads a column or SQL expression of one question's answer for informant (2, 1). It yields
	 * null when no answer is saved, which errorAvisoSaltoYNivelHijo relies on.
	 */
	static String respuesta(String columna, int idPregunta) {
		return valor("SELECT " + columna + " FROM enc_encuesta WHERE id_asignacion = 2 AND correlativo = 1 AND id_pregunta = ?",
				String.valueOf(idPregunta));
	}

	@Test
	public void inicialValidaYCreaInformante() {
		EncuestaInicialActivity inicial = inicial(0);
		ViewGroup preguntas = (ViewGroup) inicial.findViewById(R.id.layout_encuesta_inicial);
		assertEquals(4, preguntas.getChildCount());
		// Next with nothing filled must be refused with a required-field message.
		menu(inicial, R.id.action_next);
		assertTrue(mensaje().contains("Debe introducir"));
		// A01 = 0 lies below the allowed range of 1 to 999.
		llenar(preguntas, "0", "Tienda Sol");
		menu(inicial, R.id.action_next);
		assertTrue(mensaje().contains("entre 1 y 999"));
		// A two-letter A02 fails the length check.
		llenar(preguntas, "7", "ab");
		menu(inicial, R.id.action_next);
		assertTrue(mensaje().contains("La longitud debe ser 3"));
		// None of the refused attempts may create an informant.
		assertEquals("0", valor("SELECT COUNT(*) FROM enc_informante WHERE id_asignacion = 2"));

		llenar(preguntas, "7", "Tienda Sol");
		menu(inicial, R.id.action_next);
		InformanteActivity informantes = siguiente(inicial);
		assertEquals(1, lista(informantes));
		// The code joins the UPM code 10101 and A01 padded to three digits. The description joins
		// A01, A02, the option's label and the date, and id_upm 1 and usucre luis come from the
		// session.
		assertEquals("10101-007|7 Tienda Sol Puesto de mercado 15/06/2024|1|luis", valor("SELECT codigo || '|' || TRIM(descripcion)"
				+ " || '|' || id_upm || '|' || usucre FROM enc_informante WHERE id_asignacion = 2 AND correlativo = 1"));
		// Question 3 stores the option's id_respuesta, its code 2 and its label.
		assertEquals("302|2|Puesto de mercado", respuesta("id_respuesta || '|' || codigo_respuesta || '|' || respuesta", 3));
		assertEquals("20240615", respuesta("codigo_respuesta", 4));
	}

	@Test
	public void volverCambiarUpmYDescartar() {
		InformanteActivity informantes = guardarInicial();
		// With true, the row opens the initial screen again for editing instead of resuming the
		// survey.
		tocar(informantes, 0, true);
		EncuestaInicialActivity inicial = siguiente(informantes);
		inicial.onBackPressed(); // Back: the UPM's list, nothing saved
		assertTrue(inicial.isFinishing());
		informantes = siguiente(inicial);
		// The list reopened after Back stays on the first UPM, id 1.
		assertEquals(1, informantes.getIntent().getIntExtra("IdUpm", 0));

		tocar(informantes, 0, true);
		inicial = siguiente(informantes);
		menu(inicial, R.id.action_change); // the spinner lists the project's UPMs by start date
		((Spinner) shadowOf(dialogo()).getView()).setSelection(1);
		aceptar();
		// Choosing the second UPM rewrites the code prefix to 10102 and id_upm to 2, and keeps the
		// 007 suffix from A01.
		assertEquals("10102-007|2", valor("SELECT codigo || '|' || id_upm FROM enc_informante WHERE id_asignacion = 2"));
		informantes = siguiente(inicial);
		// After the change, the list reopens on the new UPM, not the old one.
		assertEquals(2, informantes.getIntent().getIntExtra("IdUpm", 0));
		assertEquals(1, lista(informantes));

		tocar(informantes, 0, true);
		inicial = siguiente(informantes);
		menu(inicial, R.id.action_discard); // "Sí": ANULADO
		// Discarding asks for confirmation first; the informant becomes ANULADO only after it is
		// accepted.
		assertTrue(mensaje().contains("Se perdera"));
		aceptar();
		assertEquals("ANULADO", valor("SELECT apiestado FROM enc_informante WHERE id_asignacion = 2"));
		assertTrue(siguiente(inicial) instanceof InformanteActivity);
	}

	@Test
	public void observacionSaltoAnteriorYConclusion() {
		InformanteActivity informantes = guardarInicial();
		tocar(informantes, 0, false);
		EncuestaActivity encuesta = siguiente(informantes);
		// The survey resumes at A05, question 10, the first after the initial screen's questions.
		assertEquals("A05", pregunta(encuesta).getCod());
		// The note is entered before answering and is expected to be saved together with the
		// answer when moving on.
		menu(encuesta, R.id.action_nota);
		observar("Local cerrado");
		pulsar(pregunta(encuesta), "No");
		menu(encuesta, R.id.action_next);
		assertEquals("A25", pregunta(encuesta).getCod()); // 10 -> 50 when A05 = 2
		// Answer code 2 is the "No" option.
		assertEquals("2|Local cerrado", respuesta("codigo_respuesta || '|' || observacion", 10));

		menu(encuesta, R.id.action_previous);
		assertEquals("A05", pregunta(encuesta).getCod());
		// Going back reloads the saved answer into the question's view.
		assertTrue(buscar(pregunta(encuesta), CompoundButton.class, "No").isChecked());
		menu(encuesta, R.id.action_next);
		// A25 is a text question; after it the flow target -2 concludes the informant.
		buscar(pregunta(encuesta), EditText.class, null).setText("Sin novedad");
		menu(encuesta, R.id.action_next); // 50 -> -2
		assertTrue(mensaje().contains("concluida"));
		// The state is already CONCLUIDO while the message is showing; accepting it leads to the
		// summary.
		assertEquals("CONCLUIDO", valor("SELECT apiestado FROM enc_informante WHERE id_asignacion = 2"));
		aceptar();
		assertTrue(siguiente(encuesta) instanceof ResumenActivity);
	}

	@Test
	public void errorAvisoSaltoYNivelHijo() {
		InformanteActivity informantes = guardarInicial();
		tocar(informantes, 0, false);
		EncuestaActivity encuesta = siguiente(informantes);
		pulsar(pregunta(encuesta), "S\u00ed");
		menu(encuesta, R.id.action_next);
		assertEquals("A06", pregunta(encuesta).getCod());
		menu(encuesta, R.id.action_next);
		// A06 is required, so next with it empty shows an error and keeps the question.
		assertTrue(mensaje().contains("Debe introducir"));
		buscar(pregunta(encuesta), EditText.class, null).setText("600");
		menu(encuesta, R.id.action_next);
		// 600 breaks the 1 to 500 range, but as a warning: a dialog asks for an observation
		// instead of refusing outright.
		assertTrue(shadowOf(dialogo()).getTitle().toString().contains("entre 1 y 500"));
		observar("abc"); // a warning needs 4+ characters
		assertEquals("A06", pregunta(encuesta).getCod());
		// The rejected observation saves nothing for question 11.
		assertNull(respuesta("codigo_respuesta", 11));
		menu(encuesta, R.id.action_next);
		// An observation long enough accepts 600 and moves on to A07, saving both.
		observar("local grande");
		assertEquals("A07", pregunta(encuesta).getCod());
		assertEquals("600|local grande", respuesta("codigo_respuesta || '|' || observacion", 11));

		menu(encuesta, R.id.action_previous);
		EditText a06 = buscar(pregunta(encuesta), EditText.class, null);
		assertEquals("600", a06.getText().toString());
		// Lowering A06 to 5 changes the jump taken from question 11.
		a06.setText("5");
		menu(encuesta, R.id.action_next);
		assertEquals("A24", pregunta(encuesta).getCod()); // 11 -> 30 when A06 < 10
		menu(encuesta, R.id.action_next); // 30 -> 40, a product question: the children's list
		// Question 40 is at level 2, so the survey starts a level-2 informant list whose parent id
		// begins with assignment 2.
		Intent hijos = shadowOf(encuesta).getNextStartedActivity();
		assertEquals(InformanteActivity.class.getName(), hijos.getComponent().getClassName());
		assertEquals(2, hijos.getIntExtra("IdNivel", 0));
		assertEquals(2, hijos.getIntArrayExtra("IdPadre")[0]);
	}

	@Test
	public void hijoConcluidoSigueConElHermanoEnSuFila() {
		conPreguntas(ingresar("luis", "luis123"));
		IdInformante boleta = informante(null, 2, Estado.ELABORADO, 1, 1);
		IdInformante primero = informante(boleta, 2, Estado.ELABORADO, 5, 101, 40, 10);
		IdInformante hermano = informante(boleta, 2, Estado.ELABORADO, 5, 102);
		Encuesta precio = new Encuesta(); // the brother's last answer: a price at row 2
		precio.nuevo();
		precio.set_id_encuesta(new IdEncuesta(hermano.id_asignacion, hermano.correlativo, 40, 2));
		precio.set_codigo_respuesta("15");
		precio.guardar();
		// Opens the first product's survey at question 41, row 1, through PreguntasTest.en.
		EncuestaActivity encuesta = PreguntasTest.en(new IdEncuesta(primero.id_asignacion, primero.correlativo, 41, 1), 2);
		// Chooses the first option of question 41.
		buscar(pregunta(encuesta), CompoundButton.class, null).performClick();
		menu(encuesta, R.id.action_next); // 41 -> -2: the first is concluded, the brother goes on at 41
		assertEquals("CONCLUIDO", valor("SELECT apiestado FROM enc_informante WHERE id_asignacion = 2 AND correlativo = ?", "" + primero.correlativo));
		// The screen now shows the brother's question 41. His last saved answer is at row 2 of
		// question 40, so his answer to 41 is expected at row 2 too.
		buscar(pregunta(encuesta), CompoundButton.class, null).performClick();
		menu(encuesta, R.id.action_next);
		assertEquals("2", valor("SELECT fila FROM enc_encuesta WHERE id_asignacion = 2 AND correlativo = ? AND id_pregunta = 41", "" + hermano.correlativo));
	}

	@Test
	public void textoConVariableSinValor() {
		// guardarInicial leaves an informant whose A06 has no answer yet.
		guardarInicial();
		new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"UPDATE enc_pregunta SET variable = 'A06 20 >?el local grande:el local:A07' WHERE id_pregunta = 13");
		// With A06 unanswered, the text of question 13 is expected to use "el local", not "el
		// local grande".
		TextView texto = buscar(pregunta(PreguntasTest.en(13)), TextView.class, null);
		assertTrue(texto.getText().toString().contains("Superficie de el local en metros"));
	}

	@Test
	public void finDeEncuesta() {
		// The second form's initial screen has two questions: a number and an option.
		EncuestaInicialActivity inicial = inicial(1);
		ViewGroup preguntas = (ViewGroup) inicial.findViewById(R.id.layout_encuesta_inicial);
		buscar(preguntas.getChildAt(0), EditText.class, null).setText("3");
		pulsar(preguntas.getChildAt(1), "Ovinos");
		menu(inicial, R.id.action_next);
		InformanteActivity informantes = siguiente(inicial);
		// The option Ovinos is saved as code 2 for question 71.
		assertEquals("2|Ovinos", valor("SELECT codigo_respuesta || '|' || respuesta FROM enc_encuesta WHERE id_pregunta = 71"));
		tocar(informantes, 0, false);
		EncuestaActivity encuesta = siguiente(informantes);
		assertEquals("B03", pregunta(encuesta).getCod());
		buscar(pregunta(encuesta), EditText.class, null).setText("40");
		menu(encuesta, R.id.action_next); // 72 -> 0
		// Target 0 ends the survey with its own message, distinct from the -2 conclusion.
		assertTrue(mensaje().contains("Fin de la encuesta"));
	}
}
