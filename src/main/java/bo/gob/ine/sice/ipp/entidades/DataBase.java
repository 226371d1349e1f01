/*
 * Opens the app's single SQLite file, ipp.db, at schema version 1. The first time a connection is
 * opened on a device without the file, onCreate runs each CREATE statement of ESQUEMA. abrir opens
 * the one writable connection that every Entidad shares; MyApplication.onCreate calls it at
 * process start. getFileDB returns the file's absolute path through the application context.
 */
package bo.gob.ine.sice.ipp.entidades;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bo.gob.ine.sice.ipp.MyApplication;

/**
 * The app's SQLite database. Its tables are created when it is first opened; the server's data
 * fills them.
 */
public class DataBase extends SQLiteOpenHelper {

	/**
	 * The file name, used both when opening the database and in getFileDB.
	 */
	private static final String NOMBRE = "ipp.db";

	/**
	 * Tables are grouped by prefix: seg_ holds projects, users and role permissions, ope_ holds
	 * assignments, and enc_ holds the questionnaire, answers and tracking. cat_ holds the UPMs,
	 * and ant_ holds the previous round. enc_informante and ant_informante are keyed by
	 * (id_asignacion, correlativo). enc_encuesta adds id_pregunta and fila to that key, so each
	 * question row has one stored answer. enc_tracking alone uses AUTOINCREMENT. No table is
	 * declared WITHOUT ROWID, which matters because Entidad selects and updates rows by rowid.
	 */
	private static final String[] ESQUEMA = {
		"CREATE TABLE seg_proyecto (id_proyecto INTEGER PRIMARY KEY, codigo TEXT, nombre TEXT, version TEXT)",
		"CREATE TABLE seg_usuario (id_usuario INTEGER PRIMARY KEY, id_proyecto INTEGER, id_rol INTEGER, login TEXT, " +
				"password TEXT, nombre TEXT, paterno TEXT, bluetooth TEXT, apiestado TEXT)",
		"CREATE TABLE seg_rolpermiso (id_rol INTEGER, permiso TEXT)",
		"CREATE TABLE ope_asignacion (id_asignacion INTEGER PRIMARY KEY, id_usuario INTEGER, id_upm INTEGER, gestion INTEGER, " +
				"mes INTEGER, apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER, revisita INTEGER)",
		"CREATE TABLE enc_boleta (id_boleta INTEGER PRIMARY KEY, id_proyecto INTEGER, descripcion TEXT, id_pregunta INTEGER, " +
				"apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER)",
		"CREATE TABLE enc_regla (id_regla INTEGER PRIMARY KEY, id_proyecto INTEGER, regla TEXT)",
		"CREATE TABLE enc_respuesta (id_respuesta INTEGER PRIMARY KEY, id_pregunta INTEGER, codigo TEXT, respuesta TEXT, " +
				"factor REAL, apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER)",
		"CREATE TABLE enc_tracking (id_tracking INTEGER PRIMARY KEY AUTOINCREMENT, latitud REAL, longitud REAL, exactitud REAL, " +
				"hora_control INTEGER, apiestado TEXT, usucre TEXT, feccre INTEGER, usumod TEXT, fecmod INTEGER)",
		"CREATE TABLE cat_upm (id_upm INTEGER PRIMARY KEY, id_proyecto INTEGER, id_boleta INTEGER, id_departamento INTEGER, " +
				"codigo TEXT, nombre TEXT, fecinicio INTEGER, latitud REAL, longitud REAL, apiestado TEXT, usucre TEXT, " +
				"feccre INTEGER, usumod TEXT, fecmod INTEGER)",
		"CREATE TABLE cat_upmenviada (id_upm INTEGER PRIMARY KEY)",
		"CREATE TABLE enc_seccion (id_seccion INTEGER PRIMARY KEY, id_proyecto INTEGER, id_nivel INTEGER, seccion TEXT, abierta INTEGER)",
		"CREATE TABLE enc_pregunta (id_pregunta INTEGER PRIMARY KEY, id_proyecto INTEGER, id_boleta INTEGER, id_nivel INTEGER, " +
				"id_seccion INTEGER, codigo_pregunta TEXT, pregunta TEXT, instruccion TEXT, variable TEXT, variable_bucle TEXT, " +
				"id_tipo_pregunta TEXT, mostrar_ventana INTEGER, longitud INTEGER, codigo_especial INTEGER, " +
				"codigo_especifique INTEGER, catalogo TEXT, formula TEXT, rpn_formula TEXT, minimo INTEGER, maximo INTEGER)",
		"CREATE TABLE enc_flujo (id_flujo INTEGER PRIMARY KEY, id_pregunta INTEGER, id_destino INTEGER, orden INTEGER, " +
				"regla TEXT, rpn TEXT)",
		"CREATE TABLE enc_informante (id_asignacion INTEGER, correlativo INTEGER, id_asignacion_padre INTEGER, " +
				"correlativo_padre INTEGER, id_nivel INTEGER, id_upm INTEGER, id_usuario INTEGER, codigo TEXT, descripcion TEXT, " +
				"codigo_anterior TEXT, id_asignacion_anterior INTEGER, correlativo_anterior INTEGER, apiestado TEXT, " +
				"usucre TEXT, usumod TEXT, PRIMARY KEY (id_asignacion, correlativo))",
		"CREATE TABLE enc_encuesta (id_asignacion INTEGER, correlativo INTEGER, id_pregunta INTEGER, fila INTEGER, " +
				"id_respuesta INTEGER, codigo_respuesta TEXT, respuesta TEXT, observacion TEXT, latitud REAL, longitud REAL, " +
				"id_last INTEGER, apiestado TEXT, usucre TEXT, usumod TEXT, PRIMARY KEY (id_asignacion, correlativo, id_pregunta, fila))",
		"CREATE TABLE ant_informante (id_asignacion INTEGER, correlativo INTEGER, id_asignacion_padre INTEGER, " +
				"correlativo_padre INTEGER, id_nivel INTEGER, id_upm INTEGER, codigo TEXT, descripcion TEXT, apiestado TEXT, " +
				"PRIMARY KEY (id_asignacion, correlativo))",
		"CREATE TABLE ant_encuesta (id_informante TEXT, id_pregunta INTEGER, fila INTEGER, id_last INTEGER, id_respuesta INTEGER, " +
				"codigo_respuesta TEXT, respuesta TEXT, observacion TEXT)"
	};

	/**
	 * The version passed here is compared with the one stored in the file. A file at version 0
	 * triggers onCreate.
	 */
	public DataBase(Context context) {
		super(context, NOMBRE, null, 1);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so a failing statement leaves no partial
	 * schema and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : ESQUEMA)
			db.execSQL(sql);
	}

	/**
	 * This runs only when the version passed to the constructor is above the stored one. With the
	 * version fixed at 1, it is never called.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opens the connection that every entity uses.
	 */
	public static void abrir(Context context) {
		// The connection is writable, so opening it can create the file and run onCreate. Any
		// entity query made before this call has no connection to use.
		Entidad.conn = new DataBase(context).getWritableDatabase();
	}

	/**
	 * This relies on MyApplication having stored its context. getDatabasePath returns the path
	 * whether or not the file exists yet.
	 */
	public static String getFileDB() {
		return MyApplication.getContext().getDatabasePath(NOMBRE).getAbsolutePath();
	}
}
