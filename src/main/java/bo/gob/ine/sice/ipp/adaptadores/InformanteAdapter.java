package bo.gob.ine.sice.ipp.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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
 * La clase <code>InformanteAdapter</code> representa el Adaptador de
 * la informacion sobre los listados de Informantes y Productos de la app.
 */
public class InformanteAdapter extends BaseAdapter {
    
    private LayoutInflater inflater=null;
    private ArrayList<Map<String, Object>> dataView;
    private Activity activity=null;
    private SwipeDetector swipeDetector;
    private int idNivel;
    
    /**
	 * Establece las propiedades del Adapter.
	 * @param activity - Activity actual.
	 * @param dataView - Objeto con la informacion a ser desplegada.
	 * @param idNivel - Nivel del listado (1: Informantes, 2: Productos).
	 */
    public InformanteAdapter(Activity activity, ArrayList<Map<String, Object>> dataView, int idNivel) {
    	this.dataView=dataView;
    	this.activity=activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.swipeDetector = new SwipeDetector();
        this.idNivel=idNivel;
    }

    public int getCount() {
    	// With an empty list one row is still reported, so getView can draw the "no data" message
    	// instead of a blank list.
    	return dataView.size()<=0?1:dataView.size();
    }

    public Object getItem(int position) {
    	return dataView.get(position);
    }

    public long getItemId(int position) {
    	// The id is the value of the map's first entry, so each map must keep insertion order with
    	// an Integer id first (as Informante.obtenerListado builds it); any other type fails the cast.
    	// An empty list gives 0.
    	return dataView.size()>0?(int)((Map.Entry)dataView.get(position).entrySet().iterator().next()).getValue():0;
    }

    public static class ViewHolder{
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        
        // Recycled views reuse their holder; font sizes are applied only when a row is first
        // inflated. The state mark is drawn at twice the list size.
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
        	vi.setLongClickable(true);
        } else {
        	holder=(ViewHolder)vi.getTag();
        }
        
        if(dataView.size()>0){
        	
            Map<String, Object> objView=dataView.get(position);
        	
        	holder.txtValor.setText(objView.get("codigo").toString());
        	holder.txtDescripcion.setText(Html.fromHtml(objView.get("descripcion").toString()));
        	
        	String estado = objView.get("apiestado").toString();
        	// Only "SELECCIONADO" and "SELECCIONADO3" get the pink highlight; other states
        	// starting with SELECCIONADO show the check mark on the normal background.
        	boolean resaltado = estado.equals("SELECCIONADO")||estado.equals("SELECCIONADO3");
        	if(estado.startsWith("SELECCIONADO")){
        		holder.txtEstado.setText("\u2713");
        		if(resaltado){
        			vi.findViewById(R.id.list_state).setBackgroundColor(Color.parseColor("#F660AB"));
        		}            		
        	} else {
        		// Shows the first letter of the state, so apiestado must never be empty here.
        		holder.txtEstado.setText(estado.substring(0, 1));
        	}
        	
        	switch(objView.get("apiestado").toString()){
        		case "CONCLUIDO": vi.findViewById(R.id.list_state).setBackgroundColor(Color.parseColor("#98FB98")); break;
    		// The background is reset on every bind because a recycled row keeps the colour of
    		// whatever it showed before.
    		default: if(!resaltado) vi.findViewById(R.id.list_state).setBackgroundColor(activity.getResources().getColor(R.color.color_background)); break;
        	}
        	
        	// Listeners are rebound on each call so that a recycled row reports its new position.
        	vi.setOnClickListener(new OnItemClickListener(position));
        	
        	vi.setOnLongClickListener(new OnLongItemClickListener(position));
        	
        	// All rows share one swipe detector. The click handler reads the last gesture it
        	// recorded to tell a tap from a swipe.
        	vi.setOnTouchListener(this.swipeDetector);
        }else{
        	holder.txtValor.setText("No existen datos.");
        	if(this.idNivel==1) holder.txtValor.setText("No existen Informantes.");
        	if(this.idNivel==2) holder.txtValor.setText("No existen Productos para el Informante.");        	
        	holder.txtDescripcion.setText("");
        	holder.txtEstado.setText("");
        	// A recycled row drops its old listeners and state colour, so the message reports no position.
        	vi.setOnClickListener(null);
        	vi.setOnLongClickListener(null);
        	vi.setOnTouchListener(null);
        	holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
        }
        return vi;
    }
    
    /**
	 * Clase privada que implementa la funcionalidad el evento onClick al Adaptador.
	 */
    private class OnItemClickListener implements View.OnClickListener{
	    private int mPosition;
	    
	    OnItemClickListener(int position){
	        mPosition = position;
	    }
	    
	    @Override
	    public void onClick(View v) {
	      // A right-to-left swipe calls onLeft and a left-to-right swipe calls onRight. Each call
	      // happens only if the activity implements the matching interface; otherwise the gesture
	      // is ignored.
	      switch(swipeDetector.getAction()){
			case None:
				// Sin deslizamiento: se trata como un click normal
				if(activity instanceof AdapterEvents) {
	            	AdapterEvents sct = (AdapterEvents)activity;
	            	sct.onItemClick(mPosition);
	        	}
				break;
				
			case RL:
				if(activity instanceof AdapterMove) {
					AdapterMove sct = (AdapterMove)activity;
					sct.onLeft(mPosition);
				}
				
				break;
				
			case LR:
				if(activity instanceof AdapterMove) {
					AdapterMove sct = (AdapterMove)activity;
					sct.onRight(mPosition);
				}				
				
				break;
		  }
	    }   
    }
 
    /**
	 * Clase privada que implementa la funcionalidad el evento onLongClick al Adaptador.
	 */
    private class OnLongItemClickListener implements View.OnLongClickListener {
	    private int mPosition;
	    
	    OnLongItemClickListener(int position){
	        mPosition = position;
	    }
	    
	    @Override
	    public boolean onLongClick(View v) {
	        if(activity instanceof AdapterEvents) {
            	AdapterEvents sct = (AdapterEvents)activity;
            	sct.onLongItemClick(mPosition);
        	}
	        // Returning true consumes the long press, so no click is delivered after it.
	        return true;
	    }
    }
}
