package bo.gob.ine.sice.ipp.entidades;

/**
 * An entity whose table has a single integer key, named after the table (id_ plus the table name
 * without its prefix) unless a subclass names it.
 */
public abstract class EntidadId extends Entidad {

	protected String clave;

	public EntidadId(String tabla) {
		this(tabla, "id_" + tabla.substring(tabla.indexOf('_') + 1));
	}

	public EntidadId(String tabla, String clave) {
		super(tabla);
		this.clave = clave;
	}

	public boolean abrir(int id) {
		return abrir(clave + " = " + id, null);
	}
}
