package bo.gob.ine.sice.ipp.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * La clase <code>ResumenAdapter</code> representa el Adaptador del resumen
 * de una boleta (Informante.resumen). Las filas sin id_pregunta son titulos de seccion y muestran
 * "seccion" (o "descripcion"); las demas muestran codigo_pregunta, pregunta y respuesta.
 */
public class ResumenAdapter extends MainAdapter {

    public ResumenAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
    	super(activity, dataView);
    	vacio = "No existen datos.";
    }

    @Override
    protected void mostrar(ViewHolder holder, View vi, Map<String, Object> objView) {
    	if(objView.get("id_pregunta")==null) {
    		holder.txtValor.setText("");
    		holder.txtDescripcion.setText(Html.fromHtml("<b>" + texto(objView, "seccion", "descripcion", "pregunta") + "</b>"));
    		vi.setBackgroundColor(Color.LTGRAY);
    	} else {
    		holder.txtValor.setText(texto(objView, "codigo_pregunta"));
    		holder.txtDescripcion.setText(Html.fromHtml(texto(objView, "pregunta") + "<br/><b>" + texto(objView, "respuesta") + "</b>"));
    		vi.setBackgroundColor(Color.TRANSPARENT);
    	}
    }

    // The first of the keys that holds a value, as text ("" when none does).
    private static String texto(Map<String, Object> objView, String... claves) {
    	for(String clave: claves) {
    		if(objView.get(clave)!=null) return objView.get(clave).toString();
    	}
    	return "";
    }
}
