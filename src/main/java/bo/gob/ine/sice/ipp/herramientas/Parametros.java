/*
 * Holds fixed service addresses plus the display density and font sizes, which the static block
 * computes once, the first time the class is touched. That block calls MyApplication.getContext(),
 * so the application context must already exist when any field here is first read. The float
 * fields start at the defaults shown and are then overwritten by the block.
 */
package bo.gob.ine.sice.ipp.herramientas;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import bo.gob.ine.sice.ipp.MyApplication;

public class Parametros {

	public final static String urlApk = "http://archivos.example/ipp_consolida/apk/ine_sice_ipp.apk";
	public final static String url = "http://servicio.example/ipp/siceDatosTablet.aspx?serie=";
	public final static String urlAsig = "http://servicio.example/ipp/siceAsignacion.aspx?serie=";
    public static final String urlBoletas = "http://servicio.example/ipp/siceAsignacion.aspx?serie=";
    public static final String urlSice = "http://servicio.example/ipp/sice.aspx";
    public final static String urlUpload = "http://archivos.example/ipp_consolida/index.php/c_sqlite/zip";
    public final static String host = "servicio.example";
    public final static String hostLinux = "archivos.example";
    public static String version = "1.2.1";
    public static float den = 1f;
	
	public static float fontList = 18;
	public static float fontPreg = 18;
	public static float fontResp = 16;
	public static float fontObsv = 14;
	public static float fontAyud = 14;
	
	static {
		
		Context context = MyApplication.getContext();
		den = context.getResources().getDisplayMetrics().density;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		// Las fuentes se escalan según la dimensión menor de la pantalla
		int iMinDpi;

		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Taking the smaller pixel side makes the sizes independent of the orientation the device
		// has when the class loads.
		if(size.x>size.y)
			iMinDpi = size.y;
		else
			iMinDpi = size.x;
		
		// Dividing pixels by den gives dp, so each size is its base times the square root of the
		// short side in dp over 300; e.g. 1200 px at density 2 is 600 dp, ratio 2, factor about
		// 1.41, so fontPreg is about 25.5 and fontResp about 22.6.
		fontList = (float) (18 * Math.pow(iMinDpi/300f/den, 1f/2f));
		fontPreg = (float) (18 * Math.pow(iMinDpi/300f/den, 1f/2f));
		fontResp = (float) (16 * Math.pow(iMinDpi/300f/den, 1f/2f));
		fontObsv = (float) (14 * Math.pow(iMinDpi/300f/den, 1f/2f));
		fontAyud = (float) (14 * Math.pow(iMinDpi/300f/den, 1f/2f));
		
	}

}
