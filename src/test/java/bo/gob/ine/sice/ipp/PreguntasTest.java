/*
 * Opens EncuestaActivity directly at one question, answers it as a user would, and saves by moving
 * next. It then returns with previous and checks both the stored enc_encuesta row and that the
 * view shows the answer again. The questions covered are single and multiple choice, priority,
 * calendar, autocomplete, GPS, photo, and a price question that listens for location. Most tests
 * first create informant 2-1 with guardarInicial; the helpers shared with EncuestaTest find views
 * and read stored answers.
 */
package bo.gob.ine.sice.ipp;

import static bo.gob.ine.sice.ipp.EncuestaTest.buscar;
import static bo.gob.ine.sice.ipp.EncuestaTest.guardarInicial;
import static bo.gob.ine.sice.ipp.EncuestaTest.pregunta;
import static bo.gob.ine.sice.ipp.EncuestaTest.pulsar;
import static bo.gob.ine.sice.ipp.EncuestaTest.respuesta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.preguntas.PreguntaView;

/** The question views whose code differs: each answered, saved and drawn again with its answer. */
public class PreguntasTest extends Base {

	/** The survey screen at a question of the informant made by guardarInicial (2-1), as irEncuesta opens it. */
	static EncuestaActivity en(int idPregunta) {
		return en(new IdEncuesta(2, 1, idPregunta, 1), 1);
	}

	/**
	 * IdEncuesta travels as an int array of assignment, correlativo, question and row, with the
	 * level and boleta 1 as separate extras.
	 */
	static EncuestaActivity en(IdEncuesta idEncuesta, int idNivel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncuestaActivity.class);
		intent.putExtra("IdEncuesta", idEncuesta.toArray());
		intent.putExtra("IdNivel", idNivel);
		intent.putExtra("IdBoleta", 1);
		return abrir(EncuestaActivity.class, intent);
	}

	static boolean marcada(EncuestaActivity encuesta, String texto) {
		return buscar(pregunta(encuesta), CompoundButton.class, texto).isChecked();
	}

	/** Saves the answer on screen, then goes back to it. */
	static void guardarYVolver(EncuestaActivity encuesta, String codigo) {
		// Moving next is what saves, and previous redraws the question from the stored row; the
		// code check proves the return landed on the same question.
		menu(encuesta, R.id.action_next);
		menu(encuesta, R.id.action_previous);
		assertEquals(codigo, pregunta(encuesta).getCod());
	}

	@Test
	public void cerradaMultiplePrioridadCalendario() {
		guardarInicial();
		EncuestaActivity encuesta = en(21);
		// The options of A16 do not include Cochabamba at all.
		assertNull(buscar(pregunta(encuesta), CompoundButton.class, "Cochabamba"));
		pulsar(pregunta(encuesta), "El Alto");
		guardarYVolver(encuesta, "A16");
		// A single choice stores its option id and code, both 202, plus its label.
		assertEquals("202|202|El Alto", respuesta("id_respuesta || '|' || codigo_respuesta || '|' || respuesta", 21));
		assertTrue(marcada(encuesta, "El Alto"));

		encuesta = en(14);
		pulsar(pregunta(encuesta), "Agua potable");
		pulsar(pregunta(encuesta), "Internet");
		guardarYVolver(encuesta, "A09");
		// Several choices store one combined code, 13 here, and their labels joined by ", ".
		assertEquals("13|Agua potable, Internet", respuesta("codigo_respuesta || '|' || respuesta", 14));
		assertTrue(marcada(encuesta, "Internet"));
		assertFalse(marcada(encuesta, "Energía eléctrica"));

		encuesta = en(25);
		pulsar(pregunta(encuesta), "Exportación");
		pulsar(pregunta(encuesta), "Mercado local");
		// Three options are pressed, but only Exportación and Mercado local are stored, and on
		// return they show the ranks "1." and "2.".
		pulsar(pregunta(encuesta), "Otros departamentos");
		guardarYVolver(encuesta, "A20");
		assertEquals("31|Exportación, Mercado local", respuesta("codigo_respuesta || '|' || respuesta", 25));
		assertTrue(marcada(encuesta, "1. Exportación"));
		assertTrue(marcada(encuesta, "2. Mercado local"));

		encuesta = en(26);
		ViewGroup celdas = pregunta(encuesta);
		((EditText) ((ViewGroup) celdas.getChildAt(1)).getChildAt(0)).setText("3");
		((EditText) ((ViewGroup) celdas.getChildAt(2)).getChildAt(1)).setText("5");
		guardarYVolver(encuesta, "A21");
		String codigo = respuesta("codigo_respuesta", 26);
		// The grid is stored as one 78-character code, whose start holds the 3 and the 5 with
		// zeros between.
		assertEquals(78, codigo.length());
		assertTrue(codigo.startsWith("3000000000000500"));
		assertEquals("5", ((EditText) ((ViewGroup) pregunta(encuesta).getChildAt(2)).getChildAt(1)).getText().toString());
	}

	@Test
	public void autocompletarGuardaElCodigoElegido() {
		guardarInicial();
		EncuestaActivity encuesta = en(22);
		// Typing "arr" filters the suggestions; the first one is ARROZ, code 101.
		buscar(pregunta(encuesta), EditText.class, null).setText("arr");
		ListView lista = buscar(pregunta(encuesta), ListView.class, null);
		shadowOf(lista).populateItems();
		lista.getChildAt(0).performClick();
		guardarYVolver(encuesta, "A17");
		assertEquals("101|ARROZ", respuesta("codigo_respuesta || '|' || respuesta", 22));
		menu(encuesta, R.id.action_next); // the restored answer keeps its code
		assertEquals("A18", pregunta(encuesta).getCod());
		assertEquals("101|ARROZ", respuesta("codigo_respuesta || '|' || respuesta", 22));
	}

	@Test
	public void gpsYFoto() {
		guardarInicial();
		EncuestaActivity encuesta = en(18);
		// Without a location fix the GPS question refuses to advance and stores nothing.
		menu(encuesta, R.id.action_next);
		assertTrue(mensaje().contains("GPS"));
		assertNull(respuesta("codigo_respuesta", 18));
		Location fijo = new Location(LocationManager.GPS_PROVIDER);
		fijo.setLatitude(-16.5);
		fijo.setLongitude(-68.15);
		fijo.setAccuracy(10);
		shadowOf((LocationManager) encuesta.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
		idle();
		menu(encuesta, R.id.action_next);
		// With a fix the answer stores code 1 with latitude and longitude, and the survey moves on
		// to A14.
		assertEquals("1|-16.5|-68.15", respuesta("codigo_respuesta || '|' || latitud || '|' || longitud", 18));

		assertEquals("A14", pregunta(encuesta).getCod());
		pulsar(pregunta(encuesta), "Tomar fotografía");
		ShadowActivity.IntentForResult camara = shadowOf(encuesta).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		// The camera's RESULT_OK is handed back to the activity; the photo name is built as
		// assignment_correlativo_code, here 2_1_A14.jpg, and stored under question 19.
		shadowOf(encuesta).receiveResult(camara.intent, Activity.RESULT_OK, null);
		guardarYVolver(encuesta, "A14");
		assertEquals("1|2_1_A14.jpg", respuesta("codigo_respuesta || '|' || respuesta", 19));
		assertNotNull(buscar(pregunta(encuesta), TextView.class, "2_1_A14.jpg"));

		encuesta = en(18);
		// Reopening the GPS question shows the stored coordinates in its second child.
		assertTrue(((TextView) pregunta(encuesta).getChildAt(1)).getText().toString().contains("-16.5"));
	}

	@Test
	public void precioDejaElGpsAlSalirDeLaPantalla() {
		conPreguntas(ingresar("luis", "luis123"));
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The outer informant is created under the inner one and opened at question 40 on level 2.
		IdInformante producto = informante(informante(null, 2, Estado.ELABORADO, 1, 1), 2, Estado.ELABORADO, 5, 101);
		EncuestaActivity encuesta = en(new IdEncuesta(producto.id_asignacion, producto.correlativo, 40, 1), 2);
		PreguntaView precio = pregunta(encuesta);
		// The price question registers itself for location updates as soon as it is shown.
		assertTrue(shadowOf(gps).getLocationUpdateListeners().contains(precio));
		buscar(precio, EditText.class, null).setText("12");
		menu(encuesta, R.id.action_next); // no fix yet
		assertEquals("P05", pregunta(encuesta).getCod());
		// Leaving without a fix still moves on to P05 and removes the listener.
		assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(precio));
	}
}
