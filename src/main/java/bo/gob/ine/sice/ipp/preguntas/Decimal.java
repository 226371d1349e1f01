/*
 * Switches Numero's field to numeric input with a decimal point; these flags replace whatever
 * input type Numero had set.
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.text.InputType;

/**
 * A Numero that also takes a decimal point.
 */
public class Decimal extends Numero {

	public Decimal(Context pContext, int pId, int pIdSeccion, String pCod, String pPreg, int pMaxLength, int pButtonsActive)
	{
		super(pContext, pId, pIdSeccion, pCod, pPreg, pMaxLength, pButtonsActive);
		this.valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
}
