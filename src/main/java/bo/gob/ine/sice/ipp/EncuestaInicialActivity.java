/*
 * Shows the questions flagged for this window, for one informant at one questionnaire level, as a
 * vertical list of question views. It fills them from any answers already stored, then checks and
 * saves them. onCreate reads the ids from the intent, builds the pregs array and sets discard;
 * onCreateOptionsMenu uses idNivel and discard to hide actions. guardar validates every view,
 * writes the Informante and one Encuesta row per question, rebuilds the informant's description
 * and asks Flujo for the next question before leaving. Level 0 returns to the listing screen and
 * the other levels return to the informant screen.
 */
package bo.gob.ine.sice.ipp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.Flujo;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Pregunta;
import bo.gob.ine.sice.ipp.entidades.Respuesta;
import bo.gob.ine.sice.ipp.entidades.RolPermiso;
import bo.gob.ine.sice.ipp.entidades.Siguiente;
import bo.gob.ine.sice.ipp.entidades.Upm;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ipp.preguntas.Abierta;
import bo.gob.ine.sice.ipp.preguntas.Autocompletar;
import bo.gob.ine.sice.ipp.preguntas.Cerrada;
import bo.gob.ine.sice.ipp.preguntas.Decimal;
import bo.gob.ine.sice.ipp.preguntas.Fecha;
import bo.gob.ine.sice.ipp.preguntas.Memoria;
import bo.gob.ine.sice.ipp.preguntas.Multiple;
import bo.gob.ine.sice.ipp.preguntas.Numero;
import bo.gob.ine.sice.ipp.preguntas.PreguntaView;
import bo.gob.ine.sice.ipp.preguntas.ValorTipo;

import java.util.ArrayList;
import java.util.Map;

public class EncuestaInicialActivity extends ActionBarActivityNavigator {
	/**
	 * Variables globales de cada ventana
	 */
	private IdInformante idInformante;
	/**
	 * Questionnaire level: 0 gives the red "Listado" bar, and any other value gives "Encuesta". It
	 * also decides how the informant code is built and which save overload guardar calls.
	 */
	private int idNivel;
	private int idBoleta;
	/**
	 * One view per question row, in codigo_pregunta order. Index 0 holds the identifying answer:
	 * it gets the first focus, its response is the initial descripcion, and at level 1 it supplies
	 * the numeric suffix of the code.
	 */
	private PreguntaView pregs[];
	private Encuesta encuesta;
	/**
	 * Parent informant: its description replaces [NOMBRE] in question texts, and guardar stores it
	 * as parent only when its id_asignacion is above 0.
	 */
	private IdInformante idPadre;
	/**
	 * Becomes true when at least one question already has a stored answer, meaning an existing
	 * record is being edited; it gates the discard and change-UPM menu items.
	 */
	private boolean discard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encuesta_inicial);
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with IdInformante, IdNivel, IdBoleta and IdPadre.
		Bundle extras = getIntent().getExtras();
		idInformante = new IdInformante(extras.getIntArray("IdInformante"));
		idNivel = extras.getInt("IdNivel");
		idBoleta = extras.getInt("IdBoleta");
		idPadre = new IdInformante(extras.getIntArray("IdPadre"));
		if (idNivel == 0) {
			getSupportActionBar().setTitle(" Listado");
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#dd0000")));
		} else {
			getSupportActionBar().setTitle(" Encuesta");
		}
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		encuesta = new Encuesta();
		LinearLayout lay = (LinearLayout) findViewById(R.id.layout_encuesta_inicial);
		Pregunta pregunta = new Pregunta();
		// Only rows of this form and level with mostrar_ventana = 1 are shown, ordered by
		// codigo_pregunta; when none match, the else branch shows an error tied to the "finish"
		// key.
		if (pregunta
				.abrir("id_boleta = " + idBoleta + "  AND id_nivel = "
						+ idNivel + " AND mostrar_ventana = 1",
						"codigo_pregunta")) {
			// The instruction is read once, from the first row only, before the loop starts.
			if (pregunta.get_instruccion() != null) {
				informationMessage(null, "Lea con atenci\u00f3n.", Html.fromHtml(pregunta.get_instruccion()));
			}
			pregs = new PreguntaView[pregunta.count()];
			int count = 0;
			do {
				String nombrePreg = pregunta.get_pregunta();
				Informante inf = new Informante();
				// The parent is opened again for every row; when it exists, each [NOMBRE]
				// placeholder becomes its description wrapped in <i> tags, otherwise the text
				// stays as stored.
				if (inf.abrir(idPadre)) {
					nombrePreg = nombrePreg.replace("[NOMBRE]", "<i>" + inf.get_descripcion() + "</i>");
				}
				inf.free();
				// The question type selects the view class: Numero and NumeroVivienda share
				// Numero, and Cerrada, Multiple and ValorTipo load their options from Respuesta.
				// Memoria receives earlier answers for the same question code in the assignment's
				// UPM.
				switch (pregunta.get_id_tipo_pregunta()) {
					case Abierta:
						pregs[count] = new Abierta(this,
							pregunta.get_id_pregunta(),
							pregunta.get_id_seccion(),
							pregunta.get_codigo_pregunta(),
							nombrePreg,
							pregunta.get_longitud(),
							pregunta.get_codigo_especial());
						break;
					case Cerrada:
						Map<Integer, String> resp = Respuesta.getRespuestas(pregunta.get_id_pregunta());
						pregs[count] = new Cerrada(this, pregunta.get_id_pregunta(),
							pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), 
							nombrePreg, resp,pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
						break;
					case Numero:
					case NumeroVivienda:
						pregs[count] = new Numero(this, pregunta.get_id_pregunta(),
							pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), 
							nombrePreg, pregunta.get_longitud(),
							pregunta.get_codigo_especial());
						break;
					case Decimal:
						pregs[count] = new Decimal(this, pregunta.get_id_pregunta(),
							pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), 
							nombrePreg, pregunta.get_longitud(),
							pregunta.get_codigo_especial());
						break;
					case Multiple:
						Map<Integer, String> resp2 = Respuesta.getRespuestas(pregunta.get_id_pregunta());
						pregs[count] = new Multiple(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
							pregunta.get_codigo_pregunta(), nombrePreg, resp2, pregunta.get_codigo_especial());
						break;
					case Fecha:
						pregs[count] = new Fecha(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
							pregunta.get_codigo_pregunta(), nombrePreg, pregunta.get_codigo_especial());
						break;
					case Memoria:
						String[] resp3 = Encuesta.getRespuesta(Asignacion.get_upm(idInformante.id_asignacion), 
							pregunta.get_codigo_pregunta());
						pregs[count] = new Memoria(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
							pregunta.get_codigo_pregunta(), nombrePreg, pregunta.get_codigo_especial(),
								resp3);
						break;
					case Autocompletar:
						pregs[count] = new Autocompletar(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
								pregunta.get_codigo_pregunta(), nombrePreg, pregunta.get_catalogo(), pregunta.get_codigo_especial());
						break;
					case ValorTipo:
						Map<Integer, String> resp4 = Respuesta.getRespuestas(pregunta.get_id_pregunta());
						pregs[count] = new ValorTipo(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
							pregunta.get_codigo_pregunta(), nombrePreg, resp4, pregunta.get_codigo_especial());
						break;
				}
				// Looks for the stored answer in row fila = 1 for this informant and question, so
				// a reopened record shows what was saved before.
				if (encuesta.abrir(idInformante.where() + 
						" AND id_pregunta = " + pregunta.get_id_pregunta() + " AND fila = 1", null)){
					try {
						// Cerrada and ValorTipo restore their choice by answer id, while Multiple
						// and Autocompletar restore it by answer code; every type then gets its
						// text, observation and state.
						switch (pregunta.get_id_tipo_pregunta()) {
							case Cerrada:
							case ValorTipo:
								pregs[count].setIdResp(encuesta.get_id_respuesta());
								break;
							case Multiple:
							case Autocompletar:
								pregs[count].setCodResp(encuesta.get_codigo_respuesta());
						}
						pregs[count].setResp(encuesta.get_respuesta());
						pregs[count].setObservacion(encuesta.get_observacion());
						pregs[count].setEstado(encuesta.get_apiestado());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					discard = true;
				}
				// The same Encuesta object is reused for every question, so it is freed before the
				// next lookup.
				encuesta.free();
				lay.addView(pregs[count]);
				count++;
			} while (pregunta.siguiente());
			pregs[0].setFocus();
		} else {
			errorMessage("finish", "Error!", Html.fromHtml("No se encontraron preguntas."));
		}		
		pregunta.free();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_encuesta_inicial, menu);
		// At level 1, discard stays hidden for roles without the "boleta" permission even when
		// answers exist; at other levels it shows only when discard is true.
		if (this.idNivel == 1 && !RolPermiso.tienePermiso(Usuario.getRol(), "boleta")) {
            MenuItem item = menu.findItem(R.id.action_discard);
            item.setVisible(false);
        } else if (!this.discard) {
            MenuItem item = menu.findItem(R.id.action_discard);
            item.setVisible(false);
        }
		// Changing the UPM is offered only at levels 0 and 1, and only for a record that already
		// has answers.
		if (this.idNivel > 1 || !discard) {
            MenuItem item = menu.findItem(R.id.action_change);
            item.setVisible(false);
        }
        // Previous is always hidden here; back navigation goes through onBackPressed.
        MenuItem item = menu.findItem(R.id.action_previous);
        item.setVisible(false);
		invalidateOptionsMenu();
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
			// Asks for confirmation first; the "descartar" key matches the name of the method
			// below that annuls the informant.
			case R.id.action_discard:
				this.decisionMessage("descartar", null, "\u00bfDesea borrar?", 
					Html.fromHtml("Se perdera la informaci\u00f3n."));
				return true;
			case R.id.action_next:
				this.guardar();
				return true;
			// Level 0 goes to the listing for the assignment's UPM. A new informant (correlativo
			// 0) goes to the informant screen for the assignment's UPM, and an existing one uses
			// its own UPM, falling back to the assignment's when it cannot be opened.
			case R.id.action_previous: {
				Asignacion asignacion = new Asignacion();
				asignacion.abrir(idInformante.id_asignacion);
				if (idNivel == 0) {
					this.irListado(asignacion.get_id_upm());
				} else {
					if (idInformante.correlativo == 0) {
						irInformante(asignacion.get_id_upm(), idNivel, idPadre, idBoleta);
					} else {
						Informante informante = new Informante();
						if (informante.abrir(idInformante)) {
							irInformante(informante.get_id_upm(), idNivel, idPadre, idBoleta);
						} else {
							irInformante(asignacion.get_id_upm(), idNivel, idPadre, idBoleta);
						}
						informante.free();
					}
				}
		        asignacion.free();
				this.finish();
            	return true;
			}
			// Lets the user pick another UPM code from the current user's project list; on Aceptar
			// the informant is moved to that UPM and, at level 1, its code is given the new
			// prefix.
			case R.id.action_change: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("UPM");
				final Spinner upmSpinner = new Spinner(this);
				ArrayList<String> spinnerArray = new ArrayList<>();
				Upm upm = new Upm();
				ArrayList<Map<String,Object>> values = upm.obtenerListado(Usuario.getProyecto(), String.valueOf(Usuario.getUsuario()));
        		for (Map map: values) {
					spinnerArray.add(map.get("codigo").toString());
        		}
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				upmSpinner.setAdapter(spinnerArrayAdapter);
				builder.setView(upmSpinner);
				// The dialog cannot be dismissed by back or an outside touch, only by its two
				// buttons; Cancelar has no listener and just closes it.
				builder.setCancelable(false);
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Upm upm = new Upm();
						if (upm.abrir("codigo = '" + upmSpinner.getSelectedItem() + "'", null)) {
							Informante informante = new Informante();
							if (informante.abrir(idInformante)) {
								// Navigation afterwards uses the informant's own stored level and
								// parent instead of this activity's fields.
								int id = informante.get_id_nivel();
								IdInformante idP = informante.get_id_informante_padre();
								informante.editar();
								informante.set_id_upm(upm.get_id_upm());
								if (informante.get_id_nivel().intValue() == 1) {
									String cod = informante.get_codigo();
									// Keeps the last four characters of the old code ("-007") after
									// the new UPM code, so the code must hold at least four
									// characters or substring throws.
									cod = upm.get_codigo() + cod.substring(cod.length() - 4, cod.length());
									informante.set_codigo(cod);
								}
								// At level 0 the new UPM id goes to the listing; at other levels
								// it goes to the informant screen. The screen then finishes so it
								// is not left on the back stack.
								informante.guardar();
								if (idNivel == 0) {
									irListado(upm.get_id_upm());
								} else {
									irInformante(upm.get_id_upm(), id, idP, idBoleta);
								}
								finish();
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 el informante."));
							}
							informante.free();
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
						}
						upm.free();
					}
				});
				builder.setNegativeButton("Cancelar", null);
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
    }

    /**
     * Annuls by setting the informant state to ANULADO rather than deleting rows, then leaves for
     * the assignment's UPM. When the informant cannot be opened, it shows an error and stays.
     */
    public void descartar() {
        Informante informante = new Informante();
        if (informante.abrir(this.idInformante)) {
            informante.editar();
            informante.set_apiestado(Estado.ANULADO);
            informante.guardar();
			if (idNivel == 0) {
				irListado(Asignacion.get_upm(idInformante.id_asignacion));
			} else {
				irInformante(Asignacion.get_upm(idInformante.id_asignacion), idNivel, idPadre, idBoleta);
			}
			finish();
        } else {
            this.errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 el informante."));
        }
        informante.free();
    }
	
	/**
	 * Runs in two phases. The first checks every view and stops at the first failure with a
	 * message, focusing the view for most failures. The second creates or edits the informant and
	 * writes the answers. Nothing is written unless every view passes.
	 */
	public void guardar() {
		try {
			for (PreguntaView p:pregs) {
				// Views marked NOAPLICA, SENIEGA or NOSABE skip every check below.
				if (p.getEstado() != Estado.NOAPLICA && p.getEstado() != Estado.SENIEGA && p.getEstado() != Estado.NOSABE) {
					// A code of "-1" (or "-1.0" from a number view) is treated as no value
					// entered.
					if (p.getCodResp().equals("-1") || p.getCodResp().equals("-1.0")) {
						errorMessage(null, "Error!", Html.fromHtml("Debe introducir/seleccionar un valor."));
						p.setFocus();
						return;
					} else if (p.getCodResp().equals("-3") || p.getCodResp().equals("-3.0")) {
						errorMessage(null, "Error!", Html.fromHtml("Debe esperar a que el GPS obtenga la se\u00f1al."));
						return;
					} else if (p instanceof Numero || p instanceof Decimal) {
						Pregunta pregunta = new Pregunta();
						if (pregunta.abrir(p.getId())) {
							try {
								// Each bound is enforced only when it is above 0. With minimo 1
								// and maximo 10, "12" fails and "5" passes; with both 0 any number
								// passes. A code that is not a number throws and is reported by
								// the catch below with the same range message.
								if ((Float.parseFloat(p.getCodResp()) < pregunta.get_minimo() && pregunta.get_minimo() > 0)
										|| (Float.parseFloat(p.getCodResp()) > pregunta.get_maximo() && pregunta.get_maximo() > 0)) {
									errorMessage(null, "Error!", Html.fromHtml(String.format("El valor debe estar entre %d y %d",
											pregunta.get_minimo(), pregunta.get_maximo())));
									p.setFocus();
									return;
								}
							} catch (Exception e) {
								errorMessage(null, "Error!", Html.fromHtml(String.format("El valor debe estar entre %d y %d",
										pregunta.get_minimo(), pregunta.get_maximo())));
								p.setFocus();
								return;
							}
						} else {
							this.errorMessage(null, "Error!", Html.fromHtml("No existe la pregunta."));
							return;
						}
					} else if (p instanceof Abierta) {
						Pregunta pregunta = new Pregunta();
						if (pregunta.abrir(p.getId())){
							// Compares the parsed response code to minimo; there is no local catch
							// here, so a parse failure reaches the outer catch and its message is
							// shown.
							if (Float.parseFloat(p.getCodResp()) < pregunta.get_minimo() && pregunta.get_minimo() > 0){
								errorMessage(null, "Error!", Html.fromHtml(String.format("La longitud debe ser %d",
										pregunta.get_minimo())));
								p.setFocus();
								return;
							}
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No existe la pregunta."));
							return;
						}
					}
				}
			}
			Informante informante = new Informante();
			boolean flag = false;
			String codigo;
			// Correlativo 0 means a new informant, so flag is true only when nuevo() succeeds;
			// otherwise the stored one is opened and editar() must succeed.
			if (idInformante.correlativo == 0) {
				flag = informante.nuevo();
			} else {
				informante.abrir(idInformante);
			}
			if (flag || informante.editar()) {
				informante.set_id_informante(idInformante);
				informante.set_id_usuario(Usuario.getUsuario());
				if (idPadre.id_asignacion > 0) {
					informante.set_id_informante_padre(idPadre);
				}
				informante.set_id_nivel(idNivel);
				// Level 1 codes are the UPM code plus the first answer padded to three digits: "7"
				// gives "-007", "42" gives "-042", and "123" or longer is appended unchanged.
				if (idNivel == 1) {
					if (flag) {
						codigo = Upm.getCodigo(idInformante.id_asignacion);
					} else {
						Upm upm = new Upm();
						if (informante.get_id_upm() == null) {
							if (upm.abrir(Asignacion.get_upm(idInformante.id_asignacion))) {
								codigo = upm.get_codigo();
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
								upm.free();
								informante.free();
								return;
							}
						} else {
							if (upm.abrir(informante.get_id_upm())) {
								codigo = upm.get_codigo();
							} else {
								errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
								upm.free();
								informante.free();
								return;
							}
						}
						upm.free();
					}
					if (codigo != null) {
						switch (pregs[0].getResp().length()) {
							case 1:
								codigo += "-00" + pregs[0].getResp();
								break;
							case 2:
								codigo += "-0" + pregs[0].getResp();
								break;
							default:
								codigo += "-" + pregs[0].getResp();
								break;
						}
					} else {
						errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
						return;
					}
				} else {
					// Below or above level 1, a new informant gets "999" and an existing one keeps
					// its stored code.
					if (flag) {
						codigo = "999";
					} else {
						codigo = informante.get_codigo();
					}
				}
				// Levels 0 and 1 are set to the assignment's UPM on every save; deeper levels keep
				// the UPM they already have.
				if (idNivel < 2) {
					informante.set_id_upm(Asignacion.get_upm(idInformante.id_asignacion));
				}
				informante.set_codigo(codigo);
				informante.set_descripcion(pregs[0].getResp());
				if (flag) {
					informante.set_usucre(Usuario.getLogin());
				} else {
					informante.set_usumod(Usuario.getLogin());
				}
				// Each level saves through its own overload: level 0 with the assignment, level 1
				// plainly, and deeper levels under the parent. The returned id replaces the field,
				// so a new informant's correlativo is used from here on; null means the save
				// failed.
				switch (idNivel) {
					case 0:
						idInformante = informante.guardarLV(idInformante.id_asignacion);
						break;
					case 1:
						idInformante = (IdInformante)informante.guardar();
						break;
					default:
						idInformante = informante.guardar(idPadre);
						break;
				}
				if (idInformante != null) {
					String descripcion = "";
					// Writes one Encuesta row per view at fila 1, keyed by assignment, correlativo
					// and question id, and edits the row when it already exists. usucre is set on
					// both paths.
					for (PreguntaView preg: pregs) {
						if (encuesta.abrir(idInformante.where() + " AND id_pregunta = " + preg.getId()
								+ " AND fila = 1", null)) {
							encuesta.editar();
						} else {
							encuesta.nuevo();
						}
						encuesta.set_id_encuesta(new IdEncuesta(idInformante.id_asignacion, 
							idInformante.correlativo, preg.getId(), 1));
						encuesta.set_id_respuesta(preg.getIdResp());
						encuesta.set_codigo_respuesta(preg.getCodResp());
						encuesta.set_respuesta(preg.getResp());
						encuesta.set_observacion(preg.getObservacion());
						encuesta.set_usucre(Usuario.getLogin());
						encuesta.set_apiestado(preg.getEstado());
						encuesta.guardar();
						// Codes 997, 998 and 999 are left out of the description; every other
						// response is appended with a trailing space, so "Juan" and "Perez" give
						// "Juan Perez ".
						if (!preg.getCodResp().equals("997") && !preg.getCodResp().equals("998") && 
								!preg.getCodResp().equals("999")){
							descripcion += preg.getResp() + " ";
						}
					}
					// finish() takes effect only after this method returns, so the description
					// update and the navigation below still run.
					this.finish();
					encuesta.free();
					if (informante.abrir(idInformante)) {
						if (informante.editar()) {
							informante.set_descripcion(descripcion);
							informante.guardar();
						}
					}
					// The next question is found from the last answered one; any id above 0 moves
					// on, and 0 or less shows "Final inesperado".
					int idPregunta = Encuesta.ultima(idInformante);
					Flujo flujo = new Flujo();
					Siguiente idSiguiente;
					if ((idSiguiente = flujo.siguiente(idInformante, idPregunta)).idSiguiente > 0) {
						Pregunta pregunta = new Pregunta();
						if (pregunta.abrir(idSiguiente.idSiguiente)) {
							if (idNivel == 0) {
								irListado(Asignacion.get_upm(idInformante.id_asignacion));
							} else {
								// The informant is reopened to get its UPM, falling back to the
								// assignment's UPM when it has none.
								if (informante.abrir(idInformante)) {
									if (informante.get_id_upm() == null) {
										irInformante(Asignacion.get_upm(idInformante.id_asignacion), idNivel, idPadre, idBoleta);
									} else {
										irInformante(informante.get_id_upm(), idNivel, idPadre, idBoleta);
									}
								} else {
									this.errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 el informante."));
								}
							}
							this.finish();
						} else {
							this.errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la pregunta."));
						}
						pregunta.free();
					} else {
						this.errorMessage(null, "Error!", Html.fromHtml("Final inesperado."));
					}
				} else {
					this.errorMessage(null, "Error!", Html.fromHtml("No se pudo guardar."));
				}
			} else {
				this.errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el informante."));
			}
			informante.free();
		} catch (Exception e) {
			this.errorMessage(null, "Error!", Html.fromHtml(String.valueOf(e.getMessage())));
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike the previous action, this always uses the assignment's UPM, even for an existing
		// informant.
		Asignacion asignacion = new Asignacion();
		asignacion.abrir(this.idInformante.id_asignacion);
		if (this.idNivel == 0) {
			this.irListado(asignacion.get_id_upm());
		} else {
			this.irInformante(asignacion.get_id_upm(), idNivel, this.idPadre, idBoleta);
		}	        
		asignacion.free();
		this.finish();
	}
}
