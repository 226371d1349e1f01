package bo.gob.ine.sice.ipp.entidades;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * La clase <code>Boleta</code> representa la estructura para el manejo
 * de los registros de la tabla enc_boleta de la BD.
 */
public class Boleta extends EntidadId {	
	
	/**
	 * Entity over enc_boleta. Getters read filaActual and setters stage values in filaNueva.
	 */
	public Boleta() {
		super("enc_boleta");
	} 
	
	/**
     * Obtiene el listado de las Boletas.
     * @param idProyecto - Identificador del Proyecto activo.
     * @return Listado con los datos de las Boletas del Proyecto.
     */
	public ArrayList<Map<String, Object>> obtenerListado(int idProyecto){
		ArrayList<Map<String, Object>> list=new ArrayList<>();
		String query=" SELECT id_boleta, descripcion, id_pregunta, apiestado \n" +
				"FROM enc_boleta  \n" +
				"WHERE id_proyecto = "+ idProyecto +"\n" +
				"ORDER BY id_boleta";
		Cursor cursor=conn.rawQuery(query, null);
        if(cursor.moveToFirst()){
            do{
            	// A LinkedHashMap keeps id_boleta as the first entry; the list goes to
            	// BoletaAdapter, not InformanteAdapter, since it holds no codigo.
            	Map<String, Object> map=new LinkedHashMap<>();
            	map.put("id_boleta", cursor.getInt(0));
            	map.put("descripcion", cursor.getString(1));
            	map.put("id_pregunta", cursor.getInt(2));
            	map.put("apiestado", cursor.getString(3));
            	list.add(map);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
	}
	
	/**
	 * Obtiene el Id de la pregunta de inicio de la Boleta indicada.
	 */
	public static String getPreguntaInicio(int idBoleta) {
		// The question id is returned as text. It comes from the last matching row, or is null
		// when the form does not exist.
		String res = null;
		String query = "SELECT eb.id_pregunta \n" +
		"FROM enc_boleta AS eb \n" +
		"WHERE eb.id_boleta = " + idBoleta;
		Cursor cursor = conn.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				res = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return res;
	}

	/**
	 * Obtiene el Id del registro Boleta.
	 */
	public Integer get_id_boleta() {
		return filaActual.getInt(filaActual.getColumnIndex("id_boleta"));
	}

	/**
	 * Establece el Id del registro Boleta.
	 */

	public void set_id_boleta(Integer value) {
		filaNueva.put("id_boleta", value);
	}

	/**
	 * Obtiene el Id del proyecto.
	 */
	public Integer get_id_proyecto() {
		return filaActual.getInt(filaActual.getColumnIndex("id_proyecto"));
	}

	/**
	 * Establece el Id del proyecto.
	 */

	public void set_id_proyecto(Integer value) {
		filaNueva.put("id_proyecto", value);
	}

	/**
	 * Obtiene la descripcion del registro Boleta.
	 */
	public String get_descripcion() {
		return filaActual.getString(filaActual.getColumnIndex("descripcion"));
	}

	/**
	 * Establece la descripcion del registro Boleta.
	 */

	public void set_descripcion(String value) {
		filaNueva.put("descripcion", value);
	}

	/**
	 * Obtiene el Id de la pregunta de la Boleta.
	 */
	public Integer get_id_pregunta() {
		return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
	}

	/**
	 * Establece el Id de la pregunta de la Boleta.
	 */

	public void set_id_pregunta(Integer value) {
		filaNueva.put("id_pregunta", value);
	}

	/**
	 * Obtiene el estado del registro Boleta.
	 */

	public Estado get_apiestado() {
		// The stored text must be a value that Estado.valueOf accepts, as written by
		// set_apiestado. Any other text, or NULL, fails here.
		return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
	}

	/**
	 * Establece el estado del registro Boleta.
	 */

	public void set_apiestado(Estado value) {
		// The state is stored as its toString text, so value must not be null.
		filaNueva.put("apiestado", value.toString());
	}

	/**
	 * Obtiene el usuario de creacion del registro Boleta.
	 */

	public String get_usucre() {
		return filaActual.getString(filaActual.getColumnIndex("usucre"));
	}

	/**
	 * Establece el usuario de creacion del registro Boleta.
	 */

	public void set_usucre(String value) {
		filaNueva.put("usucre", value);
	}

	/**
	 * Obtiene la fecha de creacion del registro Boleta.
	 */

	public Long get_feccre() {
		// The creation date is stored and read as a long. A NULL column reads as 0.
		return filaActual.getLong(filaActual.getColumnIndex("feccre"));
	}

	/**
	 * Establece la fecha de creacion del registro Boleta.
	 */

	public void set_feccre(Long value) {
		filaNueva.put("feccre", value);
	}

	/**
	 * Obtiene el usuario de modificacion del registro Boleta.
	 */

	public String get_usumod() {
		return filaActual.getString(filaActual.getColumnIndex("usumod"));
	}

	/**
	 * Establece el usuario de modificacion del registro Boleta.
	 */

	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}

	/**
	 * Obtiene la fecha de modificacion del registro Boleta.
	 */
	public Long get_fecmod() {
		return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
	}

	/**
	 * Establece la fecha de modificacion del registro Boleta.
	 */

	public void set_fecmod(Long value) {
		filaNueva.put("fecmod", value);
	}	
	
}
