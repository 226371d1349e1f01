package bo.gob.ine.sice.ipp.adaptadores;

/**
 * La interfaz <code>AdapterMove</code> define los eventos de deslizamiento sobre los items del Adaptador.
 */
public interface AdapterMove {

	/**
	 * Establece el evento onLeft.
	 * @param position - posicion de la seleccion del item.
	 */
	public void onLeft(int position);

	/**
	 * Establece el evento onRight.
	 * @param position - posicion de la seleccion del item.
	 */
	public void onRight(int position);

}
