/*
 * Listens for GPS and network location fixes, keeps the latest one in static fields other code can
 * read, and saves each fix as a Tracking record tied to the logged-in user. Registration happens
 * in onStartCommand, which also sets context. activate therefore needs the service to have been
 * started first, and isActive returns false until then.
 */
package bo.gob.ine.sice.ipp.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import bo.gob.ine.sice.ipp.entidades.Tracking;
import bo.gob.ine.sice.ipp.entidades.Usuario;

public class TrackingLog extends IntentService implements LocationListener{

	protected LocationManager locationManager;
	private Context context;

	/**
	 * Last known fix, shared statically; all four stay 0 until the first onLocationChanged.
	 */
	public static double dGlobalLat = 0;
	public static double dGlobalLon = 0;
	public static double dGlobalAlt = 0;
	public static double dGlobalAcc = 0;

	public TrackingLog(){
		super(TrackingLog.class.getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		super.onStartCommand(intent, flags, startID);
		context = this;

		// Each provider is throttled separately: an update comes at most every 15 minutes (900000
		// ms) and only after a move of at least 10 metres.
		long trackMinTime = 1000 * 60 *15;
		long trackMinDist = 10;

		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, trackMinTime, trackMinDist, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, trackMinTime, trackMinDist, this);
		return START_REDELIVER_INTENT;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("LocationUpdateService", "Intent received");
	}

	@Override
	public void onLocationChanged(Location location) {
		dGlobalLat = location.getLatitude();
		dGlobalLon = location.getLongitude();
		dGlobalAcc = location.getAccuracy();
		dGlobalAlt = location.getAltitude();
		try{
			Tracking recorrido = new Tracking();
			recorrido.nuevo();
			recorrido.setlatitud(dGlobalLat);
			recorrido.setlongitud(dGlobalLon);
			recorrido.setexactitud(dGlobalAcc);
            // Stored as Unix seconds. Altitude is kept only in dGlobalAlt and is not saved. Any
            // failure while saving is printed and dropped, and the static fields still hold the
            // new fix.
            recorrido.sethora_control(System.currentTimeMillis() / 1000);
			recorrido.set_usucre(Usuario.getLogin());
			recorrido.guardar();
		}catch(Exception exp){
			exp.printStackTrace();
		}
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

	public boolean isActive(){
		return (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	public void activate(){
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);

	}
}
