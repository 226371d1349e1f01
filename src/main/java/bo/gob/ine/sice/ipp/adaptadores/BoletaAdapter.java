package bo.gob.ine.sice.ipp.adaptadores;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * La clase <code>BoletaAdapter</code> representa el Adaptador del listado de Boletas
 * (Boleta.obtenerListado: id_boleta, descripcion, id_pregunta, apiestado).
 */
public class BoletaAdapter extends MainAdapter {

    public BoletaAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
    	super(activity, dataView);
    	vacio = "No existen Boletas.";
    }

    @Override
    protected void mostrar(ViewHolder holder, View vi, Map<String, Object> objView) {
    	holder.txtValor.setText(String.valueOf(objView.get("id_boleta")));
    	holder.txtDescripcion.setText(String.valueOf(objView.get("descripcion")));
    }
}
