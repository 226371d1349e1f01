package bo.gob.ine.sice.ipp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, as a user sees it: the app launched from SplashActivity on this device, against the
 * server stand-in. Prints the texts on screen and writes target/inicio.png.
 * Run: mvn -B test -Dtest=Inicio -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio extends Base {

	@Test
	public void iniciar() throws Exception {
		SplashActivity splash = inicio();
		if (dialogo() != null && dialogo().isShowing())
			System.out.println("[dialogo] " + shadowOf(dialogo()).getTitle() + ": " + mensaje());
		View raiz = splash.getWindow().getDecorView();
		imprimir(raiz);
		Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Pantalla: target/inicio.png");
	}

	private static void imprimir(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("[" + view.getClass().getSimpleName() + "] "
					+ (text.getText().length() > 0 ? text.getText() : text.getHint()));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				imprimir(((ViewGroup) view).getChildAt(i));
	}
}
