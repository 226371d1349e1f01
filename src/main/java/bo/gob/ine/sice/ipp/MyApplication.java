package bo.gob.ine.sice.ipp;

import android.app.Application;
import android.content.Context;

import bo.gob.ine.sice.ipp.entidades.DataBase;

public class MyApplication extends Application {

	private static Context context;
	// TrackingLog adds its location listeners at each start, so it is started once per process.
	boolean rastreando;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		DataBase.abrir(this);
	}

	public static Context getContext() {
		return context;
	}
}
