package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;

import java.util.Map;

/**
 * A Cerrada whose options are the answers given by Encuesta.getRespuestas for the loop variable.
 */
public class CerradaBucle extends Cerrada {

	public CerradaBucle(Context context, int id, int idSeccion, String cod, String preg, Map<Long, String> respuestas, int especifique, int especial) {
		super(context, id, idSeccion, cod, preg);
		dibujar(respuestas, especifique, especial);
	}
}
