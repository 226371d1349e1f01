/*
 * Digit-only open question that reuses the parent's input field and reports its answer as a code:
 * 997, 998 or 999 for the three non-answer states, otherwise the trimmed text.
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.text.InputType;

public class Numero extends Abierta  {
	
	public Numero(Context pContext, int pId, int pIdSeccion, String pCod, String pPreg, int pMaxLength, int pButtonsActive) 
	{
		super(pContext, pId, pIdSeccion, pCod, pPreg, pMaxLength, pButtonsActive);
		this.valor.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	public String getCodResp()
	{
		String codResp = "";
		switch (estado)
		{
			case NOAPLICA: codResp = "997";	break;
			case SENIEGA: codResp = "998"; break;
			case NOSABE: codResp = "999";	break;
			default: 
				codResp = valor.getText().toString().trim();
				// A blank or all-space entry becomes -1.
				if (codResp.length() <= 0)
					codResp = "-1";
				break;
		}
		return codResp;
	}
	
}
