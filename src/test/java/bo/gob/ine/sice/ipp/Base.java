/*
 * Gives the Robolectric tests shared setup and helpers: the server starts once per class, and each
 * test gets a device id and background tasks run in place. Static helpers walk the app by opening
 * activities, clicking menus, list rows and dialogs, and reading the database. Almost every helper
 * ends with idle() so posted work has run before the test asserts. siguiente opens whatever
 * activity the previous one started, so screens chain as in ingresar: splash, credentials, forms
 * list.
 */
package bo.gob.ine.sice.ipp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Upm;

/**
 * What every test shares: the server stand-in, the device id, background tasks run in place, and
 * the steps a user takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	/**
	 * Device id set on the TelephonyManager before every test; BoletasTest expects it in the about
	 * dialog.
	 */
	static final String SERIE = "358240051111110";

	@BeforeClass
	public static void servidor() {
		stubs.ServidorStub.iniciar();
	}

	@Before
	public void dispositivo() {
		// AsyncTask background work runs at once on the calling thread; results posted to the main
		// looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(SERIE);
	}

	static void idle() {
		// Runs every task queued on the main looper, so clicks, task results and dialogs have
		// settled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		T activity = Robolectric.buildActivity(clase, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity that the given one started last, opened as the app would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T siguiente(Activity desde) {
		// Takes the intent off the started-activity queue, so a second call yields the next one;
		// with none started the intent is null and getComponent fails.
		Intent intent = shadowOf(desde).getNextStartedActivity();
		try {
			return (T) abrir((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static SplashActivity inicio() {
		return abrir(SplashActivity.class, null);
	}

	static SplashActivity escribir(SplashActivity splash, String login, String password) {
		((EditText) splash.findViewById(R.id.txtLogin)).setText(login);
		((EditText) splash.findViewById(R.id.txtPassword)).setText(password);
		splash.findViewById(R.id.btnIngresar).performClick();
		idle();
		return splash;
	}

	/** Logs in from the start and returns the forms screen. */
	static BoletasActivity ingresar(String login, String password) {
		return siguiente(escribir(inicio(), login, password));
	}

	/** Downloads the questionnaire through the forms screen's menu. */
	static BoletasActivity conPreguntas(BoletasActivity boletas) {
		menu(boletas, R.id.action_preguntas);
		aceptar();
		return boletas;
	}

	static void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String mensaje() {
		return String.valueOf(shadowOf(dialogo()).getMessage());
	}

	static void aceptar() {
		AlertDialog d = dialogo();
		// Does nothing when no dialog was shown or the latest is closed, so tests may call it
		// after any step.
		if (d != null && d.isShowing()) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	static void tocar(Activity activity, int posicion, boolean largo) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Lays out the list's rows so getChildAt has views to return.
		shadowOf(list).populateItems();
		if (largo)
			list.getChildAt(posicion).performLongClick();
		else
			list.getChildAt(posicion).performClick();
		idle();
	}

	static int lista(Activity activity) {
		return ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount();
	}

	static String valor(String sql, String... args) {
		Cursor c = new DataBase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
		// First column of the first row, or null when the query returns no rows.
		String res = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return res;
	}

	/**
	 * Saves through the entities an informant of the assignment (in UPM 1 assignment 1 is ana's, 2
	 * luis's): a boleta when padre is null, else a child of padre; then its answers at fila 1, given
	 * as pairs id_pregunta, value (both codigo_respuesta and respuesta), in the order answered.
	 */
	static IdInformante informante(IdInformante padre, int idAsignacion, Estado estado, int... respuestas) {
		Informante inf = new Informante();
		inf.nuevo();
		inf.set_id_informante(new IdInformante(idAsignacion, 0));
		// Level 1 for a boleta, 2 for a child saved under padre.
		inf.set_id_nivel(padre == null ? 1 : 2);
		inf.set_descripcion(padre == null ? "Tienda" : "Producto");
		inf.set_apiestado(estado);
		IdInformante id;
		if (padre == null) {
			inf.set_id_upm(Asignacion.get_upm(idAsignacion));
			inf.set_codigo(Upm.getCodigo(idAsignacion) + "-001");
			id = (IdInformante) inf.guardar();
		} else
			id = inf.guardar(padre);
		Encuesta encuesta = new Encuesta();
		// Pairs are read two at a time: (5, 2, 8, 3) saves pregunta 5 with "2" and pregunta 8 with
		// "3"; an odd count fails on the last index.
		for (int i = 0; i < respuestas.length; i += 2) {
			// A fresh record on each pass, so each pair is saved separately.
			encuesta.nuevo();
			encuesta.set_id_encuesta(new IdEncuesta(id.id_asignacion, id.correlativo, respuestas[i], 1));
			encuesta.set_codigo_respuesta(String.valueOf(respuestas[i + 1]));
			encuesta.set_respuesta(String.valueOf(respuestas[i + 1]));
			encuesta.set_apiestado(Estado.ELABORADO);
			encuesta.guardar();
		}
		return id;
	}
}
