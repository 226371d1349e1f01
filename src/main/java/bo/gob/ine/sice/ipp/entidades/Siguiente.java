/*
 * Holds a position to move to: an optional informant, an idSiguiente, a row and a level. toArray
 * and the int[] constructor convert it to and from five ints, with 0,0 standing for no informant,
 * so an informant whose id_asignacion is 0 comes back as null.
 */
package bo.gob.ine.sice.ipp.entidades;

public class Siguiente {

	public IdInformante idInformante;
	public int idSiguiente, fila, nivel;

	public Siguiente() {
		idInformante = null;
		idSiguiente = 0;
		fila = 0;
		nivel = 0;
	}

	public Siguiente(int idSiguiente, int fila, int nivel) {
		idInformante = null;
		this.idSiguiente = idSiguiente;
		this.fila = fila;
		this.nivel = nivel;
	}
	
	public Siguiente(IdInformante idInformante, int idSiguiente, int fila, int nivel) {
		this.idInformante = idInformante;
		this.idSiguiente = idSiguiente;
		this.fila = fila;
		this.nivel = nivel;
	}

	public Siguiente(int[] values) {
		if (values[0] == 0)
			idInformante = null;
		else
			idInformante = new IdInformante(values[0], values[1]);
		idSiguiente = values[2];
		fila = values[3];
		nivel = values[4];
	}
	
	public int[] toArray() {
		return idInformante == null
				? new int[] { 0, 0, idSiguiente, fila, nivel }
				: new int[] { idInformante.id_asignacion, idInformante.correlativo, idSiguiente, fila, nivel };
	}

}
