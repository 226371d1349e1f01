package bo.gob.ine.sice.ipp.entidades;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import bo.gob.ine.sice.ipp.MyApplication;

/**
 * Entity over seg_usuario. The session lives in the SharedPreferences "sesion" (id_usuario,
 * id_proyecto, id_rol, login, nombre), so a widget receiver sees it too.
 */
public class Usuario extends EntidadId {

	public Usuario() {
		super("seg_usuario");
	}

	private static SharedPreferences sesion() {
		return MyApplication.getContext().getSharedPreferences("sesion", Context.MODE_PRIVATE);
	}

	/**
	 * Opens the session when login and password match a user; passwords are compared as stored.
	 */
	public static boolean login(String login, String password) {
		Cursor cursor = conn.rawQuery("SELECT id_usuario, id_proyecto, id_rol, login, nombre\n" +
				"FROM seg_usuario\n" +
				"WHERE login = ? AND password = ?", new String[] { login, password });
		boolean res = cursor.moveToFirst();
		if (res)
			sesion().edit()
					.putInt("id_usuario", cursor.getInt(0))
					.putInt("id_proyecto", cursor.getInt(1))
					.putInt("id_rol", cursor.getInt(2))
					.putString("login", cursor.getString(3))
					.putString("nombre", cursor.getString(4))
					.commit();
		cursor.close();
		return res;
	}

	/**
	 * Null when nobody is logged in.
	 */
	public static String getLogin() {
		return sesion().getString("login", null);
	}

	/**
	 * Login of the given user, or null when it does not exist.
	 */
	public static String getLogin(int idUsuario) {
		String res = null;
		Cursor cursor = conn.rawQuery("SELECT login FROM seg_usuario WHERE id_usuario = ?",
				new String[] { String.valueOf(idUsuario) });
		if (cursor.moveToFirst())
			res = cursor.getString(0);
		cursor.close();
		return res;
	}

	public static int getUsuario() {
		return sesion().getInt("id_usuario", 0);
	}

	public static int getProyecto() {
		return sesion().getInt("id_proyecto", 0);
	}

	public static int getRol() {
		return sesion().getInt("id_rol", 0);
	}

	public static String getNombreUsuario() {
		return sesion().getString("nombre", "");
	}

	public static void cerrarSesion() {
		sesion().edit().clear().commit();
	}

	/**
	 * Users with an assignment in the UPM, for InformanteAdapter: id_usuario (Integer, first),
	 * codigo = login, descripcion = "nombre paterno", apiestado. They come in the order their
	 * listing rows have in the UPM; users without rows go last.
	 */
	public static ArrayList<Map<String, Object>> getUsuariosLV(int idUpm) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		Cursor cursor = conn.rawQuery("SELECT u.id_usuario, u.login, u.nombre, u.paterno, IFNULL(u.apiestado, 'ELABORADO')\n" +
				"FROM seg_usuario u\n" +
				"WHERE u.id_usuario IN (SELECT id_usuario FROM ope_asignacion WHERE id_upm = ?)\n" +
				"ORDER BY IFNULL((SELECT MIN(CAST(i.codigo AS Int)) FROM enc_informante i, ope_asignacion a\n" +
				"WHERE a.id_asignacion = i.id_asignacion AND a.id_usuario = u.id_usuario\n" +
				"AND i.id_nivel = 0 AND i.id_upm = ?), 999999), u.login",
				new String[] { String.valueOf(idUpm), String.valueOf(idUpm) });
		while (cursor.moveToNext()) {
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("id_usuario", cursor.getInt(0));
			map.put("codigo", cursor.getString(1));
			map.put("descripcion", cursor.getString(2) + " " + cursor.getString(3));
			map.put("apiestado", cursor.getString(4));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * The other users of the session's project, id_usuario to "nombre paterno". Every caller
	 * passes 0, and the argument selects nothing.
	 */
	public static Map<Integer, String> partners(int idRol) {
		Map<Integer, String> res = new LinkedHashMap<>();
		Cursor cursor = conn.rawQuery("SELECT id_usuario, nombre, paterno FROM seg_usuario\n" +
				"WHERE id_proyecto = ? AND id_usuario <> ?\n" +
				"ORDER BY id_usuario", new String[] { String.valueOf(getProyecto()), String.valueOf(getUsuario()) });
		while (cursor.moveToNext())
			res.put(cursor.getInt(0), cursor.getString(1) + " " + cursor.getString(2));
		cursor.close();
		return res;
	}

	public String get_nombre() {
		return filaActual.getString(filaActual.getColumnIndex("nombre"));
	}

	public String get_paterno() {
		return filaActual.getString(filaActual.getColumnIndex("paterno"));
	}
}
