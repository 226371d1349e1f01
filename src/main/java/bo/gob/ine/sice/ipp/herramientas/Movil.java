/*
 * Reads the device identifier from the TelephonyManager of the application context, asking the
 * system service again on every call.
 */
package bo.gob.ine.sice.ipp.herramientas;

import android.content.Context;
import android.telephony.TelephonyManager;

import bo.gob.ine.sice.ipp.MyApplication;

public class Movil {

	/**
	 * Identificador del dispositivo (IMEI), numerico.
	 */
	public static String getSerie() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

}
