/*
 * Sends survey data to a colleague's tablet. The menu action offers the other users of the
 * session's project, and selectionMessage stores the chosen id_usuario in id before the method
 * named "enviar" is invoked by reflection. backup() dumps the chosen enc_informante rows and their
 * enc_encuesta answers into a timestamped .sql file under dirBak. BluetoothClient then streams a
 * file to the Bluetooth address stored for that user. backup() and the client each open and close
 * their own database handle.
 */
package bo.gob.ine.sice.ipp.herramientas;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Html;
import android.view.MenuItem;

import bo.gob.ine.sice.ipp.R;
import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Usuario;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Envio de los datos de una UPM o de una boleta a la tableta de un companero por Bluetooth.
 */
public class ActionBarActivityBluetooth extends ActionBarActivityNavigator {

	/**
	 * The standard Serial Port Profile UUID for RFCOMM; the receiving device must listen on the
	 * same UUID for connect() to succeed.
	 */
	private static final UUID SERVICIO = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected int idUpm;

	/**
	 * action_enviar pide el companero; al elegirlo, id es su id_usuario y se invoca enviar().
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_enviar) {
			// partners(0) returns every other user of the session's project, keyed by id_usuario,
			// so the chosen key lands in id.
			selectionMessage("enviar", Html.fromHtml("Enviar a"), Usuario.partners(0), null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Escribe en dirBak las filas como texto SQL (una sentencia INSERT OR REPLACE por linea) y
	 * devuelve el nombre del archivo, o null si no se pudo escribir. Con boleta (0,0): tipo 0 las
	 * viviendas del listado (nivel 0) de idUpm, otro tipo todos los informantes de idUpm y sus
	 * hijos; si no, la boleta y sus hijos. En ambos casos van tambien sus respuestas.
	 */
	protected String backup(IdInformante boleta, int tipo) {
		String nombre, sql;
		String[] args;
		// A boleta whose id_asignacion and correlativo are both 0 selects the whole UPM rather
		// than one form.
		if (boleta.id_asignacion == 0 && boleta.correlativo == 0) {
			nombre = "upm" + idUpm;
			args = new String[] { String.valueOf(idUpm) };
			if (tipo == 0) {
				nombre += "_listado";
				sql = "SELECT * FROM enc_informante WHERE id_nivel = 0 AND id_upm = ?";
			} else {
				// The LEFT JOIN brings each row's parent. A row matches when its own id_upm, or
				// failing that its assignment's id_upm, equals idUpm, or when its parent's id_upm
				// does; ?1 is reused, and the CAST makes the text argument compare as an integer.
				sql = "SELECT i.* FROM enc_informante i LEFT JOIN enc_informante p"
						+ " ON p.id_asignacion = i.id_asignacion_padre AND p.correlativo = i.correlativo_padre"
						+ " WHERE IFNULL(i.id_upm, (SELECT a.id_upm FROM ope_asignacion a WHERE a.id_asignacion = i.id_asignacion))"
						+ " = CAST(?1 AS Int) OR p.id_upm = ?1";
			}
		} else {
			nombre = "boleta" + boleta.id_asignacion + "_" + boleta.correlativo;
			args = new String[] { String.valueOf(boleta.id_asignacion), String.valueOf(boleta.correlativo) };
			// ?1 and ?2 appear twice, so both the form itself and its direct children match.
			sql = "SELECT * FROM enc_informante WHERE (id_asignacion = ?1 AND correlativo = ?2)"
					+ " OR (id_asignacion_padre = ?1 AND correlativo_padre = ?2)";
		}
		// An English locale keeps the timestamp digits ASCII whatever the device language.
		nombre += "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".sql";

		SQLiteDatabase db = new DataBase(this).getReadableDatabase();
		try {
			new File(dirBak).mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(dirBak + nombre), "UTF-8");
			// Ids are gathered first and the answers are queried after that cursor closes, so
			// every enc_informante line comes before the enc_encuesta lines.
			ArrayList<String[]> ids = new ArrayList<>();
			Cursor c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				escribir(w, "enc_informante", c);
				ids.add(new String[] {
						c.getString(c.getColumnIndex("id_asignacion")),
						c.getString(c.getColumnIndex("correlativo")) });
			}
			c.close();
			for (String[] id : ids) {
				c = db.rawQuery("SELECT * FROM enc_encuesta WHERE id_asignacion = ? AND correlativo = ?", id);
				while (c.moveToNext())
					escribir(w, "enc_encuesta", c);
				c.close();
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any write failure makes the method return null instead of a file name.
			nombre = null;
		} finally {
			db.close();
		}
		return nombre;
	}

	/**
	 * Builds one INSERT OR REPLACE line from the cursor's current row, keeping each column's
	 * SQLite type: NULL as a literal, integers through getLong, reals through getDouble, and
	 * everything else quoted as text.
	 */
	private static void escribir(Writer w, String tabla, Cursor c) throws IOException {
		StringBuilder columnas = new StringBuilder(), valores = new StringBuilder();
		for (int i = 0; i < c.getColumnCount(); i++) {
			if (i > 0) {
				columnas.append(", ");
				valores.append(", ");
			}
			columnas.append(c.getColumnName(i));
			switch (c.getType(i)) {
				case Cursor.FIELD_TYPE_NULL:
					valores.append("NULL");
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					valores.append(c.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					valores.append(c.getDouble(i));
					break;
				default:
					// Single quotes are doubled to escape them; for example, it's becomes 'it''s'.
					valores.append("'").append(c.getString(i).replace("'", "''")).append("'");
					break;
			}
		}
		w.write("INSERT OR REPLACE INTO " + tabla + " (" + columnas + ") VALUES (" + valores + ");\n");
	}

	/**
	 * execute(idUsuario, archivo[, ids]): envia el archivo al dispositivo Bluetooth registrado
	 * para ese usuario (seg_usuario.bluetooth).
	 */
	public class BluetoothClient extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				SQLiteDatabase db = new DataBase(ActionBarActivityBluetooth.this).getReadableDatabase();
				// params[0] is the id_usuario as text and params[1] the full file path. Both a
				// missing user and a NULL bluetooth column leave direccion null.
				Cursor c = db.rawQuery("SELECT bluetooth FROM seg_usuario WHERE id_usuario = ?", new String[] { params[0] });
				String direccion = c.moveToFirst() ? c.getString(0) : null;
				c.close();
				db.close();
				if (direccion == null)
					return "El usuario no tiene un dispositivo Bluetooth registrado.";
				BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(direccion)
						.createRfcommSocketToServiceRecord(SERVICIO);
				// connect() blocks until the remote device accepts, which is why the transfer runs
				// in doInBackground.
				socket.connect();
				OutputStream out = socket.getOutputStream();
				FileInputStream in = new FileInputStream(params[1]);
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks. Any exception on the way becomes the error text that
				// onPostExecute shows.
				while ((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
				in.close();
				out.flush();
				out.close();
				socket.close();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "No se pudo enviar el archivo: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			stopProgress();
			// A null result means the whole file was written to the socket.
			if (error == null)
				exitoMessage(null, "INE", Html.fromHtml("Se envió el archivo."));
			else
				errorMessage(null, "Error!", Html.fromHtml(error));
		}
	}
}
