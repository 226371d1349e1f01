/*
 * Runs network transfers as AsyncTasks on an activity that already has the dialog helpers.
 * DownloadFile fetches SQL text and replays it into the local database in one transaction, then
 * invokes the method named in successMethod. DownloadApk saves an installer under the app's
 * external files directory and hands it to the system viewer. Upload posts a file from dirBak and
 * shows the server's reply. Each onPostExecute closes the dialog opened by startProgress;
 * DownloadFile and DownloadApk treat a null result as success, while Upload keeps an exito flag.
 */
package bo.gob.ine.sice.ipp.herramientas;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import bo.gob.ine.sice.ipp.entidades.DataBase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descargas y subidas al servidor.
 */
public class ActionBarActivityDownload extends ActionBarActivityMessage {

	/**
	 * Metodo publico sin argumentos que se invoca tras una descarga de datos exitosa.
	 */
	protected String successMethod;

	/**
	 * Reads the stream fully into memory and closes it, so the whole file or response is held in
	 * one byte array.
	 */
	private static byte[] leer(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		in.close();
		return out.toByteArray();
	}

	/**
	 * Descarga el texto SQL del servidor (una sentencia por linea, terminada en ';') y lo ejecuta
	 * en una sola transaccion. Devuelve null si todo se guardo, o el mensaje de error.
	 */
	public class DownloadFile extends AsyncTask<URL, Void, String> {
		@Override
		protected String doInBackground(URL... urls) {
			try {
				HttpURLConnection con = (HttpURLConnection) urls[0].openConnection();
				con.setRequestMethod("GET");
				// Any status other than 200 returns before the database is opened.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "No se pudo descargar los datos (" + con.getResponseCode() + ").";
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				SQLiteDatabase db = new DataBase(ActionBarActivityDownload.this).getWritableDatabase();
				db.beginTransaction();
				try {
					StringBuilder sentencia = new StringBuilder();
					String linea;
					while ((linea = reader.readLine()) != null) {
						// Blank lines between statements are skipped, but blank lines inside a
						// statement are kept.
						if (sentencia.length() == 0 && linea.trim().isEmpty())
							continue;
						sentencia.append(linea).append('\n');
						// A statement ends at a line whose trimmed text ends in ';'. For example,
						// the lines "INSERT ... VALUES (1," and "2);" run as one execSQL, and
						// trailing text with no final ';' is never executed.
						if (linea.trim().endsWith(";")) {
							db.execSQL(sentencia.toString());
							sentencia.setLength(0);
						}
					}
					// Reached only if every execSQL succeeded; otherwise endTransaction rolls back
					// every statement of the download.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
					reader.close();
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "No se pudo guardar los datos: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			stopProgress();
			if (error == null) {
				// successMethod runs through reflection before the confirmation dialog is shown.
				invocar(successMethod);
				exitoMessage(null, "INE", Html.fromHtml("Los datos se descargaron correctamente."));
			} else
				errorMessage(null, "Error!", Html.fromHtml(error));
		}
	}

	/**
	 * Descarga el instalador en la carpeta externa de la app y pide al sistema abrirlo.
	 */
	public class DownloadApk extends AsyncTask<URL, Void, String> {
		private File apk;

		@Override
		protected String doInBackground(URL... urls) {
			try {
				HttpURLConnection con = (HttpURLConnection) urls[0].openConnection();
				con.setRequestMethod("GET");
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "No se pudo descargar la aplicación (" + con.getResponseCode() + ").";
				// The file is named after the last segment of the URL path; for example, a path
				// ending in /app/ipp.apk gives ipp.apk.
				apk = new File(getExternalFilesDir(null), new File(urls[0].getPath()).getName());
				FileOutputStream fos = new FileOutputStream(apk);
				fos.write(leer(con.getInputStream()));
				fos.close();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "No se pudo descargar la aplicación: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			stopProgress();
			if (error == null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else
				errorMessage(null, "Error!", Html.fromHtml(error));
		}
	}

	/**
	 * execute(archivo, url): envia por POST el archivo dirBak + archivo y muestra la respuesta
	 * del servidor.
	 */
	public class Upload extends AsyncTask<String, Void, String> {
		private boolean exito;

		@Override
		protected String doInBackground(String... params) {
			try {
				File file = new File(dirBak + params[0]);
				HttpURLConnection con = (HttpURLConnection) new URL(params[1]).openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/zip");
				// Fixed-length mode sends the file size up front, and the cast keeps it to an int.
				con.setFixedLengthStreamingMode((int) file.length());
				OutputStream out = con.getOutputStream();
				out.write(leer(new FileInputStream(file)));
				out.close();
				int codigo = con.getResponseCode();
				// exito decides both which stream is read (body or error body) and which dialog
				// onPostExecute uses for the text.
				exito = codigo == HttpURLConnection.HTTP_OK;
				String texto = new String(leer(exito ? con.getInputStream() : con.getErrorStream()), "UTF-8");
				return exito ? texto : "No se pudo subir el archivo (" + codigo + "): " + texto;
			} catch (Exception e) {
				e.printStackTrace();
				return "No se pudo subir el archivo: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String respuesta) {
			stopProgress();
			if (exito)
				exitoMessage(null, "INE", Html.fromHtml(respuesta));
			else
				errorMessage(null, "Error!", Html.fromHtml(respuesta));
		}
	}
}
