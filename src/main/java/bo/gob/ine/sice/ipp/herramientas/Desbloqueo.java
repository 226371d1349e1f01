/*
 * Builds a four-character code from the device serie, the current date and hour, and three caller
 * integers; randomNumber can supply the random part.
 */
package bo.gob.ine.sice.ipp.herramientas;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Desbloqueo {

	public static int randomNumber(int inicio, int fin) {
		Random r = new Random();
		// Result lies from inicio to fin minus one; fin must exceed inicio or Random.nextInt
		// throws IllegalArgumentException.
		int i1 = r.nextInt(fin - inicio) + inicio;
		return i1;
	}

	public static String obtenerCodigo(int iAsignacion, int iCorrelativo, int iRandom) {
		Long miImei = new Long(Movil.getSerie());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhh");
		String date = dateFormat.format(new Date());
		Long miFecha = new Long(date);

		Log.v("ReAlAlo", "IMEI: " + miImei);
		Log.v("ReAlAlo", "Fecha: " + miFecha);
		Log.v("ReAlAlo", "IdAsignacion: " + iAsignacion);
		Log.v("ReAlAlo", "IdCorrelativo: " + iCorrelativo);
		Log.v("ReAlAlo", "Random: " + iRandom);

		// The sum is printed in base 36 (0-9, A-Z) and only its last four characters are kept;
		// e.g. 1679616, which is 36^4, prints as 10000 and gives 0000.
		String strCodigo = Long.toString((miImei + miFecha + iAsignacion + iCorrelativo + iRandom), 36).toUpperCase();

		strCodigo = strCodigo.substring(strCodigo.length() - 4);
		return strCodigo;
	}

}
