/*
 * Tests the informant lists of a UPM: boletas at level 1, their products at level 2, and the
 * previous round's informants. It also covers reassignment, swipes that reorder, permissions and
 * sending a UPM over Bluetooth. Informants and answers are built with the app's entity classes,
 * and the screens are then reached through a login, the form list and a UPM. upms must run before
 * upm, since it sets the main field that upm taps. Sent data is read from a Bluetooth socket's
 * output while the send runs on a real thread.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.UUID;

import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.UpmEnviada;

/** Informants of a UPM (levels 1 and 2) and the previous round. */
public class InformanteTest extends Base {

	/**
	 * Set by upms and read by upm; it stays null until upms runs.
	 */
	private MainActivity main;

	/** Logs in, downloads the questionnaire and opens the first form's UPMs. */
	private void upms(String login, String password) {
		BoletasActivity boletas = conPreguntas(ingresar(login, password));
		tocar(boletas, 0, false);
		main = siguiente(boletas);
	}

	/** Taps the UPM at the position (0: 10101 first visit, 1: 10102 revisit): level 1. */
	private InformanteActivity upm(int posicion) {
		tocar(main, posicion, false);
		return siguiente(main);
	}

	/** An informant made with the app's entities, answering the questions in order. */
	private static IdInformante informante(int asignacion, IdInformante padre, String codigo, Estado estado, int... preguntas) {
		Informante i = new Informante();
		i.nuevo();
		// Correlative 0 on the new id. The id returned by the save is the one the answers and
		// callers use.
		i.set_id_informante(new IdInformante(asignacion, 0));
		// Level 1 without a parent, level 2 under one.
		i.set_id_nivel(padre == null ? 1 : 2);
		i.set_codigo(codigo);
		i.set_descripcion("Tienda " + codigo + " - prueba");
		i.set_apiestado(estado);
		// The owner is the assignment's user, read from ope_asignacion.
		i.set_id_usuario(Integer.parseInt(valor("SELECT id_usuario FROM ope_asignacion WHERE id_asignacion = ?", "" + asignacion)));
		// Only a boleta gets its assignment's UPM; a product is saved under its parent instead.
		if (padre == null)
			i.set_id_upm(Asignacion.get_upm(asignacion));
		IdInformante id = padre == null ? (IdInformante) i.guardar() : i.guardar(padre);
		for (int p : preguntas) {
			Encuesta e = new Encuesta();
			e.nuevo();
			// Each listed question gets one answer at row 1 with code and text "1"; which ids are
			// answered decides where the flow resumes.
			e.set_id_encuesta(new IdEncuesta(id.id_asignacion, id.correlativo, p, 1));
			e.set_id_respuesta(0L);
			e.set_codigo_respuesta("1");
			e.set_respuesta("1");
			e.set_apiestado(Estado.ELABORADO);
			e.guardar();
		}
		return id;
	}

	/** A boleta of luis whose flow goes on at level 2 (question 40), with three products. */
	private static IdInformante conProductos() {
		// Questions 1 to 4 and 30 are answered, and after 30 the flow goes to 40, a level-2
		// question.
		IdInformante boleta = informante(2, null, "10101-001", Estado.ELABORADO, 1, 2, 3, 4, 30);
		for (int k = 0; k < 3; k++)
			informante(2, boleta, null, Estado.ELABORADO, 5, 6, 7);
		return boleta;
	}

	/** Touches the row at the position from x = desde to x = hasta: a swipe, or a tap when equal. */
	private static void gesto(Activity activity, int posicion, int desde, int hasta) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// populateItems lays out the list's rows so that getChildAt can return the row at the
		// position.
		shadowOf(list).populateItems();
		View fila = list.getChildAt(posicion);
		// Down and up at y = 10 with no move between them; 250 to 20 is a leftward swipe of 230
		// pixels.
		fila.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, desde, 10, 0));
		fila.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, hasta, 10, 0));
		idle();
	}

	private static int[] extra(Activity activity, String clave) {
		return activity.getIntent().getIntArrayExtra(clave);
	}

	/** What the partner tablet received. The pipe holds 1 KB, so the send runs on a real thread. */
	private static String recibido(Activity activity) throws Exception {
		// The test reads what is written to this socket through its shadow's output sink.
		BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		Thread[] hilo = new Thread[1];
		// The task's work runs on a new thread that closes the socket's output afterwards, so
		// readAllBytes below reaches the end of the stream and returns.
		ShadowPausedAsyncTask.overrideExecutor(r -> (hilo[0] = new Thread(() -> {
			r.run();
			try {
				s.getOutputStream().close();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		})).start());
		menu(activity, R.id.action_enviar);
		// Picks the first item of the dialog that the send action shows.
		shadowOf(dialogo()).clickOnItem(0);
		assertNotNull("no send started", hilo[0]);
		String res = new String(shadowOf(s).getOutputStreamSink().readAllBytes(), "UTF-8");
		// join waits for the close, then idle() runs what the task posted back, such as its
		// message.
		hilo[0].join();
		idle();
		return res;
	}

	@Test
	public void listaInformantesYProductos() {
		upms("luis", "luis123");
		conProductos();
		informante(1, null, "10101-002", Estado.ELABORADO, 1);
		informante(4, null, "10102-001", Estado.ELABORADO, 1);
		InformanteActivity nivel1 = upm(0);
		// Only the boletas of assignments 1 and 2 are listed; the one of assignment 4 has code
		// 10102, the other UPM.
		assertEquals(2, lista(nivel1));
		tocar(nivel1, 0, false);
		InformanteActivity nivel2 = siguiente(nivel1);
		assertEquals(2, nivel2.getIntent().getIntExtra("IdNivel", 0));
		assertEquals(3, lista(nivel2));
	}

	@Test
	public void agregarPrimeraVisitaYRevisita() {
		upms("luis", "luis123");
		InformanteActivity nueva = upm(0);
		menu(nueva, R.id.action_add);
		EncuestaInicialActivity inicial = siguiente(nueva);
		// Adding on a first visit opens a blank initial screen for assignment 2 with correlative
		// 0.
		assertArrayEquals(new int[] { 2, 0 }, extra(inicial, "IdInformante"));
		InformanteActivity revisita = upm(1);
		menu(revisita, R.id.action_add);
		// On a revisit, add opens the previous round's informants instead.
		InformanteAnteriorActivity anterior = siguiente(revisita);
		assertEquals(3, lista(anterior));
	}

	@Test
	public void tocarRetomaLaSiguientePregunta() {
		upms("luis", "luis123");
		informante(2, null, "10101-001", Estado.ELABORADO, 1, 2, 3, 4);
		InformanteActivity inf = upm(0);
		tocar(inf, 0, false);
		EncuestaActivity encuesta = siguiente(inf);
		// Questions 1 to 4 are answered, so the survey resumes at question 10, row 1.
		assertArrayEquals(new int[] { 2, 1, 10, 1 }, extra(encuesta, "IdEncuesta"));
	}

	@Test
	public void pulsacionLargaYBoletaConcluida() {
		upms("luis", "luis123");
		informante(2, null, "10101-001", Estado.ELABORADO, 1);
		informante(2, null, "10101-002", Estado.CONCLUIDO, 1);
		InformanteActivity inf = upm(0);
		// A long press on the concluded boleta asks for a code; a wrong code is refused and
		// nothing is started.
		tocar(inf, 1, true);
		View vista = shadowOf(dialogo()).getView();
		((EditText) ((ViewGroup) vista).getChildAt(1)).setText("XX");
		aceptar();
		assertTrue(mensaje().contains("Código incorrecto."));
		assertNull(shadowOf(inf).getNextStartedActivity());
		// continuar goes ahead without the code and opens boleta (2, 2).
		inf.continuar();
		assertArrayEquals(new int[] { 2, 2 }, extra(siguiente(inf), "IdInformante"));
		// The ELABORADO boleta opens its initial screen on a long press, with no code asked.
		tocar(inf, 0, true);
		EncuestaInicialActivity inicial = siguiente(inf);
		assertArrayEquals(new int[] { 2, 1 }, extra(inicial, "IdInformante"));
	}

	@Test
	public void reasignarAOtroUsuario() {
		upms("ana", "ana123");
		informante(1, null, "10101-001", Estado.ELABORADO, 1);
		InformanteActivity inf = upm(0);
		// ana's tap offers users to reassign to. Choosing Luis Mamani moves the boleta to user 2
		// and ends its description with the new login.
		tocar(inf, 0, false);
		assertEquals("Luis Mamani", shadowOf(dialogo()).getItems()[0].toString());
		shadowOf(dialogo()).clickOnItem(0);
		assertEquals("2", valor("SELECT id_usuario FROM enc_informante WHERE id_asignacion = 1"));
		assertEquals("Tienda 10101-001 - luis", valor("SELECT descripcion FROM enc_informante WHERE id_asignacion = 1"));
	}

	@Test
	public void productosSeReordenanYVuelveAlPadre() {
		upms("luis", "luis123");
		conProductos();
		InformanteActivity nivel1 = upm(0);
		tocar(nivel1, 0, false);
		InformanteActivity nivel2 = siguiente(nivel1);
		// Swiping the first product left rewrites the products' codes, which is how their order is
		// kept.
		gesto(nivel2, 0, 250, 20);
		assertEquals("2", valor("SELECT codigo FROM enc_informante WHERE id_asignacion = 2 AND correlativo = 4"));
		assertEquals("3", valor("SELECT codigo FROM enc_informante WHERE id_asignacion = 2 AND correlativo = 3"));
		menu(nivel2, R.id.action_resumen);
		ResumenActivity resumen = siguiente(nivel2);
		assertArrayEquals(new int[] { 2, 1 }, extra(resumen, "IdInformante"));
		// Back from level 2 returns to the parent list at level 1.
		nivel2.onBackPressed();
		InformanteActivity padre = siguiente(nivel2);
		assertEquals(1, padre.getIntent().getIntExtra("IdNivel", 0));
		assertEquals(1, lista(padre));
	}

	@Test
	public void enviarLaUpm() throws Exception {
		upms("luis", "luis123");
		conProductos();
		informante(1, null, "10101-002", Estado.ELABORADO, 1);
		String datos = recibido(upm(0));
		// The four informants of conProductos plus the one of assignment 1 give five inserts into
		// enc_informante.
		assertEquals(5, datos.split("INTO enc_informante").length - 1);
		assertTrue(datos.contains("INTO enc_encuesta"));
		// A successful send records the UPM in cat_upmenviada.
		assertEquals("1", valor("SELECT id_upm FROM cat_upmenviada"));
		assertTrue(mensaje().contains("Se envió el archivo."));
	}

	@Test
	public void copiaInformanteDeLaRondaAnterior() {
		upms("luis", "luis123");
		InformanteActivity inf = upm(1);
		menu(inf, R.id.action_add);
		InformanteAnteriorActivity anterior = siguiente(inf);
		tocar(anterior, 2, false);
		// Tapping the third previous-round informant copies it, with its six answers, into
		// assignment 5.
		assertEquals("Almacén Sol", valor("SELECT descripcion FROM enc_informante WHERE id_asignacion = 5 AND correlativo = 1"));
		assertEquals("6", valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 5 AND correlativo = 1"));
		assertEquals("Almacén Sol", valor("SELECT respuesta FROM enc_encuesta WHERE id_asignacion = 5 AND correlativo = 1 AND id_pregunta = 2"));
		assertEquals(1, lista(siguiente(anterior)));
	}

	// Faults in the rules the screens rest on

	@Test
	public void informanteCopiadoViajaConLaUpm() throws Exception {
		upms("luis", "luis123");
		InformanteActivity inf = upm(1);
		menu(inf, R.id.action_add);
		InformanteAnteriorActivity anterior = siguiente(inf);
		tocar(anterior, 2, false);
		String datos = recibido(siguiente(anterior));
		assertTrue(datos.contains("'Almacén Sol'"));
		// One line per statement: the copied informant and its six answers give seven lines.
		assertEquals(7, datos.split("\n").length);
	}

	@Test
	public void sinPermisoNoAgregaYSoloElDuenoEdita() {
		upms("eva", "eva123");
		informante(2, null, "10101-001", Estado.ELABORADO, 1, 2, 3, 4);
		InformanteActivity inf = upm(0);
		// Builds the options menu on a RoboMenu to check that eva gets no add action.
		Menu opciones = new RoboMenu(inf);
		inf.onCreateOptionsMenu(opciones);
		assertFalse(opciones.findItem(R.id.action_add).isVisible());
		// Only the owner may edit, so eva's long press is refused, while a plain tap still opens
		// the level-2 list under (2, 1).
		tocar(inf, 0, true);
		assertTrue(mensaje().contains("Solo Luis Mamani puede editar."));
		tocar(inf, 0, false);
		InformanteActivity hijos = siguiente(inf);
		assertArrayEquals(new int[] { 2, 1 }, extra(hijos, "IdPadre"));
	}

	@Test
	public void upmEnviadaSoloDejaLasPropias() {
		upms("ana", "ana123");
		informante(1, null, "10101-001", Estado.ELABORADO, 1, 2, 3, 4);
		informante(2, null, "10101-002", Estado.ELABORADO, 1);
		// Marks UPM 1 as sent.
		UpmEnviada enviada = new UpmEnviada();
		enviada.nuevo();
		enviada.set_id_upm(1);
		enviada.guardar();
		InformanteActivity inf = upm(0);
		// luis's boleta is blocked once the UPM was sent, while ana's own boleta still resumes at
		// question 10.
		tocar(inf, 1, false);
		assertTrue(mensaje().contains("La UPM ya fue enviada."));
		tocar(inf, 0, false);
		assertArrayEquals(new int[] { 1, 1, 10, 1 }, extra(siguiente(inf), "IdEncuesta"));
	}

	@Test
	public void nivel2BoletaConcluidaBordesYEnvio() throws Exception {
		upms("luis", "luis123");
		IdInformante boleta = conProductos();
		// A fourth, concluded product, answered up to question 41.
		informante(2, boleta, null, Estado.CONCLUIDO, 5, 6, 7, 40, 41);
		informante(1, null, "10101-002", Estado.ELABORADO, 1);
		// The boleta itself is then concluded, so adding a product under it is refused.
		Informante padre = new Informante();
		padre.abrir(boleta);
		padre.editar();
		padre.set_apiestado(Estado.CONCLUIDO);
		padre.guardar();
		InformanteActivity nivel1 = upm(0);
		tocar(nivel1, 0, false);
		InformanteActivity nivel2 = siguiente(nivel1);
		menu(nivel2, R.id.action_add);
		assertTrue(mensaje().contains("La boleta fue concluída."));
		// A left swipe on row 2 and a right swipe on row 3, which leave the codes in correlative
		// order as 1, 2, 3, 4.
		gesto(nivel2, 2, 250, 20);
		gesto(nivel2, 3, 20, 250);
		assertEquals("1234", valor("SELECT GROUP_CONCAT(codigo, '') FROM (SELECT codigo FROM enc_informante"
				+ " WHERE id_asignacion_padre = 2 ORDER BY correlativo)"));
		// Equal x makes a tap; on the concluded fourth product it opens informant (2, 5).
		gesto(nivel2, 3, 20, 20);
		assertArrayEquals(new int[] { 2, 5 }, extra(siguiente(nivel2), "IdInformante"));
		String datos = recibido(nivel2);
		// Sent from the level-2 list, the data holds the boleta and its four products, five
		// inserts, without the other boleta 10101-002.
		assertEquals(5, datos.split("INTO enc_informante").length - 1);
		assertFalse(datos.contains("10101-002"));
	}
}
