package bo.gob.ine.sice.ipp;

import android.app.Application;
import android.content.Context;

import bo.gob.ine.sice.ipp.entidades.DataBase;

public class MyApplication extends Application {

	private static Context context;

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
