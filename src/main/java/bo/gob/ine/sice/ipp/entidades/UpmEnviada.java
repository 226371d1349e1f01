/*
 * Wraps cat_upmenviada rows, which hold only id_upm; that column name is passed to the base
 * constructor along with the table.
 */
package bo.gob.ine.sice.ipp.entidades;

public class UpmEnviada extends EntidadId {

	public UpmEnviada() {
		super("cat_upmenviada", "id_upm");
	}

	public Integer get_id_upm() {
		return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
	}

	public void set_id_upm(Integer value) {
		filaNueva.put("id_upm", value);
	}

}
