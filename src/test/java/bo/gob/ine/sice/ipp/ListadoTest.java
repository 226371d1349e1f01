/*
 * Drives the dwelling listing of a UPM through Robolectric and checks each step in the shared
 * database. Each test logs in, opens the first form and long-presses a UPM to reach
 * ListadoActivity. It then taps, long-presses, swipes or uses the menu, and checks the
 * enc_informante rows. Dwellings are found by (id_asignacion, correlativo): assignment 6 holds
 * ana's rows and assignment 7 luis's. codigo is the position the listing sorts rows by, so moving
 * a row rewrites the codes of the rows it passes.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/** The dwelling listing of a UPM (UPM 3: ana's 12 dwellings and luis's 6, 16 selected). */
public class ListadoTest extends Base {

	/** The user opens the first form and long-presses a UPM: position 2 is UPM 3, position 3 is UPM 4. */
	private static ListadoActivity listado(String login, int posicion, boolean preguntas) {
		// The password is the login followed by "123".
		BoletasActivity boletas = ingresar(login, login + "123");
		if (preguntas)
			conPreguntas(boletas);
		shadowOf((LocationManager) boletas.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tocar(boletas, 0, false);
		MainActivity main = siguiente(boletas);
		// true makes this a long press, which opens the dwelling listing; a short tap on a UPM
		// opens its informants instead.
		tocar(main, posicion, true);
		return siguiente(main);
	}

	private static View fila(Activity activity, int posicion) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Robolectric's ListView lays out no children by itself; populateItems builds them so
		// getChildAt returns the row at that position.
		shadowOf(list).populateItems();
		return list.getChildAt(posicion);
	}

	private static String texto(Activity activity, int posicion) {
		return ((TextView) fila(activity, posicion).findViewById(R.id.list_description)).getText().toString();
	}

	/** A finger slides along the row from x desde to x hasta; the touch ends in the row's click. */
	private static void deslizar(Activity activity, int posicion, float desde, float hasta) {
		View fila = fila(activity, posicion);
		// Both events share y = 10 and only x differs: desde greater than hasta is a left swipe,
		// the reverse a right swipe, and the up event comes 50 ms after the down.
		fila.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, desde, 10, 0));
		fila.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, hasta, 10, 0));
		idle();
	}

	/** Types into the number dialog and accepts it. */
	private static void numero(String valor) {
		AlertDialog d = dialogo();
		((EditText) shadowOf(d).getView()).setText(valor);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first walk, so fields come back in the order they sit in the view tree, which is the
	 * order the tests index them by.
	 */
	private static void campos(View v, ArrayList<EditText> res) {
		if (v instanceof EditText)
			res.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				campos(((ViewGroup) v).getChildAt(i), res);
	}

	private static ArrayList<EditText> campos(Activity activity) {
		ArrayList<EditText> res = new ArrayList<>();
		campos(activity.findViewById(R.id.layout_encuesta_inicial), res);
		return res;
	}

	private static String codigo(int asignacion, int correlativo) {
		return valor("SELECT codigo FROM enc_informante WHERE id_asignacion = ? AND correlativo = ?",
				String.valueOf(asignacion), String.valueOf(correlativo));
	}

	private static String estado(int asignacion, int correlativo) {
		return valor("SELECT apiestado FROM enc_informante WHERE id_asignacion = ? AND correlativo = ?",
				String.valueOf(asignacion), String.valueOf(correlativo));
	}

	/**
	 * Counts level-1 informants of a UPM: 16 for UPM 3 once boletas are generated, 0 for UPM 4,
	 * which never gets them.
	 */
	private static String boletas(int idUpm) {
		return valor("SELECT COUNT(*) FROM enc_informante WHERE id_nivel = 1 AND id_upm = ?", String.valueOf(idUpm));
	}

	@Test
	public void listarAgregarYAbrirVivienda() {
		ListadoActivity listado = listado("ana", 2, true);
		// 18 rows: ana's 12 dwellings followed by luis's 6, all shown to ana.
		assertEquals(18, lista(listado));
		assertEquals("Calle Los Pinos 101", texto(listado, 0));
		menu(listado, R.id.action_add);
		EncuestaInicialActivity inicial = siguiente(listado);
		ArrayList<EditText> campos = campos(inicial);
		campos.get(0).setText("Calle Nueva 5");
		campos.get(1).setText("2");
		campos.get(2).setText("Zona Norte");
		menu(inicial, R.id.action_next);
		listado = siguiente(inicial);
		assertEquals(19, lista(listado));
		// The new dwelling takes the next correlativo of ana's assignment (13) and code 19, one
		// past the 18 existing rows, so it lands last at row 18.
		assertEquals("19", codigo(6, 13));
		// The row text puts a space after each of the three fields, hence the trailing space.
		assertEquals("Calle Nueva 5 2 Zona Norte ", texto(listado, 18));
		// One enc_encuesta row is saved per field of the initial form.
		assertEquals("3", valor("SELECT COUNT(*) FROM enc_encuesta WHERE id_asignacion = 6 AND correlativo = 13"));
		// A short tap reopens that dwelling's initial form with its stored answers.
		tocar(listado, 18, false);
		inicial = siguiente(listado);
		assertEquals("Calle Nueva 5", campos(inicial).get(0).getText().toString());
	}

	@Test
	public void moverYDeslizar() {
		ListadoActivity listado = listado("ana", 2, false);
		// Row 4 is correlativo 5 with code 5; cancelling the number dialog must leave that code
		// untouched.
		tocar(listado, 4, true);
		((EditText) shadowOf(dialogo()).getView()).setText("2");
		dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("5", codigo(6, 5));
		tocar(listado, 4, true);
		// Moving code 5 to position 2 shifts the rows in between down by one: correlativo 2 goes
		// from 2 to 3 and correlativo 4 from 4 to 5.
		numero("2");
		assertEquals("2", codigo(6, 5));
		assertEquals("3", codigo(6, 2));
		assertEquals("5", codigo(6, 4));
		assertEquals("Calle Los Pinos 105", texto(listado, 1));
		// A left swipe swaps a row with the one above: row 2 (correlativo 2, now code 3) takes
		// code 2 and correlativo 5 drops to 3.
		deslizar(listado, 2, 150, 20);
		assertEquals("2", codigo(6, 2));
		assertEquals("3", codigo(6, 5));
		// A right swipe swaps with the row below: correlativo 1 trades code 1 for code 2 with
		// correlativo 2.
		deslizar(listado, 0, 20, 150);
		assertEquals("1", codigo(6, 2));
		assertEquals("2", codigo(6, 1));
		// The swipes end in a click on the row, yet no form opens.
		assertNull(shadowOf(listado).getNextStartedActivity());
	}

	@Test
	public void moverHaciaAbajoFueraDeRangoYBordes() {
		ListadoActivity listado = listado("ana", 2, false);
		// Moving down works the other way: correlativo 2 takes code 5, correlativos 3 to 5 each
		// move up one, and correlativo 6 keeps 6.
		tocar(listado, 1, true);
		numero("5");
		assertEquals("5", codigo(6, 2));
		assertEquals("2", codigo(6, 3));
		assertEquals("4", codigo(6, 5));
		assertEquals("6", codigo(6, 6));
		tocar(listado, 0, true);
		// 19 is beyond the 18 rows, so the move is refused with a message and code 1 stays.
		numero("19");
		assertEquals("Fuera de rango.", mensaje());
		aceptar();
		assertEquals("1", codigo(6, 1));
		// At the edges nothing moves: a left swipe on the first row, and a right swipe on row 11,
		// ana's last dwelling, whose neighbour below is luis's first (code 13).
		deslizar(listado, 0, 150, 20);
		deslizar(listado, 11, 20, 150);
		assertEquals("1", codigo(6, 1));
		assertEquals("12", codigo(6, 12));
		assertEquals("13", codigo(7, 1));
		// Luis's rows follow ana's: a right swipe on his first swaps it with his second.
		menu(listado, R.id.action_cerrar);
		listado = listado("luis", 2, false);
		deslizar(listado, 12, 20, 150);
		assertEquals("14", codigo(7, 1));
		assertEquals("13", codigo(7, 2));
	}

	@Test
	public void generarUnaVezYReemplazar() {
		ListadoActivity listado = listado("ana", 2, false);
		// Generation creates 16 boletas for UPM 3, numbered from 20201-001, 5 of them owned by
		// user 2.
		menu(listado, R.id.action_generar);
		assertEquals("Las boletas fueron generadas.", mensaje());
		aceptar();
		assertEquals("16", boletas(3));
		assertEquals("20201-001", valor("SELECT MIN(codigo) FROM enc_informante WHERE id_nivel = 1"));
		assertEquals("5", valor("SELECT COUNT(*) FROM enc_informante WHERE id_nivel = 1 AND id_usuario = 2"));
		menu(listado, R.id.action_generar);
		assertEquals("Ya existen boletas.", mensaje());
		aceptar();
		assertEquals("16", boletas(3));
		// In replace mode the first tap marks a selected dwelling to drop and the second picks its
		// substitute: correlativo 1 becomes DESELECCIONADO, and correlativo 6 takes state
		// SELECCIONADO3 and a check mark.
		menu(listado, R.id.action_reemplazar);
		tocar(listado, 0, false);
		tocar(listado, 5, false);
		assertEquals("SELECCIONADO3", estado(6, 6));
		assertEquals("DESELECCIONADO", estado(6, 1));
		assertEquals("\u2713", ((TextView) fila(listado, 5).findViewById(R.id.list_state)).getText().toString());
		assertNull(shadowOf(listado).getNextStartedActivity());
	}

	@Test
	public void reemplazoRechazado() {
		ListadoActivity listado = listado("ana", 2, false);
		menu(listado, R.id.action_generar);
		aceptar();
		// Undo is refused once boletas exist.
		menu(listado, R.id.action_deshacer);
		assertEquals("Ya existen boletas.", mensaje());
		aceptar();
		menu(listado, R.id.action_reemplazar);
		// Starting with a dwelling that is not selected only shows a toast.
		tocar(listado, 5, false);
		assertEquals("No puede desmarcar una vivienda no seleccionada.", ShadowToast.getTextOfLatestToast());
		tocar(listado, 0, false);
		// Row 1 may not replace row 0, so after the dialog both keep their states.
		tocar(listado, 1, false);
		assertEquals("La vivienda seleccionada no es elegible.", mensaje());
		aceptar();
		assertEquals("SELECCIONADO", estado(6, 1));
		assertEquals("ELABORADO", estado(6, 6));
		// After the rejection, a tap on row 5 leaves its state as it was and opens the initial
		// form.
		tocar(listado, 5, false);
		assertEquals("ELABORADO", estado(6, 6));
		assertTrue(siguiente(listado) instanceof EncuestaInicialActivity);
	}

	@Test
	public void sinDieciseisSeRechazaYSeDeshace() {
		// UPM 4 lacks the 16 selected dwellings, so generating is refused.
		ListadoActivity listado = listado("ana", 3, false);
		menu(listado, R.id.action_generar);
		assertEquals("Se deben seleccionar las boletas.", mensaje());
		aceptar();
		menu(listado, R.id.action_reemplazar);
		assertEquals("Aun no gener\u00f3 boletas.", mensaje());
		aceptar();
		assertEquals("0", boletas(4));
		// After undo no row of UPM 4 is selected and its rows show state "E", while UPM 3 keeps
		// its 16.
		menu(listado, R.id.action_deshacer);
		assertEquals("0", valor("SELECT COUNT(*) FROM enc_informante WHERE apiestado LIKE 'SELECCIONADO%' AND id_upm = 4"));
		assertEquals("E", ((TextView) fila(listado, 0).findViewById(R.id.list_state)).getText().toString());
		assertEquals("16", valor("SELECT COUNT(*) FROM enc_informante WHERE apiestado LIKE 'SELECCIONADO%' AND id_upm = 3"));
		menu(listado, R.id.action_deshacer);
		assertEquals("No queda nada por deshacer.", mensaje());
	}

	@Test
	public void ordenarPorUsuarios() {
		ListadoActivity listado = listado("ana", 2, false);
		// The user ordering screen is started for a result; the test opens it by hand with that
		// same intent.
		menu(listado, R.id.action_usuarios);
		Intent pedido = shadowOf(listado).getNextStartedActivityForResult().intent;
		UsuarioActivity usuarios = abrir(UsuarioActivity.class, pedido);
		assertEquals(3, lista(usuarios));
		assertEquals("ana", ((TextView) fila(usuarios, 0).findViewById(R.id.list_value)).getText().toString());
		deslizar(usuarios, 1, 150, 20);
		assertEquals("luis", ((TextView) fila(usuarios, 0).findViewById(R.id.list_value)).getText().toString());
		ListView list = (ListView) usuarios.findViewById(R.id.list_view);
		((ViewGroup) list.getParent()).getChildAt(1).performClick();
		idle();
		assertEquals("Se termin\u00f3 de reordenar 18 viviendas.", mensaje());
		aceptar();
		assertTrue(usuarios.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(usuarios).getResultCode());
		// Renumbering follows the user order: luis's 6 dwellings take codes 1 to 6, so ana's first
		// gets 7.
		assertEquals("1", codigo(7, 1));
		assertEquals("7", codigo(6, 1));
		// The listing reloads only when the result arrives; until then row 0 still shows ana's
		// first dwelling.
		assertEquals("Calle Los Pinos 101", texto(listado, 0));
		shadowOf(listado).receiveResult(pedido, Activity.RESULT_OK, null);
		idle();
		assertEquals("Avenida Illimani 113", texto(listado, 0));
	}

	@Test
	public void enviarListadoPorBluetooth() throws Exception {
		ListadoActivity listado = listado("ana", 2, false);
		// The shadow socket exposes what the app writes as an input stream the test can read.
		final InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getOutputStreamSink();
		final ByteArrayOutputStream recibido = new ByteArrayOutputStream();
		// The partner's side reads while the app writes, so the pipe never fills up.
		Thread companero = new Thread(() -> {
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = sink.read(buf)) != -1)
					recibido.write(buf, 0, len);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread, so a read that never returns cannot keep the JVM alive after the test.
		companero.setDaemon(true);
		companero.start();
		menu(listado, R.id.action_enviar);
		assertEquals("Luis Mamani", shadowOf(dialogo()).getItems()[0].toString());
		shadowOf(dialogo()).clickOnItem(0);
		idle();
		// The reader stops only when the app closes the stream, so a thread still alive after 60 s
		// means the transfer never ended.
		companero.join(60000);
		assertFalse(companero.isAlive());
		assertEquals("Se envi\u00f3 el archivo.", mensaje());
		// One line per dwelling: 18 INSERT OR REPLACE statements, the first for Calle Los Pinos
		// 101.
		String[] lineas = recibido.toString("UTF-8").split("\n");
		assertEquals(18, lineas.length);
		assertTrue(lineas[0].startsWith("INSERT OR REPLACE INTO enc_informante ("));
		assertTrue(lineas[0].contains("'Calle Los Pinos 101'"));
	}
}
