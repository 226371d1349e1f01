/*
 * Holds an answer's key and turns it into an int array (id_asignacion, correlativo, id_pregunta,
 * fila), back from one, or into a SQL predicate extending IdInformante.where().
 */
package bo.gob.ine.sice.ipp.entidades;

/**
 * Key of an answer: the informant, the question and the row.
 */
public class IdEncuesta {

	public int id_asignacion, correlativo, id_pregunta, fila;

	public IdEncuesta(int id_asignacion, int correlativo, int id_pregunta, int fila) {
		this.id_asignacion = id_asignacion;
		this.correlativo = correlativo;
		this.id_pregunta = id_pregunta;
		this.fila = fila;
	}

	public IdEncuesta(int[] values) {
		this(values[0], values[1], values[2], values[3]);
	}

	public int[] toArray() {
		return new int[] { id_asignacion, correlativo, id_pregunta, fila };
	}

	/**
	 * For (5, 2, 10, 1) this gives "id_asignacion = 5 AND correlativo = 2 AND id_pregunta = 10 AND
	 * fila = 1".
	 */
	public String where() {
		return getIdInformante().where() + " AND id_pregunta = " + id_pregunta + " AND fila = " + fila;
	}

	/**
	 * A fresh object each call, so editing it leaves this key unchanged; use setIdInformante
	 * instead.
	 */
	public IdInformante getIdInformante() {
		return new IdInformante(id_asignacion, correlativo);
	}

	public void setIdInformante(IdInformante idInformante) {
		id_asignacion = idInformante.id_asignacion;
		correlativo = idInformante.correlativo;
	}
}
