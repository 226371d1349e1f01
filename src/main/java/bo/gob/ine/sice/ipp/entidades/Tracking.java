/*
 * Wraps rows of enc_tracking, which record a location as latitude, longitude, accuracy and a
 * control time, plus creation and modification audit columns. Getters read the named column from
 * the inherited filaActual cursor and setters put values into the inherited filaNueva.
 */
package bo.gob.ine.sice.ipp.entidades;

public class Tracking extends EntidadCorr {

	public Tracking() {
		super("enc_tracking");
	}

	public int getid_tracking() {
		return filaActual.getInt(filaActual.getColumnIndex("id_tracking"));
	}

	public void setid_tracking(int value) {
		filaNueva.put("id_tracking", value);
	}

	public double getlatitud() {
		return filaActual.getDouble(filaActual.getColumnIndex("latitud"));
	}

	public void setlatitud(double value) {
		filaNueva.put("latitud", value);
	}

	public double getlongitud() {
		return filaActual.getDouble(filaActual.getColumnIndex("longitud"));
	}

	public void setlongitud(double value) {
		filaNueva.put("longitud", value);
	}

	public double getexactitud() {
		return filaActual.getDouble(filaActual.getColumnIndex("exactitud"));
	}

	public void setexactitud(double value) {
		filaNueva.put("exactitud", value);
	}

	/**
	 * hora_control is read as a long and returned widened to double, while the setter stores a
	 * double.
	 */
	public double gethora_control() {
		return filaActual.getLong(filaActual.getColumnIndex("hora_control"));
	}

	public void sethora_control(double value) {
		filaNueva.put("hora_control", value);
	}

	/**
	 * apiestado is stored as an Estado constant's name; valueOf throws IllegalArgumentException
	 * for text naming no constant and NullPointerException when the column is null.
	 */
	public Estado get_apiestado() {
		return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
	}

	public void set_apiestado(Estado value) {
		filaNueva.put("apiestado", value.toString());
	}

	public String get_usucre() {
		return filaActual.getString(filaActual.getColumnIndex("usucre"));
	}

	public void set_usucre(String value) {
		filaNueva.put("usucre", value);
	}

	public Long get_feccre() {
		return filaActual.getLong(filaActual.getColumnIndex("feccre"));
	}

	public void set_feccre(Long value) {
		filaNueva.put("feccre", value);
	}

	public String get_usumod() {
		return filaActual.getString(filaActual.getColumnIndex("usumod"));
	}

	public void set_usumod(String value) {
		filaNueva.put("usumod", value);
	}

	public Long get_fecmod() {
		return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
	}

	public void set_fecmod(Long value) {
		filaNueva.put("fecmod", value);
	}

}
