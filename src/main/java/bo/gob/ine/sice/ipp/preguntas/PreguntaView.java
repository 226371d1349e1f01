/*
 * Base for question rows: a vertical layout headed by the bold question code and text, holding the
 * question's identity, observation, answer state and coordinates. Subclasses add the input widgets
 * and supply the answer, its code and focus handling. The optional hooks here either return
 * neutral values (0, true) or throw "No aplicable."
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

public abstract class PreguntaView extends LinearLayout
{
	protected int id;
	protected int idSeccion;
	protected String cod;
	protected String preg;
	protected String observacion;
	/**
	 * Starts as INSERTADO; subclasses read it to choose between the typed answer and the fixed
	 * non-answer codes.
	 */
	protected Estado estado;
	/**
	 * Start at 0.0 and change only through the setters, as when a located subclass receives a fix.
	 */
	protected Double latitud;
	protected Double longitud;
	
	public PreguntaView(Context pContext, int pId, int pIdSeccion, String pCod, String pPreg)
	{
		super(pContext);
		
		this.setOrientation(VERTICAL);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		this.id = pId;
		this.idSeccion = pIdSeccion;
		this.cod = pCod;
		this.preg = pPreg;
		
		this.observacion = "";
		this.estado = Estado.INSERTADO;
		this.latitud = 0.0;
		this.longitud = 0.0;
		
        TextView textCaj = new TextView(pContext);
        // Code and text are parsed as HTML, so tags inside the question text are rendered rather
        // than shown literally.
        textCaj.setText(Html.fromHtml("<b>" + pCod + "</b> " + pPreg));
        textCaj.setTextSize(Parametros.fontPreg);
        addView(textCaj);
	}
	
	public int getId() 
	{
		return this.id;
	}
	
	public int getIdSeccion() 
	{
		return this.idSeccion;
	}
	
	public String getCod() 
	{
		return this.cod;
	}
	
	public String getPreg() 
	{
		return this.preg;
	}
	
	public abstract String getResp();

	public abstract void setResp(String resp);

	public abstract String getCodResp();

	public long getIdResp() 
	{
		return 0;
	}

	/**
	 * Throws unless a subclass overrides it, so callers should use it only on questions that store
	 * an answer id.
	 */
	public void setIdResp(long idResp) throws Exception
	{
		throw new Exception("No aplicable.");
	}
	
	public void setCodResp(String pCodResp) throws Exception 
	{
		throw new Exception("No aplicable.");
	}

	public String getObservacion() 
	{
		return this.observacion;
	}

	public void setObservacion(String observacion) 
	{
		this.observacion = observacion;
	}

	public abstract void setFocus();

	public Estado getEstado() 
	{
		return this.estado;
	}

	public void setEstado(Estado estado) 
	{
		this.estado = estado;
	}

	public Double getLatitud() 
	{
		return this.latitud;
	}

	public void setLatitud(Double latitud) 
	{
		this.latitud = latitud;
	}

	public Double getLongitud() 
	{
		return this.longitud;
	}

	public void setLongitud(Double longitud) 
	{
		this.longitud = longitud;
	}
	
	public Boolean bTieneGeoposicion() 
	{
		return true;
	}
	
	public void onActivityResult(Intent data)  throws Exception
	{
		throw new Exception("No aplicable.");
	}
}
