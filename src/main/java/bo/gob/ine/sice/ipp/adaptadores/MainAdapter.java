/*
 * Base adapter for lists of maps drawn with adapter_list. It keeps the row's views in a ViewHolder
 * and fills the value and description through mostrar, whose default shows "codigo" and "nombre".
 * The state column shows the first character of "apiestado" at twice the list font size. An empty
 * list is drawn as one placeholder row that shows vacio and gets no listeners. Clicks and long
 * clicks are passed by position to the activity, but only when it implements AdapterEvents.
 */
package bo.gob.ine.sice.ipp.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.R;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * La clase <code>MainAdapter</code> representa el Adaptador del listado de UPMs
 * (Upm.obtenerListado: id_upm, codigo, nombre, fecinicio, apiestado).
 */
public class MainAdapter extends BaseAdapter {

    private LayoutInflater inflater=null;
    private ArrayList<Map<String, Object>> dataView;
    /**
     * Receives the row events through AdapterEvents, and also supplies the inflater.
     */
    private Activity activity=null;
    // Shown in the single row of an empty list.
    protected String vacio = "No existen UPMs.";

    public MainAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
    	this.dataView=dataView;
    	this.activity=activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
    	// An empty list still reports one row, which shows the "no data" message.
    	return dataView.size()<=0?1:dataView.size();
    }

    /**
     * On the placeholder row of an empty list this returns null instead of indexing the empty
     * list, which would throw.
     */
    public Object getItem(int position) {
    	return dataView.size()>0?dataView.get(position):null;
    }

    public long getItemId(int position) {
    	return position;
    }

    public static class ViewHolder{
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        // Views are inflated and sized only once; recycled views get their holder back from the
        // tag.
        if(convertView==null) {
        	vi = inflater.inflate(R.layout.adapter_list, null);
        	holder=new ViewHolder();
        	holder.txtValor = (TextView)vi.findViewById(R.id.list_value);
        	holder.txtValor.setTextSize(Parametros.fontList);
        	holder.txtDescripcion = (TextView)vi.findViewById(R.id.list_description);
        	holder.txtDescripcion.setTextSize(Parametros.fontList);
        	holder.txtEstado = (TextView)vi.findViewById(R.id.list_state);
        	holder.txtEstado.setTextSize(Parametros.fontList*2);
        	vi.setTag(holder);
        	// Long clicks are enabled on each new row so that OnLongItemClickListener can fire.
        	vi.setLongClickable(true);
        } else {
        	holder=(ViewHolder)vi.getTag();
        }

        // With data present, position indexes dataView. Otherwise the only position is 0, the
        // placeholder row.
        if(dataView.size()>0){
            Map<String, Object> objView=dataView.get(position);
        	mostrar(holder, vi, objView);
        	// A null "apiestado" becomes "", and only its first character is shown; for example
        	// "ABC" shows "A".
        	String estado = objView.get("apiestado")==null?"":objView.get("apiestado").toString();
        	holder.txtEstado.setText(estado.isEmpty()?"":estado.substring(0, 1));
        	vi.setOnClickListener(new OnItemClickListener(position));
        	vi.setOnLongClickListener(new OnLongItemClickListener(position));
        }else{
        	// The placeholder row clears the description and state, so a recycled view shows no
        	// text from an earlier row.
        	holder.txtValor.setText(vacio);
        	holder.txtDescripcion.setText("");
        	holder.txtEstado.setText("");
        }
        return vi;
    }

    // Fills the row's value and description; the adapters of other lists change only this.
    protected void mostrar(ViewHolder holder, View vi, Map<String, Object> objView) {
    	// String.valueOf shows "null" when a key is missing from the map.
    	holder.txtValor.setText(String.valueOf(objView.get("codigo")));
    	holder.txtDescripcion.setText(String.valueOf(objView.get("nombre")));
    }

    private class OnItemClickListener implements View.OnClickListener{
	    private int mPosition;

	    OnItemClickListener(int position){
	        mPosition = position;
	    }

	    @Override
	    public void onClick(View v) {
	    	// If the activity does not implement AdapterEvents, the tap does nothing.
	    	if(activity instanceof AdapterEvents) {
	    		((AdapterEvents)activity).onItemClick(mPosition);
	    	}
	    }
    }

    private class OnLongItemClickListener implements View.OnLongClickListener {
	    private int mPosition;

	    OnLongItemClickListener(int position){
	        mPosition = position;
	    }

	    @Override
	    public boolean onLongClick(View v) {
	    	if(activity instanceof AdapterEvents) {
	    		((AdapterEvents)activity).onLongItemClick(mPosition);
	    	}
	        // Returning true consumes the long press, so no ordinary click follows it.
	        return true;
	    }
    }
}
