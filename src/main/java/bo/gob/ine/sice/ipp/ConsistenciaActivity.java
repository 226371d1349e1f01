/*
 * Displays a consistency-rule summary for one informant. It reads an int array under IdBoleta from
 * the launching intent, so it must be started with that extra, and shows the text from
 * Regla.resumen at the response font size.
 */
package bo.gob.ine.sice.ipp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Regla;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

public class ConsistenciaActivity extends ActionBarActivity {
	
	private IdInformante idBoleta;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_consistencia);
		getSupportActionBar().setTitle(" Consistencia");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		Bundle bundle = getIntent().getExtras();
		// If the intent carries no extras, bundle is null and this throws.
		idBoleta = new IdInformante(bundle.getIntArray("IdBoleta"));
		
        TextView textView = (TextView) findViewById(R.id.resumen);
        textView.setTextSize(Parametros.fontResp);
		
		Regla regla = new Regla();
		textView.setText(regla.resumen(idBoleta));
	}
}
