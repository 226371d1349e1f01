/*
 * Lays out a single-line decimal price field, a GPS accuracy label and a row of four state
 * buttons. It keeps the field's enablement, the button colours and the inherited estado in step,
 * whether the state comes from a click or from setEstado. Location updates start in the
 * constructor and stop once a fix is accurate to 15 metres or better or the view is detached;
 * bTieneGeoposicion can restart them.
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * Price question that also tracks GPS. It registers itself as a location listener when built and
 * copies each usable fix into the inherited latitude and longitude until it leaves the screen.
 */
public class Precio extends PreguntaView implements LocationListener {
	
	/**
	 * Obtained from the context in the constructor; this one manager both registers and removes
	 * this listener.
	 */
	protected LocationManager locationManager;
	protected TextView accuracyTextView;
	/**
	 * Holds the typed price, or the label of a non-answer while one of those buttons is selected.
	 */
	protected EditText valor;
	protected Button resp;
	protected Button noAplica;
	protected Button seNiega;
	protected Button noSabe;
	protected Context context;
	/**
	 * Bit mask from the caller: 0x04 enables No aplica, 0x02 Se niega and 0x01 No sabe; Resp is
	 * always enabled.
	 */
	protected int buttonsActive;
	/**
	 * Values of the last accepted fix; latitude and longitude are also copied into the inherited
	 * latitud and longitud.
	 */
	protected double latitude, longitude, altitude, accuracy;
	
	public Precio(Context pContext, int pId, int pIdSeccion, String pCod, String pPreg, int pMaxLength, int pButtonsActive) 
	{
		super(pContext, pId, pIdSeccion, pCod, pPreg);
		this.context = pContext;
		this.buttonsActive = pButtonsActive;
		
		this.locationManager = (LocationManager)pContext.getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance ask for every GPS update, so onLocationChanged keeps
		// firing until the listener is removed.
		this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		
		valor = new EditText(pContext);
		valor.setSingleLine();
		// A max length of zero or less leaves the field without a length filter.
		if (pMaxLength > 0)
		{
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new InputFilter.LengthFilter(pMaxLength);
			valor.setFilters(fArray);
		}
		valor.setTextSize(Parametros.fontResp);
        addView(valor);
        
    	accuracyTextView = new TextView(pContext);
    	accuracyTextView.setTextSize(Parametros.fontObsv);
    	addView(accuracyTextView);
        
    	LinearLayout horiz = new LinearLayout(pContext);
    	horiz.setOrientation(LinearLayout.HORIZONTAL);
    	horiz.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	
    	LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    	// One params object with weight 1 is shared by all four buttons, so they split the row
    	// width equally.
    	buttonParams.weight = 1;
    	
    	resp = new Button(pContext);
    	resp.setText("Resp");
    	resp.setLayoutParams(buttonParams);
    	resp.setTextColor(Color.BLUE);
    	horiz.addView(resp);
        
        noAplica = new Button(pContext);
    	noAplica.setText("No aplica");
    	noAplica.setLayoutParams(buttonParams);
    	horiz.addView(noAplica);
        
        seNiega = new Button(pContext);
    	seNiega.setText("Se niega");
    	seNiega.setLayoutParams(buttonParams);
    	horiz.addView(seNiega);
                    
        noSabe = new Button(pContext);
    	noSabe.setText("No sabe");
    	noSabe.setLayoutParams(buttonParams);
    	horiz.addView(noSabe);
    	
    	addView(horiz);
    	
    	// Each handler sets estado and colours its own button blue and the rest black; setEstado
    	// repeats this colouring for restored states.
    	resp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) 
            {
            	estado = Estado.INSERTADO;
    			valor.setEnabled(true);
    			// Evita que al volver al modo insertado quede "No aplica", "Se niega" o "No sabe" como respuesta
    			if (valor.getText().toString().equals("No aplica") || valor.getText().toString().equals("Se niega") || valor.getText().toString().equals("No sabe"))
    				valor.setText("");
    			resp.setTextColor(Color.BLUE);
    			noAplica.setTextColor(Color.BLACK);
    			seNiega.setTextColor(Color.BLACK);
    			noSabe.setTextColor(Color.BLACK);
            }
        });
    	
    	noAplica.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) 
            {
    			estado = Estado.NOAPLICA;
    			valor.setEnabled(false);
    			valor.setText("No aplica");
    			resp.setTextColor(Color.BLACK);
    			noAplica.setTextColor(Color.BLUE);
    			seNiega.setTextColor(Color.BLACK);
    			noSabe.setTextColor(Color.BLACK);
    		}
        });
    	
    	seNiega.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) 
            {
    			estado = Estado.SENIEGA;
    			valor.setEnabled(false);
    			valor.setText("Se niega");
    			resp.setTextColor(Color.BLACK);
    			noAplica.setTextColor(Color.BLACK);
    			seNiega.setTextColor(Color.BLUE);
    			noSabe.setTextColor(Color.BLACK);
    		}
        });
    	
    	noSabe.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) 
            {
    			estado = Estado.NOSABE;
    			valor.setEnabled(false);
    			valor.setText("No sabe");
    			resp.setTextColor(Color.BLACK);
    			noAplica.setTextColor(Color.BLACK);
    			seNiega.setTextColor(Color.BLACK);
    			noSabe.setTextColor(Color.BLUE);
    		}
        });
        
    	// Activar los botones según la parametrización (bitmap de botones)
    	this.noAplica.setEnabled((this.buttonsActive & 0x04) == 0x04);
		this.seNiega.setEnabled((this.buttonsActive & 0x02) == 0x02);
		this.noSabe.setEnabled((this.buttonsActive & 0x01) == 0x01);
		
        valor.requestFocus();
        
        // Teclado numérico con punto decimal
        valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	
	/**
	 * In the three non-answer states the fixed label is returned and whatever the field holds is
	 * ignored.
	 */
	public String getResp()
	{
		String resp = "";
		switch (estado)
		{
			case NOAPLICA: resp = "No aplica"; break;
			case SENIEGA: resp = "Se niega"; break;
			case NOSABE: resp = "No sabe"; break;
			default: resp = valor.getText().toString(); break;
		}
		return resp;
	}
	
	/**
	 * Only the field changes; estado and the button colours stay as they are, so a restored state
	 * must be applied with setEstado.
	 */
	public void setResp(String resp)
	{
		this.valor.setText(resp);
	}
	
	public void setFocus()
	{
		this.valor.requestFocus();
	}
	
	/**
	 * Unlike the click handlers, this writes no label into the field; it only updates enablement
	 * and colours after the base class stores the state.
	 */
	@Override
	public void setEstado(Estado estado)
	{
		super.setEstado(estado);
		switch (this.estado)
		{
			case NOAPLICA: 
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLUE);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
			case SENIEGA: 
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLUE);
				noSabe.setTextColor(Color.BLACK);
				break;
			case NOSABE: 
				valor.setEnabled(false);
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLUE);
				break;
			default: 
				valor.setEnabled(true);
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
		}
	}
	
	/**
	 * Returns true only when the GPS provider is enabled, after registering the listener again so
	 * updates stopped by an accurate fix or detachment resume. With GPS off it opens the location
	 * settings screen and returns false; any exception is shown as a toast and false is returned.
	 */
	public Boolean bTieneGeoposicion() 
	{
		Boolean retorno = false; 
		try
		{
			if (this.isActive())
			{
				this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				retorno = true;	
			}
			else
				this.activate();
		}
		catch (Exception ex)
		{
			Toast.makeText(this.context, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		return retorno;
	}

	/**
	 * Example: estado SENIEGA gives 998; in INSERTADO a field holding " 12.5 " gives 12.5, and an
	 * empty or all-space field gives -1.
	 */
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
				if (codResp.length() <= 0)
					codResp = "-1";
				break;
		}
		return codResp;
	}

	public boolean isActive()
	{
		return this.locationManager != null && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Opens the system location settings screen; it neither waits for the user nor reports whether
	 * GPS was turned on.
	 */
	public void activate()
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		this.context.startActivity(intent);
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		// A fix whose latitude or longitude is exactly zero is dropped, and the stored values stay
		// untouched.
		if (location.getLatitude() != 0 && location.getLongitude() != 0)
		{
			this.latitude = location.getLatitude(); 
			this.longitude = location.getLongitude();
			this.altitude = location.getAltitude();
			this.accuracy = location.getAccuracy();

			this.accuracyTextView.setText(Html.fromHtml("<b>Exactitud GPS:</b> " + this.accuracy));
			this.setLatitud(latitude);
			this.setLongitud(longitude);
						
			// Con exactitud suficiente se dejan de pedir posiciones
			if (location.getAccuracy() <= 15)
			{ 
				// After this no more fixes arrive until bTieneGeoposicion registers the listener
				// again.
				this.locationManager.removeUpdates(this);
			}
		}
	}

	// A view that leaves the screen before an accurate fix stops asking for positions too.
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.locationManager.removeUpdates(this);
	}

	/**
	 * Provider status changes are ignored; bTieneGeoposicion checks the provider state when it is
	 * called.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
	}

}
