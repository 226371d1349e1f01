/*
 * Shows the survey-form list for the logged-in user's project and is the menu hub for downloading
 * assignments and question data, updating the app, backing up and uploading the database, and
 * logging out. The list is loaded into valores by cargarListado, and onItemClick reads the tapped
 * row back from that same list, so the two must stay in step. Opening a form requires the GPS
 * provider to be enabled. Each location fix received through the LocationListener callbacks is
 * stored as a Tracking row.
 */
package bo.gob.ine.sice.ipp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import bo.gob.ine.sice.ipp.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipp.adaptadores.BoletaAdapter;
import bo.gob.ine.sice.ipp.entidades.Boleta;
import bo.gob.ine.sice.ipp.entidades.DataBase;
import bo.gob.ine.sice.ipp.entidades.Flujo;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Pregunta;
import bo.gob.ine.sice.ipp.entidades.Proyecto;
import bo.gob.ine.sice.ipp.entidades.Tracking;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ipp.herramientas.Movil;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BoletasActivity extends ActionBarActivityDownload implements AdapterEvents, LocationListener {

	/**
	 * Set to this activity in onCreate and cleared only when the user exits with a double back
	 * press.
	 */
	public static Activity self;
	private Context context;
	private ListView list;
	
	protected LocationManager locationManager;
    
    /**********************
	 * Variables de Lista
	 **********************/
    private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String, Object>>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		self = this;
		setContentView(R.layout.activity_main);

        Proyecto proyecto = new Proyecto();
        // Shows the project code and app version when the user's project opens, and a fixed title
        // otherwise.
        if (proyecto.abrir(Usuario.getProyecto()))
            getSupportActionBar().setTitle(" " + proyecto.get_codigo() + " (v." + Parametros.version + ")");
        else
		    getSupportActionBar().setTitle(" INE - SICE");
        
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
		
        list = (ListView) findViewById(R.id.list_view);
        
        context = this;
        // Stays null if the service is missing, in which case isActive reports false.
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        
        // Must run after list is assigned, because cargarListado sets the adapter on it.
        cargarListado();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_boletas, menu);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_asignacion:
                // Downloading is refused while any informant is still unconsolidated, that is,
                // while the count is above zero.
                if (Informante.contarSinConsolidar() == 0) {
                    try {
                        startProgress();
                        // Set before the task starts, so the name of the list-reload method is
                        // already stored in the inherited successMethod field.
                        successMethod = "cargarListado";
                        new DownloadFile().execute(new URL("http://webdata.example/ipp/siceAsignacion.aspx?serie=" + Movil.getSerie() + "&version=" + Parametros.version));
                    } catch (Exception e) {
                        errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                    }
                } else {
                    errorMessage(null, "Falta Consolidar!", Html.fromHtml("Debe consolidar primero antes de descargar los datos"));
                }
                return true;
            case R.id.action_preguntas:
                if (Informante.contarSinConsolidar() == 0) {
                    try {
                        startProgress();
                        // For the question-data download, the follow-up is success, which
                        // refreshes flow and question rules rather than the list.
                        successMethod = "success";
                        new DownloadFile().execute(new URL("http://webdata.example/ipp/siceDatosTablet.aspx?serie=" + Movil.getSerie() + "&version=" + Parametros.version));
                    } catch (Exception e) {
                        errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                    }
                } else {
                    errorMessage(null, "Falta Consolidar!", Html.fromHtml("Debe consolidar primero antes de descargar los datos"));
                }
                return true;
            case R.id.action_apk:
                try {
                    startProgress();
                    new DownloadApk().execute(new URL("http://consolidation.example/ipp_consolida/apk/ine_sice_ipp.apk"));
                } catch (Exception e) {
                    errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                }
                return true;
            case R.id.action_backup:
                // A null result from backup means the zip could not be written.
                if (backup() == null) {
                    errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
                } else {
                    exitoMessage(null, "INE", Html.fromHtml("Se guardó la copia de seguridad correctamente."));
                }
                return true;
            case R.id.action_upload:
                // The upload always sends a fresh backup, so a failed backup also stops the
                // upload.
                String file = backup();

                if (file == null) {
                    errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
                } else {
                    try {
                        startProgress();
                        // The Upload task receives the zip name returned by backup and the target
                        // endpoint as its two arguments.
                        new Upload().execute(file, "http://consolidation.example/ipp_consolida/index.php/c_sqlite/zip");
                    } catch (Exception e) {
                        errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                    }
                }
                return true;
            case R.id.action_about:
                Proyecto proyecto = new Proyecto();
                final StringBuilder message = new StringBuilder();
                if (proyecto.abrir(Usuario.getProyecto())) {
                    message.append("<b>INE - SICE - " + proyecto.get_codigo() + "</b><br/>");
                } else {
                    message.append("<b>INE - SICE</b><br/>");
                }
                message.append("<b>Versión aplicacion:</b> ").append(Parametros.version).append("<br/>");
                message.append("<b>Versión boleta:</b> ").append(Proyecto.getVersion()).append("<br/>");
                message.append("<b>Usuario:</b> ");
                message.append(Usuario.getNombreUsuario());
                // The device serial is shown in grey below the user name.
                message.append("<br/><br/><font color='#999999'><b>ID:</b> ");
                message.append(Movil.getSerie());
                message.append("</font>");
                informationMessage(null, "Acerca de ...", Html.fromHtml(message.toString()));
                return true;
            case R.id.action_cerrar:
                // Logs out and closes this screen.
                Usuario.cerrarSesion();
                finish();
                return true;
			default:
				return super.onOptionsItemSelected(item);
        }
    }

    // Mostrar Listado de Boletas
    public void cargarListado() {
        try {
            Boleta tipoBoletas = new Boleta();
            // A failure while building or setting the adapter is caught below, leaving the old
            // adapter in place.
            valores = tipoBoletas.obtenerListado(Usuario.getProyecto());
            BoletaAdapter adapter = new BoletaAdapter(this, valores);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            exp.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml("No se pudo cargar el listado de boletas."));
        }
    }
    
    public void success(){
        // Actualizar reglas de flujos y preguntas
        Flujo flujo = new Flujo();
        // Rules are refreshed for both flows and questions after new question data is downloaded.
        flujo.updateRegla();
        Pregunta pregunta = new Pregunta();
        pregunta.updateRegla();
    }
    
    private String backup(){
    	// Locale.ENGLISH keeps the digits in the name ASCII. The minute-level pattern means two
    	// backups in the same minute get the same name, and the second one truncates and
    	// overwrites the first.
    	Format formatter = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH);
    	// Only the file name is returned, without dirBak, and it is set to null if any IOException
    	// occurs.
    	String res = formatter.format(new Date()) + ".zip";
		String file = DataBase.getFileDB();
		String zip = dirBak + res;
        try {
        	File directory = new File(dirBak);
        	if (!directory.exists()) {
        		if (!directory.mkdirs()) errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el directorio."));
        	} 
            FileOutputStream fos = new FileOutputStream(zip);
            ZipOutputStream zos = new ZipOutputStream(fos);
            // The zip holds one entry named after the database file, without its directory path.
            ZipEntry ze = new ZipEntry(new File(file).getName());
            zos.putNextEntry(ze);
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // The database is copied in chunks of up to 1024 bytes until read signals end of
            // stream with -1.
            while ((len = fis.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
            fis.close();
            zos.close();
        } catch (IOException ex) {
        	ex.printStackTrace();
        	res = null;
        }
		return res;
    }
    
    /***********************************
	 * Eventos de la Lista de Boletas
	 ***********************************/
    @Override
	public void onItemClick(int mPosition) {
		try {
			// Forms can be opened only with GPS enabled. Otherwise the tap opens the location
			// settings instead.
			if (isActive()) {
				Map<String, Object> values = valores.get(mPosition);
				Bundle bundle = new Bundle();
				// A cast failure here, for example a non-Integer id, is caught below and the tap
				// does nothing.
				bundle.putInt("IdBoleta", (Integer) values.get("id_boleta"));
				Intent main = new Intent(getApplicationContext(), MainActivity.class);
				main.putExtras(bundle);
				startActivity(main);
			} else {
				activate();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onLongItemClick(int mPosition) {
	}
	
	// Salir
    static private long back_pressed;
 
    @Override
    public void onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago. For example, a press at t
        // followed by one at t+1500 gives t+2000 > t+1500, so the app exits.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            self = null;
            super.onBackPressed();
        } else
            Toast.makeText(getBaseContext(), "Presione de nuevo para salir!", Toast.LENGTH_SHORT).show();
        // Updated on every press, so a third slow press starts a new two-second window.
        back_pressed = System.currentTimeMillis();
    } 
    
    // Ubicación a Recorrido
	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();

		try {
			Tracking recorrido = new Tracking();
			recorrido.nuevo();
			recorrido.setlatitud(lat);
			recorrido.setlongitud(lon);
			// The control time is stored in whole seconds, not milliseconds.
			recorrido.sethora_control(System.currentTimeMillis() / 1000);
			recorrido.set_usucre(Usuario.getLogin());
			// Any failure to save the fix is only logged, and the fix is dropped.
			recorrido.guardar();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	public boolean isActive() {
		// Only the GPS provider counts. Network location alone leaves forms locked.
		if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}

	public void activate() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Uses the context saved in onCreate, which is this activity.
		context.startActivity(intent);
	}
}
