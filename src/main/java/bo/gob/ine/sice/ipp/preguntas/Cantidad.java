package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;

/**
 * A quantity: a Decimal without length limit.
 */
public class Cantidad extends Decimal {

	public Cantidad(Context pContext, int pId, int pIdSeccion, String pCod, String pPreg, int pButtonsActive)
	{
		super(pContext, pId, pIdSeccion, pCod, pPreg, 0, pButtonsActive);
	}
}
