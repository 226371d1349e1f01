package bo.gob.ine.sice.ipp.adaptadores;

/**
 * La interfaz <code>AdapterEvents</code> define los eventos de seleccion de items del Adaptador.
 */
public interface AdapterEvents {

	/**
	 * Establece el evento onItemClick.
	 * @param position - posicion de la seleccion del item.
	 */
	public void onItemClick(int position);

	/**
	 * Establece el evento onLongItemClick.
	 * @param position - posicion de la seleccion del item.
	 */
	public void onLongItemClick(int position);

}
