/*
 * Enumerates the question types; each constant's ordinal follows its position in this list.
 */
package bo.gob.ine.sice.ipp.entidades;

public enum TipoPregunta {
	Abierta, Cerrada, Numero, Decimal, Multiple, Autogenerado, Fecha, MesAnio, Gps, Formula, Fotografia,
	CerradaInformante, Cantidad, CerradaBucle, HoraMinuto, Autocompletar, ValorTipo, Prioridad, Calendario,
	NumeroVivienda, Memoria, Precio
}
