package bo.gob.ine.sice.ipp.entidades;

/**
 * States of rows; stored as the constant's name, which valueOf parses back.
 */
public enum Estado {
	INSERTADO, ELABORADO, CONCLUIDO, INCOMPLETO, ANULADO, NOAPLICA, SENIEGA, NOSABE,
	SELECCIONADO, SELECCIONADO3, SELECCIONADO4, DESELECCIONADO
}
