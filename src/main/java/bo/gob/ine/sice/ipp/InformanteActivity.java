/*
 * Lists the records under one UPM at level 1, or the child records of one parent informant at
 * level 2, and routes each user gesture to the matching survey, summary or list screen. Tap, long
 * tap and swipe callbacks arrive with a position that indexes into valores, the same list that was
 * handed to the adapter, so valores must be reloaded whenever stored data changes. idTemp carries
 * the chosen record from a tap or long tap into the later dialog callbacks cambiar and continuar.
 * Most navigation paths start another screen and then finish this one.
 */
package bo.gob.ine.sice.ipp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ipp.adaptadores.AdapterMove;
import bo.gob.ine.sice.ipp.adaptadores.InformanteAdapter;
import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.Flujo;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Pregunta;
import bo.gob.ine.sice.ipp.entidades.RolPermiso;
import bo.gob.ine.sice.ipp.entidades.Siguiente;
import bo.gob.ine.sice.ipp.entidades.Upm;
import bo.gob.ine.sice.ipp.entidades.UpmEnviada;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityBluetooth;
import bo.gob.ine.sice.ipp.herramientas.Desbloqueo;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class InformanteActivity extends ActionBarActivityBluetooth
		implements AdapterEvents, AdapterMove {

	/**
	 * idNivel picks the depth shown: 1 lists the informants of the UPM, and 2 lists children of
	 * idPadre. idBoleta picks the level-2 title and is passed on to every screen opened from here.
	 */
	private int idNivel, idBoleta;
	/**
	 * Row maps from Informante.obtenerListado. A row's keys include id_asignacion, correlativo,
	 * id_usuario, apiestado and codigo.
	 */
	private ArrayList<Map<String, Object>> valores = new ArrayList<>();
	private ListView list;
	/**
	 * idPadre is the parent record from the intent, with id_asignacion 0 at the top level. idTemp
	 * is the record a pending dialog will act on.
	 */
	private IdInformante idPadre, idTemp;
	private String strUpm;
	/**
	 * When true, taps toggle row selection instead of navigating. It starts false.
	 */
	private boolean seleccionable = false;
	/**
	 * When not null, it is passed as a third argument to the Bluetooth send.
	 */
	private String ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_informante);
		list = (ListView) findViewById(R.id.list_view);

		Bundle bundle = getIntent().getExtras();
		idUpm = bundle.getInt("IdUpm");
		idNivel = bundle.getInt("IdNivel");
		idBoleta = bundle.getInt("IdBoleta");
		// IdPadre is an int array that IdInformante turns into an assignment and correlativo pair.
		idPadre = new IdInformante(bundle.getIntArray("IdPadre"));
		strUpm = Upm.getCodigoDescripcion(idUpm);

		// Level 1 shows the UPM code description, or a generic title when that is empty. Level 2
		// shows products for boletas 1 and 2 and livestock for boleta 3. Other levels keep the
		// default title.
		switch (idNivel) {
			case 1:
				if (!strUpm.equals(""))
					getSupportActionBar().setTitle(" " + strUpm);
				else
					getSupportActionBar().setTitle(" Informante");
				break;
			case 2:
				switch (idBoleta) {
					case 1:
					case 2:
						getSupportActionBar().setTitle(" Productos");
						break;
					case 3:
						getSupportActionBar().setTitle(" Ganado");
						break;
					default:
						getSupportActionBar().setTitle(" Informante");
						break;
				}
				break;
		}

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_activity);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		cargarListado();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_informante, menu);

		// At level 1 there is no parent to summarise, so the summary action is hidden. Adding is
		// allowed only for roles with the "boleta" permission.
		if (idNivel == 1) {
			MenuItem item = menu.findItem(R.id.action_resumen);
			item.setVisible(false);
			if (!RolPermiso.tienePermiso(Usuario.getRol(), "boleta"))
				menu.findItem(R.id.action_add).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Logging out also finishes the main screen through its static reference and clears
			// that reference, so no signed-in screen is left on the back stack.
			case R.id.action_cerrar:
				Usuario.cerrarSesion();
				MainActivity.self.finish();
				MainActivity.self = null;
				finish();
				return true;
			case R.id.action_resumen:
				resumen();
				return true;
			case R.id.action_add:
				agregarInformante();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Before a new record is created, at level 2 the parent must not be concluded. After that the
	 * flow depends on the assignment. On a first visit (revisita 0) it goes straight to the
	 * initial survey with correlativo 0. On a revisit it goes to the previous-informant picker,
	 * passing the parent's earlier informant, or (0,0) at the top level.
	 */
	private void agregarInformante() {
		Integer id;
		if (idNivel > 1) {
			Informante informante = new Informante();
			informante.abrir(idPadre);
			if (informante.get_apiestado() == Estado.CONCLUIDO) {
				errorMessage(null, "Error!",
						Html.fromHtml("La boleta fue concluída.")
				);
				informante.free();
				return;
			}
			informante.free();
		}
		// A null id means the current user has no assignment on this UPM, so nothing can be added.
		id = Asignacion.get_asignacion(idUpm, Usuario.getUsuario());
		if (id == null)
			errorMessage(null, "Error!",
					Html.fromHtml("UPM no asignada.")
			);
		else {
			Asignacion asig = new Asignacion();
			if (asig.abrir(id)) {
				if (asig.get_revisita() == 0) {
					irEncuestaInicial(
							new IdInformante(
									Asignacion.get_asignacion(idUpm, Usuario.getUsuario()), 0
							),
							idNivel, idPadre, idBoleta
					);
					finish();
				} else {
					if (idPadre.id_asignacion == 0)
						irInformanteAnterior(
								idNivel, asig.get_id_upm(),
								idPadre, new IdInformante(0, 0)
						);
					else {
						Informante informante = new Informante();
						if (informante.abrir(idPadre))
							irInformanteAnterior(
									idNivel, asig.get_id_upm(),
									idPadre, informante.get_id_informante_anterior()
							);
						else
							errorMessage(null, "Error!",
									Html.fromHtml("No se encontró el informante.")
							);
						informante.free();
					}
					finish();
				}
			} else
				errorMessage(null, "Error!",
						Html.fromHtml("No se pudo abrir la asignación.")
				);
			asig.free();
		}
	}

	/**
	 * Level 1 loads all informants of the UPM. Level 2 loads non-cancelled children of idPadre,
	 * ordered by state and then by correlativo, both descending. A new adapter replaces the old
	 * one, so list positions always match the fresh valores. Failures are only printed, and the
	 * previous list stays on screen.
	 */
	public void cargarListado() {
		try {
			Informante informante = new Informante();
			if (idPadre.id_asignacion == 0)
				valores = informante.obtenerListado(idUpm);
			else {
				valores = informante.obtenerListado(
						"apiestado <> 'ANULADO' AND id_asignacion_padre = "
								+ idPadre.id_asignacion + " AND correlativo_padre = "
								+ idPadre.correlativo,
						" apiestado DESC, correlativo DESC "
				);
			}
			InformanteAdapter adaptador =
					new InformanteAdapter(this, valores, idNivel);
			list.setAdapter(adaptador);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Reassigns the record in idTemp to the user in id and rewrites the login suffix of its
	 * description. For example, "Tienda - a" becomes "Tienda - b", where b is the login of the new
	 * user. Text before the first " - " is kept, and a description with no separator gets the
	 * suffix appended.
	 */
	public void cambiar() {
		Informante informante = new Informante();
		if (informante.abrir(idTemp)) {
			informante.editar();
			informante.set_id_usuario(id);
			informante.set_descripcion(
					informante.get_descripcion().split(" - ")[0] + " - " +
							Usuario.getLogin(id)
			);
			informante.guardar();
			cargarListado();
		} else
			errorMessage(null, "Error!",
					Html.fromHtml("No se encontró el informante.")
			);
		informante.free();
	}

	/**
	 * At level 1 the whole UPM is backed up with (0,0). At level 2 only the parent record is
	 * backed up. The UPM is first marked as sent, and a mark is created only if none exists.
	 */
	public void enviar() {
		IdInformante boleta;
		if (idNivel == 1)
			boleta = new IdInformante(0, 0);
		else
			boleta = idPadre;

		UpmEnviada upm = new UpmEnviada();
		if (!upm.abrir(idUpm)) {
			upm.nuevo();
			upm.set_id_upm(idUpm);
			upm.guardar();
		}
		upm.free();

		// The backup file is renamed with the user's login as a prefix. If the rename succeeds,
		// the progress indicator starts and the renamed path is sent. If it fails, the original
		// path is sent and no progress indicator is shown.
		String file = dirBak + backup(boleta, 1);
		File login = new File(dirBak + Usuario.getLogin() + "_" + backup(boleta, 1));
		if (new File(file).renameTo(login)) {
			startProgress();
			if (ids == null)
				new BluetoothClient().execute(String.valueOf(id), String.valueOf(login));
			else
				new BluetoothClient().execute(String.valueOf(id),
						String.valueOf(login), ids);
		} else {
			if (ids == null)
				new BluetoothClient().execute(String.valueOf(id), file);
			else
				new BluetoothClient().execute(String.valueOf(id), file, ids);
		}
	}

	/**
	 * The summary opens only when the parent's last answered question can be loaded. Otherwise the
	 * tap does nothing.
	 */
	private void resumen() {
		int idPregunta = Encuesta.ultima(idPadre);
		Pregunta pregunta = new Pregunta();
		if (pregunta.abrir(idPregunta)) {
			irResumen(idPadre, 0, idBoleta);
			finish();
		}
		pregunta.free();
	}

	/**
	 * Reopens the initial survey for the record in idTemp with its own level and parent. It is
	 * called directly or after a correct unlock code.
	 */
	public void continuar() {
		Informante informante = new Informante();
		if (informante.abrir(idTemp))
			irEncuestaInicial(informante.get_id_informante(),
					informante.get_id_nivel(), informante.get_id_informante_padre(),
					idBoleta
			);
		else
			errorMessage(null, "Error!",
					Html.fromHtml("No se encontró el informante.")
			);
		informante.free();
	}

	// Pide un código de desbloqueo antes de reabrir una boleta concluida
	public void continuarConcluido(final int idAsignacion, final int idCorrelativo) {
		// The dialog shows the assignment, the correlativo and a random number from 11 to 99. The
		// code typed in must equal, ignoring case, what Desbloqueo.obtenerCodigo derives from
		// those same three values. The dialog cannot be dismissed by touching outside it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Codigo");

		final LinearLayout layoutPrincipal = new LinearLayout(this);
		layoutPrincipal.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				)
		);
		layoutPrincipal.setOrientation(LinearLayout.VERTICAL);

		TextView textMensaje = new TextView(this);
		final int iRandom = Desbloqueo.randomNumber(11, 99);
		textMensaje.setText(" Introduzca código de acceso:\n **"
				+ idAsignacion + "\n **" + idCorrelativo + "\n **" + iRandom);
		layoutPrincipal.addView(textMensaje);

		final EditText cod = new EditText(this);
		cod.setSingleLine();
		layoutPrincipal.addView(cod);

		alert.setView(layoutPrincipal);
		alert.setCancelable(false);

		alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String strCodTelefono = Desbloqueo.obtenerCodigo(idAsignacion, idCorrelativo, iRandom);
				if (cod.getText().toString().equalsIgnoreCase(strCodTelefono))
					continuar();
				else
					errorMessage(null, "Error!",
							Html.fromHtml("Código incorrecto.")
					);
			}
		});
		alert.setNegativeButton("Cancelar", null);

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Users with the "reasignar" permission do not navigate by default. If the UPM is not yet
	 * sent, the tap opens a user picker whose choice is applied by cambiar on idTemp. If the UPM
	 * is already sent, only the user's own rows continue.
	 */
	public void onItemClick(int mPosition) {
		boolean flag = true;
		final Map<String, Object> values = valores.get(mPosition);
		if (RolPermiso.tienePermiso(Usuario.getRol(), "reasignar")) {
			flag = false;
			UpmEnviada upm = new UpmEnviada();
			if (upm.abrir(idUpm)) {
				if ((int) values.get("id_usuario") == Usuario.getUsuario())
					flag = true;
				else
					errorMessage(null, "Error!",
							Html.fromHtml("La UPM ya fue enviada.")
					);
			} else {
				idTemp = new IdInformante(
						(int) values.get("id_asignacion"),
						(int) values.get("correlativo")
				);
				selectionMessage("cambiar", Html.fromHtml("Usuario"),
						Usuario.partners(0), (Integer) values.get("id_usuario")
				);
			}
			upm.free();
		}
		if (flag) {
			try {
				// In selection mode, SELECCIONADO turns back into ELABORADO, and only the owner
				// can select a row. The change lives only in valores, and rebuilding the adapter
				// shows it.
				if (seleccionable) {
					if (values.get("apiestado").equals("SELECCIONADO"))
						values.put("apiestado", "ELABORADO");
					else if ((int) values.get("id_usuario")
							== Usuario.getUsuario())
						values.put("apiestado", "SELECCIONADO");
					else {
						Usuario usuario = new Usuario();
						if (usuario.abrir((int) values.get("id_usuario"))) {
							errorMessage(null, "Error!",
									Html.fromHtml("Solo " + usuario.get_nombre() + " "
											+ usuario.get_paterno() + " puede editar.")
							);
						} else
							errorMessage(null, "Error!",
									Html.fromHtml("No se encontró el usuario.")
							);
						usuario.free();
					}
					InformanteAdapter adaptador =
							new InformanteAdapter(this, valores, idNivel);
					list.setAdapter(adaptador);
				} else {
					IdInformante idInformante = new IdInformante(
							(int) values.get("id_asignacion"),
							(int) values.get("correlativo")
					);
					// Without selection mode, the flow finds the question after the last answered
					// one. If it belongs to this level and the row is the user's own, the survey
					// resumes there. Otherwise level 1 goes down into the children list and level
					// 2 shows the summary.
					int idPregunta = Encuesta.ultima(idInformante);

					Siguiente idSiguiente = (new Flujo()).siguiente(idInformante, idPregunta);
					if (idSiguiente.idSiguiente > 0) {
						Pregunta pregunta = new Pregunta();
						if (pregunta.abrir(idSiguiente.idSiguiente)) {
							if (pregunta.get_id_nivel() == idNivel
									&& (int) values.get("id_usuario")
									== Usuario.getUsuario()) {
								irEncuesta(
										new IdEncuesta(idInformante.id_asignacion,
												idInformante.correlativo,
												idSiguiente.idSiguiente,
												idSiguiente.fila
										),
										idNivel, idBoleta
								);
								finish();
							} else {
								if (idNivel == 1) {
									irInformante(Asignacion.get_upm(
											idInformante.id_asignacion),
											idNivel + 1, idInformante, idBoleta
									);
									finish();
								} else {
									irResumen(idInformante, 0, idBoleta);
									finish();
								}
							}
						} else
							errorMessage(null, "Error!",
									Html.fromHtml("No se encontró la pregunta.")
							);
						pregunta.free();
					} else {
						// A next question id of 0 or less means the flow is finished, so the
						// summary is shown.
						irResumen(idInformante, 0, idBoleta);
						finish();
					}
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	/**
	 * Long tap reopens a record for editing and is limited to its owner. A concluded record first
	 * asks for an unlock code through continuarConcluido. Any other record goes to the initial
	 * survey with its parent rebuilt from the row, or (0,0) when the row has no
	 * id_asignacion_padre.
	 */
	public void onLongItemClick(int mPosition) {
		boolean flag = true;
		final Map<String, Object> values = valores.get(mPosition);
		if (RolPermiso.tienePermiso(Usuario.getRol(), "reasignar")) {
			flag = false;
			UpmEnviada upm = new UpmEnviada();
			if (upm.abrir(idUpm)) {
				if ((int) values.get("id_usuario") == Usuario.getUsuario())
					flag = true;
				else
					errorMessage(null, "Error!",
							Html.fromHtml("La UPM ya fue enviada.")
					);
			} else {
				idTemp = new IdInformante(
						(int) values.get("id_asignacion"),
						(int) values.get("correlativo")
				);
				selectionMessage("cambiar", Html.fromHtml("Usuario"),
						Usuario.partners(0), (Integer) values.get("id_usuario")
				);
			}
		}
		if (flag) {
			try {
				if ((int) values.get("id_usuario") == Usuario.getUsuario()) {
					Informante informante = new Informante();
					if (informante.abrir(new IdInformante(
							(int) values.get("id_asignacion"),
							(int) values.get("correlativo")))) {
						if (informante.get_apiestado() == Estado.CONCLUIDO) {
							idTemp = informante.get_id_informante();
							continuarConcluido(informante.get_id_informante().id_asignacion,
									informante.get_id_informante().correlativo
							);
						} else {
							// This local idPadre hides the field. It holds the parent of the
							// tapped row, not the parent of this list.
							Object id = values.get("id_asignacion_padre");
							IdInformante idPadre;
							if (id == null)
								idPadre = new IdInformante(0, 0);
							else {
								idPadre = new IdInformante(
										(int) id,
										(int) values.get("correlativo_padre")
								);
							}

							irEncuestaInicial(
									new IdInformante(
											(int) values.get("id_asignacion"),
											(int) values.get("correlativo")
									),
									(Integer) values.get("id_nivel"),
									idPadre, idBoleta
							);
							finish();
						}
					} else
						errorMessage(null, "Error!",
								Html.fromHtml("No se encontró el informante.")
						);
					informante.free();
				} else {
					Usuario usuario = new Usuario();
					if (usuario.abrir((int) values.get("id_usuario"))) {
						errorMessage(null, "Error!",
								Html.fromHtml("Solo " + usuario.get_nombre() + " "
										+ usuario.get_paterno() + " puede editar.")
						);
					} else
						errorMessage(null, "Error!",
								Html.fromHtml("No se encontró el usuario.")
						);
					usuario.free();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// At level 2, back reopens the list the parent belongs to. The parent's own UPM is used,
		// or the UPM of its assignment when it has none.
		if (idNivel > 1) {
			Informante informante = new Informante();
			if (informante.abrir(idPadre)) {
				if (informante.get_id_upm() == null)
					irInformante(
							Asignacion.get_upm(informante.get_id_informante().id_asignacion),
							informante.get_id_nivel(),
							informante.get_id_informante_padre(), idBoleta
					);
				else
					irInformante(
							informante.get_id_upm(), informante.get_id_nivel(),
							informante.get_id_informante_padre(), idBoleta
					);

				finish();
			} else
				errorMessage(null, "Error!",
						Html.fromHtml("No se encontró el informante.")
				);
			informante.free();
		} else
			super.onBackPressed();
	}

	// Intercambia el código del elemento con el anterior
	public void onLeft(int mPosition) {
		// Only level 2 rows can be reordered. Codes start at 1, and code 1 is never moved: codigo
		// > 2 keeps code 2 from swapping into slot 1. For example, codigo 5 becomes 4 and the row
		// coded 4 becomes 5, and both are looked up only among non-cancelled siblings.
		if (idNivel == 2) {
			final Map<String, Object> values = valores.get(mPosition);

			int codigo = Integer.valueOf((String) values.get("codigo"));
			if (codigo > 2) {
				Informante informante = new Informante();
				if (informante.abrir(
						"apiestado <> 'ANULADO' AND id_asignacion_padre = "
								+ idPadre.id_asignacion + " AND correlativo_padre = "
								+ idPadre.correlativo + " AND codigo = " + codigo,
						null
				)) {
					Informante informante2 = new Informante();
					if (informante2.abrir(
							"apiestado <> 'ANULADO' AND id_asignacion_padre = "
									+ idPadre.id_asignacion + " AND correlativo_padre = "
									+ idPadre.correlativo + " AND codigo = " + (codigo - 1),
							null
					)) {
						informante.editar();
						informante.set_codigo(String.valueOf(codigo - 1));
						informante.guardar();
						informante2.editar();
						informante2.set_codigo(String.valueOf(codigo));
						informante2.guardar();
						cargarListado();
					} else
						errorMessage(null, "Error!",
								Html.fromHtml("No se encontró el informante.")
						);
					informante2.free();
				} else
					errorMessage(null, "Error!",
							Html.fromHtml("No se encontró el informante.")
					);
				informante.free();
			}
		}
	}

	// Intercambia el código del elemento con el siguiente
	public void onRight(int mPosition) {
		if (idNivel == 2) {
			final Map<String, Object> values = valores.get(mPosition);

			int codigo = Integer.valueOf((String) values.get("codigo"));
			// Code 1 is fixed, and the last code cannot move right. For example, with contar
			// returning 6, codigo 5 swaps with 6, and codigo 6 is left alone.
			if (codigo > 1 && codigo < Informante.contar(idPadre)) {
				Informante informante = new Informante();
				if (informante.abrir(
						"apiestado <> 'ANULADO' AND id_asignacion_padre = "
								+ idPadre.id_asignacion + " AND correlativo_padre = "
								+ idPadre.correlativo + " AND codigo = " + codigo,
						null
				)) {
					Informante informante2 = new Informante();
					if (informante2.abrir(
							"apiestado <> 'ANULADO' AND id_asignacion_padre = "
									+ idPadre.id_asignacion + " AND correlativo_padre = "
									+ idPadre.correlativo + " AND codigo = " + (codigo + 1),
							null
					)) {
						// Both rows are saved before the list reloads, so the new positions match
						// the swapped codes.
						informante.editar();
						informante.set_codigo(String.valueOf(codigo + 1));
						informante.guardar();
						informante2.editar();
						informante2.set_codigo(String.valueOf(codigo));
						informante2.guardar();
						cargarListado();
					} else
						errorMessage(null, "Error!",
								Html.fromHtml("No se encontró el informante.")
						);
					informante2.free();
				} else
					errorMessage(null, "Error!",
							Html.fromHtml("No se encontró el informante.")
					);
				informante.free();
			}
		}
	}

}
