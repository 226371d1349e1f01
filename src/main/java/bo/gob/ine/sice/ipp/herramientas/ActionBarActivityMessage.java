package bo.gob.ine.sice.ipp.herramientas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Dialogos de la app. El primer argumento de cada dialogo es el nombre de un metodo publico sin
 * argumentos de la actividad, que se invoca despues de la respuesta (null = ninguno).
 */
public class ActionBarActivityMessage extends ActionBarActivity {

	protected String buttonPressed;
	protected String observation;
	protected int id;
	protected String dirBak = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "IPP" + File.separator + "backup" + File.separator;

	private ProgressDialog progress;

	protected void invocar(String method) {
		if (method == null)
			return;
		try {
			getClass().getMethod(method).invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Guarda el boton pulsado y el texto escrito, luego invoca el metodo.
	private DialogInterface.OnClickListener respuesta(final String method, final String boton, final EditText texto) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buttonPressed = boton;
				if (texto != null)
					observation = texto.getText().toString();
				invocar(method);
			}
		};
	}

	private void mensaje(String method, String title, Spanned msg, int icono) {
		new AlertDialog.Builder(this)
				.setIcon(icono)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Aceptar", respuesta(method, "Aceptar", null))
				.show();
	}

	public void errorMessage(String method, String title, Spanned msg) {
		mensaje(method, title, msg, android.R.drawable.ic_dialog_alert);
	}

	public void informationMessage(String method, String title, Spanned msg) {
		mensaje(method, title, msg, android.R.drawable.ic_dialog_info);
	}

	public void exitoMessage(String method, String title, Spanned msg) {
		mensaje(method, title, msg, android.R.drawable.ic_dialog_info);
	}

	public void decisionMessage(String yesMethod, String noMethod, String title, Spanned msg) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Sí", respuesta(yesMethod, "Sí", null))
				.setNegativeButton("No", respuesta(noMethod, "No", null))
				.show();
	}

	// The observation dialog calls its method for both buttons; the number dialog only for Aceptar.
	private void entrada(String method, String cancelMethod, Spanned title, EditText texto) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(texto)
				.setCancelable(false)
				.setPositiveButton("Aceptar", respuesta(method, "Aceptar", texto))
				.setNegativeButton("Cancelar", respuesta(cancelMethod, "Cancelar", texto))
				.show();
	}

	public void observationMessage(String method, Spanned title, String initialText) {
		EditText texto = new EditText(this);
		texto.setText(initialText);
		entrada(method, method, title, texto);
	}

	public void numeroMessage(String method, Spanned title, int initial) {
		EditText texto = new EditText(this);
		texto.setInputType(InputType.TYPE_CLASS_NUMBER);
		texto.setText(String.valueOf(initial));
		entrada(method, null, title, texto);
	}

	/**
	 * Lista de opciones; al elegir una, su clave queda en id y se invoca el metodo.
	 */
	public void selectionMessage(final String method, Spanned title, Map<Integer, String> options, Integer selected) {
		final ArrayList<Integer> claves = new ArrayList<>(options.keySet());
		String[] textos = new String[claves.size()];
		for (int i = 0; i < textos.length; i++)
			textos[i] = options.get(claves.get(i));
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setSingleChoiceItems(textos, selected == null ? -1 : claves.indexOf(selected), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						id = claves.get(which);
						invocar(method);
					}
				})
				.setNegativeButton("Cancelar", null)
				.show();
	}

	public void toastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Muestra el progreso de una tarea en segundo plano; la tarea lo cierra con stopProgress.
	 */
	protected void startProgress() {
		progress = new ProgressDialog(this);
		progress.setMessage("Procesando...");
		progress.setCancelable(false);
		progress.show();
	}

	protected void stopProgress() {
		if (progress != null)
			progress.dismiss();
		progress = null;
	}
}
