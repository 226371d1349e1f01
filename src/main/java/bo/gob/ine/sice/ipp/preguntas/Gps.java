package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * Takes the position from the GPS provider, like Precio. The answer is "latitud,longitud"; the
 * code is -3 until there is a position and 1 after.
 */
public class Gps extends PreguntaView implements LocationListener {

	protected LocationManager locationManager;
	protected TextView texto;
	protected boolean posicion;

	public Gps(Context context, int id, int idSeccion, String cod, String preg) {
		super(context, id, idSeccion, cod, preg);
		texto = new TextView(context);
		texto.setTextSize(Parametros.fontResp);
		texto.setText("Esperando la se\u00f1al del GPS...");
		addView(texto);

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	@Override
	public String getResp() {
		return posicion ? latitud + "," + longitud : "";
	}

	/**
	 * A stored "latitud,longitud" counts as a position until a new fix replaces it.
	 */
	@Override
	public void setResp(String resp) {
		if (resp != null && resp.contains(",")) {
			setLatitud(Double.parseDouble(resp.split(",")[0]));
			setLongitud(Double.parseDouble(resp.split(",")[1]));
			posicion = true;
			texto.setText(Html.fromHtml("<b>Latitud:</b> " + latitud + "<br><b>Longitud:</b> " + longitud));
		}
	}

	@Override
	public String getCodResp() {
		return posicion ? "1" : "-3";
	}

	@Override
	public void setFocus() {
		texto.requestFocus();
	}

	@Override
	public void onLocationChanged(Location location) {
		// As in Precio, a fix at exactly 0 is ignored, and updates stop once accuracy is 15 m or better
		if (location.getLatitude() != 0 && location.getLongitude() != 0) {
			setResp(location.getLatitude() + "," + location.getLongitude());
			texto.append(Html.fromHtml("<br><b>Exactitud GPS:</b> " + location.getAccuracy()));
			if (location.getAccuracy() <= 15)
				locationManager.removeUpdates(this);
		}
	}

	// As in Precio, leaving the screen stops the updates.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		locationManager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
