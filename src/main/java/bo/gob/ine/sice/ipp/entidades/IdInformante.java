package bo.gob.ine.sice.ipp.entidades;

/**
 * Key of an informant: (id_asignacion, correlativo). (0, 0) means none.
 */
public class IdInformante {

	public int id_asignacion, correlativo;

	public IdInformante(int id_asignacion, int correlativo) {
		this.id_asignacion = id_asignacion;
		this.correlativo = correlativo;
	}

	public IdInformante(int[] values) {
		this(values[0], values[1]);
	}

	public int[] toArray() {
		return new int[] { id_asignacion, correlativo };
	}

	/**
	 * Predicate selecting this informant's rows, without WHERE.
	 */
	public String where() {
		return "id_asignacion = " + id_asignacion + " AND correlativo = " + correlativo;
	}

	/**
	 * The SQL literal of the key as one text, 'id_asignacion-correlativo', as the previous
	 * round's answers store it.
	 */
	@Override
	public String toString() {
		return "'" + id_asignacion + "-" + correlativo + "'";
	}
}
