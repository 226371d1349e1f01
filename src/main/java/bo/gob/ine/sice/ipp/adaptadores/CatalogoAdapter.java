/*
 * Shows the options of a catalogue as rows of adapter_list, with the state column hidden and the
 * answer font size. Each row shows the "codigo" and "descripcion" of one map, such as
 * Catalogo.obtenerListado returns. A tapped row's position is passed to the AdapterEvents listener
 * given to the constructor. Unlike MainAdapter it has no placeholder row, so an empty list shows
 * no rows at all.
 */
package bo.gob.ine.sice.ipp.adaptadores;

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
 * La clase <code>CatalogoAdapter</code> representa el Adaptador de las opciones de un catalogo
 * (codigo, descripcion). El click en una fila se entrega al listener del constructor.
 */
public class CatalogoAdapter extends BaseAdapter {

    private LayoutInflater inflater=null;
    /**
     * Kept by reference as given, and read on every getView call.
     */
    private ArrayList<Map<String, Object>> dataView;
    /**
     * Called directly on each click, so it must not be null.
     */
    private AdapterEvents listener;

    public CatalogoAdapter(Context context, AdapterEvents listener, ArrayList<Map<String, Object>> dataView) {
    	this.dataView=dataView;
    	this.listener=listener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count equals the list size, so an empty catalogue reports zero rows.
     */
    public int getCount() {
    	return dataView.size();
    }

    public Object getItem(int position) {
    	return dataView.get(position);
    }

    public long getItemId(int position) {
    	return position;
    }

    public static class ViewHolder{
        public TextView txtValor;
        public TextView txtDescripcion;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        // Only a newly inflated view is configured. A recycled view reuses the holder stored in
        // its tag, so the font and visibility setup runs once per view.
        if(convertView==null) {
        	vi = inflater.inflate(R.layout.adapter_list, null);
        	holder=new ViewHolder();
        	holder.txtValor = (TextView)vi.findViewById(R.id.list_value);
        	holder.txtValor.setTextSize(Parametros.fontResp);
        	holder.txtDescripcion = (TextView)vi.findViewById(R.id.list_description);
        	holder.txtDescripcion.setTextSize(Parametros.fontResp);
        	// The hidden state column is never referenced again.
        	vi.findViewById(R.id.list_state).setVisibility(View.GONE);
        	vi.setTag(holder);
        } else {
        	holder=(ViewHolder)vi.getTag();
        }

        Map<String, Object> objView=dataView.get(position);
        holder.txtValor.setText(String.valueOf(objView.get("codigo")));
        holder.txtDescripcion.setText(String.valueOf(objView.get("descripcion")));
        // A new listener is attached on every call because a recycled view may have shown a
        // different position before.
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    private class OnItemClickListener implements View.OnClickListener{
	    private int mPosition;

	    OnItemClickListener(int position){
	        mPosition = position;
	    }

	    @Override
	    public void onClick(View v) {
	    	// The position indexes dataView, so the listener has to look up the option in the same
	    	// list.
	    	listener.onItemClick(mPosition);
	    }
    }
}
