/*
 * Checks the home-screen widget and position tracking, which both run outside the app's screens.
 * The widget test creates a widget, adds informants in several states and sends the launcher's
 * update broadcast, then reads the widget's labels and taps its image. The tracking test takes the
 * service started by login and runs it, along with any later starts after the app is reopened. It
 * then simulates one GPS location and checks that exactly one row reaches enc_tracking.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.location.TrackingLog;
import bo.gob.ine.sice.ipp.widget.cWidgetProvider;

/** The home-screen widget and position tracking. */
public class FueraTest extends Base {

	/**
	 * The Robolectric application, used for the widget manager, broadcasts, started services and
	 * the location manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static String texto(View widget, int id) {
		// Reads a label's text from the widget's rendered view; the cast assumes the id belongs to
		// a TextView.
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetPideIngresarOCuentaYAbreLaApp() {
		inicio();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Before any login, the middle label asks the user to log in.
		int id = shadowOf(manager).createWidget(cWidgetProvider.class, R.layout.widget_layout);
		assertEquals("Ingrese al Sistema", texto(shadowOf(manager).getViewFor(id), R.id.lblWidgetMedio));

		ingresar("ana", "ana123");
		// Three top-level informants and two under the first; in each group one is ANULADO.
		IdInformante boleta = informante(null, 1, Estado.ELABORADO);
		informante(boleta, 1, Estado.ELABORADO);
		informante(boleta, 1, Estado.ANULADO);
		informante(null, 2, Estado.CONCLUIDO);
		informante(null, 2, Estado.ANULADO);
		// The launcher's periodic update.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, cWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// idle() lets the broadcast reach the provider before the view is read.
		idle();
		View widget = shadowOf(manager).getViewFor(id);
		// The counts leave ANULADO out: of three top-level informants two remain, and of two
		// children one remains.
		assertEquals(" * 2 Boletas", texto(widget, R.id.lblWidgetMedio));
		assertEquals(" * 1 Productos", texto(widget, R.id.lblWidgetInferior));

		// Tapping the image starts SplashActivity.
		widget.findViewById(R.id.imgWidgetImageView).performClick();
		assertEquals(SplashActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cadaPosicionSeGuardaConElLogin() {
		ingresar("luis", "luis123");
		// Login starts TrackingLog; the test builds and runs the service itself, since Robolectric
		// only records the start.
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(TrackingLog.class.getName(), servicio.getComponent().getClassName());
		Robolectric.buildService(TrackingLog.class, servicio).create().startCommand(0, 1);
		// Reopening the app with the session open starts nothing more: one fix stays one row.
		inicio();
		// Any later starts are run the same way, so a second live service would show up as a
		// second row.
		for (Intent otro; (otro = shadowOf(app).getNextStartedService()) != null; )
			Robolectric.buildService(TrackingLog.class, otro).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-16.5);
		fix.setLongitude(-68.15);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// A single simulated location must give a single row holding the user, coordinates and
		// accuracy.
		assertEquals("1", valor("SELECT COUNT(*) FROM enc_tracking"));
		assertEquals("luis -16.5 -68.15 8.0", valor("SELECT usucre || ' ' || latitud || ' ' || longitud || ' ' || exactitud FROM enc_tracking"));
	}
}
