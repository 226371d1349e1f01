/*
 * Drives the forms screen through Base's helpers, one scenario per test: reloading the assignment,
 * the consolidation check before downloads, downloaded rules, installer, backup, upload, about,
 * GPS prompt, back key, UPM list and an unknown device. Tests write preconditions straight into
 * the database with sql() and informante(), then check dialogs, started intents, list sizes and
 * rows read with valor().
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipInputStream;

import bo.gob.ine.sice.ipp.entidades.DataBase;

/** The forms screen's menu, opening a form, leaving, and the form's UPMs. */
public class BoletasTest extends Base {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Opens a writable database per call and binds args to the ? placeholders in order.
	 */
	private static void sql(String sql, Object... args) {
		new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
	}

	/** An informant of assignment 1, as the initial screen stores one. */
	private static void informante(int idUpm, int nivel, String estado) {
		// Correlativo idUpm * 10 + nivel keeps rows distinct: UPM 3 at level 1 gets 31, UPM 2 at
		// level 1 gets 21.
		sql("INSERT INTO enc_informante (id_asignacion, correlativo, id_nivel, id_upm, id_usuario, codigo, apiestado) "
				+ "VALUES (1, ?, ?, ?, 1, 'X', ?)", idUpm * 10 + nivel, nivel, idUpm, estado);
	}

	private static String entradaZip(File zip) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// Only the first entry's name is read; a zip with no entries makes getNextEntry return
			// null and this fail.
			return in.getNextEntry().getName();
		}
	}

	private static String nombreBD() {
		return new File(DataBase.getFileDB()).getName();
	}

	@Test
	public void asignacionGuardaYRecarga() {
		// The splash opens first so the database exists before a boleta row is deleted; login then
		// lists one boleta, and the assignment menu restores the second.
		inicio();
		sql("DELETE FROM enc_boleta WHERE id_boleta = 2");
		BoletasActivity boletas = ingresar("ana", "ana123");
		assertEquals(1, lista(boletas));
		menu(boletas, R.id.action_asignacion);
		assertEquals("2", valor("SELECT COUNT(*) FROM enc_boleta"));
		assertEquals(2, lista(boletas));
	}

	@Test
	public void sinConsolidarNoDescarga() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		// Preconditions: a level 0 informant, an ANULADO one, and one in UPM 3, which is marked as
		// sent.
		informante(1, 0, "ELABORADO");
		informante(2, 1, "ANULADO");
		informante(3, 1, "ELABORADO");
		sql("INSERT INTO cat_upmenviada (id_upm) VALUES (3)");
		// Level 0, ANULADO and a consolidated UPM don't count.
		menu(boletas, R.id.action_preguntas);
		assertEquals("A05 2 =", valor("SELECT rpn FROM enc_flujo WHERE id_flujo = 8"));
		aceptar();
		// An ELABORADO level 1 informant in a UPM not sent now blocks both menu actions; the empty
		// enc_boleta shows the assignment was not reloaded.
		informante(4, 1, "ELABORADO");
		sql("DELETE FROM enc_boleta");
		menu(boletas, R.id.action_asignacion);
		assertEquals("Falta Consolidar!", String.valueOf(shadowOf(dialogo()).getTitle()));
		aceptar();
		menu(boletas, R.id.action_preguntas);
		assertEquals("Falta Consolidar!", String.valueOf(shadowOf(dialogo()).getTitle()));
		assertEquals("0", valor("SELECT COUNT(*) FROM enc_boleta"));
	}

	@Test
	public void preguntasActualizanReglas() {
		conPreguntas(ingresar("ana", "ana123"));
		assertEquals("A05 2 =", valor("SELECT rpn FROM enc_flujo WHERE id_flujo = 8"));
		assertEquals("A06 10 <", valor("SELECT rpn FROM enc_flujo WHERE id_flujo = 10"));
		assertNull(valor("SELECT rpn FROM enc_flujo WHERE id_flujo = 9"));
		assertEquals("A06 8 *", valor("SELECT rpn_formula FROM enc_pregunta WHERE id_pregunta = 30"));
	}

	@Test
	public void nuevaVersionAbreInstalador() throws Exception {
		BoletasActivity boletas = ingresar("ana", "ana123");
		menu(boletas, R.id.action_apk);
		Intent intent = shadowOf(boletas).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The installer opened must hold the same bytes as the apk file in the stubs folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "ine_sice_ipp.apk")),
				Files.readAllBytes(Paths.get(intent.getData().getPath())));
	}

	@Test
	public void copiaDeSeguridad() throws Exception {
		BoletasActivity boletas = ingresar("ana", "ana123");
		menu(boletas, R.id.action_backup);
		assertTrue(mensaje().contains("Se guardó la copia"));
		// Every zip in the backup folder must hold the database file as its first entry.
		File[] zips = new File(Environment.getExternalStorageDirectory(), "IPP/backup").listFiles();
		assertTrue(zips.length > 0);
		for (File zip : zips)
			assertEquals(nombreBD(), entradaZip(zip));
	}

	@Test
	public void subidaLlegaAlServidor() throws Exception {
		File subidas = temp.newFolder();
		// Points the stubs.subidas property at a temporary folder, where the test then expects the
		// uploaded zip; cleared in finally so later tests don't see it.
		System.setProperty("stubs.subidas", subidas.getAbsolutePath());
		try {
			BoletasActivity boletas = ingresar("ana", "ana123");
			menu(boletas, R.id.action_upload);
			assertEquals("OK", mensaje());
		} finally {
			System.clearProperty("stubs.subidas");
		}
		File[] llegados = subidas.listFiles();
		assertEquals(1, llegados.length);
		assertEquals(nombreBD(), entradaZip(llegados[0]));
	}

	@Test
	public void acercaDe() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		menu(boletas, R.id.action_about);
		String texto = mensaje();
		// Each part must appear in the about text; a failure message shows the part and the whole
		// text.
		for (String parte : new String[] { "IPP", "1.2.1", "2024.1", "Ana", SERIE })
			assertTrue(parte + " en " + texto, texto.contains(parte));
	}

	@Test
	public void abrirBoletaSinGpsAbreAjustes() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, tapping row 0 starts location settings instead of the form; once it is
		// back on, row 1 opens MainActivity for boleta 2.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tocar(boletas, 0, false);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(boletas).getNextStartedActivity().getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tocar(boletas, 1, false);
		MainActivity main = siguiente(boletas);
		assertEquals(2, main.getIntent().getIntExtra("IdBoleta", 0));
		assertEquals(1, lista(main));
	}

	@Test
	public void salirConDosToques() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		boletas.onBackPressed();
		// The first back press only shows a toast; the second finishes the activity.
		assertFalse(boletas.isFinishing());
		assertEquals("Presione de nuevo para salir!", ShadowToast.getTextOfLatestToast());
		boletas.onBackPressed();
		assertTrue(boletas.isFinishing());
	}

	@Test
	public void upmsDelFormulario() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		tocar(boletas, 0, false);
		MainActivity main = siguiente(boletas);
		assertEquals(4, lista(main));
		// A short tap on row 2 opens the informants of UPM 3 at level 1; a long tap opens its
		// listing.
		tocar(main, 2, false);
		InformanteActivity informantes = siguiente(main);
		assertEquals(1, informantes.getIntent().getIntExtra("IdNivel", 0));
		assertEquals(3, informantes.getIntent().getIntExtra("IdUpm", 0));
		tocar(main, 2, true);
		ListadoActivity listado = siguiente(main);
		assertEquals(3, listado.getIntent().getIntExtra("IdUpm", 0));
		assertTrue(lista(listado) > 1);
	}

	@Test
	public void serieDesconocidaMuestraError() {
		Context context = RuntimeEnvironment.getApplication();
		// An unknown device id makes the splash show an error containing 404 and store no users.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("111111111111111");
		inicio();
		assertTrue(mensaje().contains("404"));
		assertEquals("0", valor("SELECT COUNT(*) FROM seg_usuario"));
	}
}
