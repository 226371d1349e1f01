/*
 * Shows the login screen unless a session is already open, in which case it goes straight on to
 * the boletas. On a first run with no users stored, it also starts downloading the device's
 * assignment. The download URL is built from Parametros.urlAsig, the device serial and "&version="
 * plus the app version. A successful login takes the same path as an open session: entrar starts
 * the tracking service, guarded by the application's rastreando flag, then opens BoletasActivity
 * and finishes this activity.
 */
package bo.gob.ine.sice.ipp;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ipp.herramientas.Movil;
import bo.gob.ine.sice.ipp.herramientas.Parametros;
import bo.gob.ine.sice.ipp.location.TrackingLog;

import java.net.URL;

/**
 * Inicio de la app y de la sesion. Si aun no hay usuarios, primero descarga la asignacion del
 * dispositivo; con una sesion abierta pasa directo a las boletas.
 */
public class SplashActivity extends ActionBarActivityDownload {

	private EditText txtLogin, txtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning before setContentView means no layout, listeners or user count are set up when
		// a session exists. entrar already finishes the activity in that case.
		if (Usuario.getLogin() != null) {
			entrar();
			return;
		}

		setContentView(R.layout.activity_splash);
		getSupportActionBar().setTitle(" INE - SICE");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		txtLogin = (EditText) findViewById(R.id.txtLogin);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		findViewById(R.id.btnIngresar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ingresar();
			}
		});

		// This helper opens its own connection, so closing it below leaves the shared Entidad
		// connection open.
		SQLiteDatabase db = new DataBase(this).getReadableDatabase();
		long usuarios = DatabaseUtils.queryNumEntries(db, "seg_usuario");
		db.close();
		// Zero rows in seg_usuario means nothing has been assigned to this device yet, so the user
		// list has to be downloaded before anyone can log in.
		if (usuarios == 0) {
			try {
				startProgress();
				new DownloadFile().execute(new URL(Parametros.urlAsig + Movil.getSerie() + "&version=" + Parametros.version));
			} catch (Exception e) {
				// Any failure, including a malformed URL, is shown in a dialog. String.valueOf
				// turns a null message into "null" instead of failing.
				errorMessage(null, "Error!", Html.fromHtml(String.valueOf(e.getMessage())));
			}
		}
	}

	private void ingresar() {
		String login = txtLogin.getText().toString();
		String password = txtPassword.getText().toString();
		// Empty fields are rejected before Usuario.login is consulted, so it only ever sees two
		// non-empty strings.
		if (login.isEmpty() || password.isEmpty())
			errorMessage(null, "Error!", Html.fromHtml("Debe introducir usuario y contraseña."));
		else if (Usuario.login(login, password))
			entrar();
		else
			errorMessage(null, "Error!", Html.fromHtml("Usuario o contraseña incorrectos."));
	}

	private void entrar() {
		MyApplication app = (MyApplication) getApplication();
		// The flag is set before startService, so a second login in the same process skips the
		// service.
		if (!app.rastreando) {
			app.rastreando = true;
			startService(new Intent(this, TrackingLog.class));
		}
		startActivity(new Intent(this, BoletasActivity.class));
		// Finishing removes the splash from the back stack, so Back from the boletas does not
		// return to the login.
		finish();
	}
}
