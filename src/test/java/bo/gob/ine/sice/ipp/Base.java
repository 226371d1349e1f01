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

import bo.gob.ine.sice.ipp.entidades.DataBase;

/**
 * What every test shares: the server stand-in, the device id, background tasks run in place, and
 * the steps a user takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	static final String SERIE = "358240051111110";

	@BeforeClass
	public static void servidor() {
		stubs.ServidorStub.iniciar();
	}

	@Before
	public void dispositivo() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(SERIE);
	}

	static void idle() {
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
		if (d != null && d.isShowing()) {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	static void tocar(Activity activity, int posicion, boolean largo) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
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
		String res = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return res;
	}
}
