/*
 * Shows the section summary of one informant and turns taps on its rows into navigation between
 * summaries, informant lists and survey questions. The informant id, section id and boleta id come
 * from the launching intent. Tapping a section header switches to that section's summary or to an
 * informant list, while tapping a question opens the survey there. That only happens if the row
 * belongs to the current user and the informant, or its parent, is ELABORADO. INCOMPLETO
 * informants first ask for confirmation and CONCLUIDO ones ask for an unlock code, and both keep
 * the row in inf for continuar to use. Back returns to the informant list.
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
import bo.gob.ine.sice.ipp.adaptadores.ResumenAdapter;
import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Seccion;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ipp.herramientas.Desbloqueo;

import java.util.ArrayList;
import java.util.Map;

public class ResumenActivity extends ActionBarActivityNavigator implements AdapterEvents {
    /**
     * May be replaced by the parent's id when a tapped section belongs to a higher level, so later
     * clicks and back navigation use the parent.
     */
    private IdInformante	idInformante;
    private int				idSeccion;
    private int				idBoleta;
    
    private ListView list;
    private ArrayList<Map<String, Object>>	valores = new ArrayList<>();
    /**
     * The row picked before a confirmation or unlock dialog; continuar reads it, so it must be set
     * first.
     */
    private Map<String, Object> inf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resumen);

        getSupportActionBar().setTitle(" Resumen");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);

        Bundle bundle = getIntent().getExtras();

        // Rebuilt from the int array that the caller packed.
        this.idInformante = new IdInformante(bundle.getIntArray("IdInformante"));
        this.idSeccion	  = bundle.getInt("IdSeccion");
        this.idBoleta     = bundle.getInt("IdBoleta");

        this.cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        // The conclude action stays hidden on this screen.
        menu.findItem(R.id.action_incompleta).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;

        switch (item.getItemId()) {
            case R.id.action_resumen:
                Informante informante = new Informante();
                // A level 1 informant passes its own id to irConsistencia, any deeper one passes
                // its parent's id.
                if(informante.abrir(this.idInformante)) {
                    if(informante.get_id_nivel() == 1) {
                        irConsistencia(informante.get_id_informante());
                    }
                    else {
                        irConsistencia(informante.get_id_informante_padre());
                    }
                }
                else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                // Freed whether or not abrir succeeded.
                informante.free();
                break;
            case R.id.action_incompleta:
                decisionMessage("terminar", null, "Fin de boleta", Html.fromHtml("¿Desea concluir la boleta?"));
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }
    /**
     * Loads the summary rows for the current informant, section and boleta and attaches a new
     * adapter; an exception is printed and leaves the list as it was.
     */
    private void cargarListado() {
        try {
            Informante informante = new Informante();
            this.valores = informante.resumen(this.idInformante, this.idSeccion, this.idBoleta);

            ResumenAdapter adaptador = new ResumenAdapter(this, this.valores);
            this.list.setAdapter(adaptador);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Requires inf to be set. When mostrar_ventana is 0, it jumps to the stored question and row.
     * Otherwise it reopens the informant's initial screen. Either way this activity finishes once
     * it has navigated.
     */
    public void continuar() {
        if ((int) this.inf.get("mostrar_ventana") == 0) {
            IdEncuesta idEnc = new IdEncuesta(
                    (int) this.inf.get("id_asignacion"),
                    (int) this.inf.get("correlativo"),
                    (int) this.inf.get("id_pregunta"),
                    (int) this.inf.get("fila")
            );

            int idNiv = (int) this.inf.get("id_nivel");

            irEncuesta(idEnc, idNiv, this.idBoleta);

            finish();
        } else {
            Informante informante = new Informante();
            // The informant is rebuilt from the assignment and correlativo of the stored row, not
            // from idInformante.
            if (informante.abrir(new IdInformante(
                            (int) this.inf.get("id_asignacion"),
                            (int) this.inf.get("correlativo")
                    )
            )) {
                irEncuestaInicial(
                        informante.get_id_informante(),
                        informante.get_id_nivel(),
                        informante.get_id_informante_padre(),
                        this.idBoleta
                );
                // Finishes only on success, so a missing informant leaves the summary open with
                // the error shown.
                finish();
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            informante.free();
        }
    }

    /**
     * Shows a non-cancelable dialog that lists the assignment, the correlativo and a random number
     * from Desbloqueo.randomNumber(11, 99). It asks for a code, and a match with
     * Desbloqueo.obtenerCodigo for those same three numbers calls continuar, which relies on inf
     * having been set by the caller.
     */
    public void continuarConcluido(final int idAsignacion, final int idCorrelativo) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Codigo");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textMensaje = new TextView(this);

        // Final so the listener checks against the same number the dialog showed.
        final int iRandom = Desbloqueo.randomNumber(11, 99);

        textMensaje.setText(
                " Introduzca código de acceso:\n **" + idAsignacion + "\n **" + idCorrelativo + "\n **" + iRandom
        );
        linearLayout.addView(textMensaje);

        final EditText cod = new EditText(this);
        cod.setSingleLine();
        linearLayout.addView(cod);

        alertDialog.setView(linearLayout);
        // Back or an outside tap cannot dismiss it; only the two buttons close it, and Cancelar
        // has no listener, so it just closes.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String strCodTelefono = Desbloqueo.obtenerCodigo(idAsignacion, idCorrelativo, iRandom);

                        // The typed code is compared ignoring case.
                        if (cod.getText().toString().equalsIgnoreCase(strCodTelefono)) {
                            continuar();
                        } else {
                            // The dialog is already closed here, so another try means tapping the
                            // row again, which draws a new random number.
                            errorMessage(
                                    null,
                                    "Error!",
                                    Html.fromHtml("Código incorrecto.")
                            );
                        }
                    }
                }
        );

        alertDialog.setNegativeButton("Cancelar", null);

        AlertDialog dialog = alertDialog.create();

        dialog.show();
    }

    @Override
    public void onItemClick(int mPosition) {
        try {
            Map<String, Object> pregunta = valores.get(mPosition);

            // Rows with no id_pregunta are section headers; all others are questions.
            if(pregunta.get("id_pregunta") == null) {
                Seccion seccion = new Seccion();
                if(seccion.abrir((int) pregunta.get("id_seccion"))) {
                    // A header without id_asignacion belongs to the current informant's chain,
                    // while one with it points at a specific informant.
                    if(pregunta.get("id_asignacion") == null) {
                        Informante informante = new Informante();
                        if(informante.abrir(this.idInformante)) {
                            // Climbs only one level: an informant at level 3 tapping a level 1
                            // section moves to its level 2 parent, the levels still differ, and
                            // the informant list branch below runs.
                            if(informante.get_id_nivel() > seccion.get_id_nivel()) {
                                this.idInformante = informante.get_id_informante_padre();
                                informante.free();
                                informante.abrir(this.idInformante);
                            }

                            // Compared through intValue so the boxed Integer values match by
                            // number rather than by identity.
                            if(informante.get_id_nivel().intValue() == seccion.get_id_nivel().intValue()) {
                                if(this.idSeccion == seccion.get_id_seccion()) {
                                    // Tapping the section already shown passes -1 instead of its
                                    // id.
                                    irResumen(this.idInformante, -1, this.idBoleta);
                                }
                                else {
                                    irResumen(this.idInformante, seccion.get_id_seccion(), this.idBoleta);
                                }
                                finish();
                            }
                            else {
                                // When the levels differ, opens the informant list at the
                                // section's level with this informant as parent, under the UPM of
                                // its assignment.
                                irInformante(
                                        Asignacion.get_upm(informante.get_id_informante().id_asignacion),
                                        seccion.get_id_nivel(),
                                        informante.get_id_informante(),
                                        this.idBoleta
                                );
                                finish();
                            }
                        }
                        else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                        }
                        informante.free();
                    }
                    else {
                        // Opens the summary of the informant named by the header row, at that
                        // header's section.
                        irResumen(
                                new IdInformante(
                                        (int) pregunta.get("id_asignacion"),
                                        (int) pregunta.get("correlativo")
                                ),
                                seccion.get_id_seccion(),
                                this.idBoleta
                        );
                        finish();
                    }
                }
                else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró la seccion."));
                }
                // Freed on every path through the header branch.
                seccion.free();
            }
            else {
                Informante informante = new Informante();
                if(informante.abrir(this.idInformante)) {
                    // An informant below level 1 can also be edited when its parent is ELABORADO;
                    // if the parent cannot be opened this stays false.
                    boolean ver_elaborado = false;
                    if (informante.get_id_nivel() > 1) {
                        Informante informante_padre = new Informante();
                        if (informante_padre.abrir(informante.get_id_informante_padre())) {
                            if (informante_padre.get_apiestado()
                                    == Estado.ELABORADO) {
                                ver_elaborado = true;
                            } else {
                                ver_elaborado = false;
                            }
                        }
                        informante_padre.free();
                    }

                    // Only the user recorded on the row may open the question; others see that
                    // user's name in the error.
                    if ((int) pregunta.get("id_usuario") == Usuario.getUsuario()) {
                        if (informante.get_apiestado()
                                == Estado.ELABORADO || ver_elaborado) {

                            // mostrar_ventana 0 jumps straight to the stored question and row; any
                            // other value opens the informant's initial screen.
                            if ((int) pregunta.get("mostrar_ventana") == 0) {
                                IdEncuesta idEnc = new IdEncuesta(
                                        (int) pregunta.get("id_asignacion"),
                                        (int) pregunta.get("correlativo"),
                                        (int) pregunta.get("id_pregunta"),
                                        (int) pregunta.get("fila")
                                );

                                int idNiv = (int) pregunta.get("id_nivel");

                                irEncuesta(idEnc, idNiv, this.idBoleta);
                            } else {
                                irEncuestaInicial(
                                        informante.get_id_informante(),
                                        informante.get_id_nivel(),
                                        informante.get_id_informante_padre(),
                                        this.idBoleta
                                );
                            }

                            finish();
                        } else {
                            // Only INCOMPLETO and CONCLUIDO have a branch; any other state leaves
                            // the tap without effect.
                            switch (informante.get_apiestado()) {
                                case INCOMPLETO:
                                    // Stored before the dialog so that continuar has the row to
                                    // work from.
                                    this.inf = pregunta;
                                    decisionMessage(
                                            "continuar",
                                            null,
                                            "¿Continuar?",
                                            Html.fromHtml("La boleta se marcó como incompleta.<br/>Si continúa volverá al estado encuestando.<br/>¿Desea continuar?")
                                    );

                                    break;
                                case CONCLUIDO:
                                    this.inf = pregunta;
                                    this.continuarConcluido(
                                            informante.get_id_informante().id_asignacion,
                                            informante.get_id_informante().correlativo
                                    );
                                    break;
                            }
                        }
                    }
                    else {
                        Usuario usuario = new Usuario();
                        if(usuario.abrir((int) pregunta.get("id_usuario"))) {
                            errorMessage(
                                    null,
                                    "Error!",
                                    Html.fromHtml("Solo " + usuario.get_nombre() + " " + usuario.get_paterno() + " puede editar.")
                            );
                        }
                        else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el usuario."));
                        }
                        usuario.free();
                    }
                }
                else {
                    errorMessage(null, "Error!", Html.fromHtml("No existe el informante."));
                }
                informante.free();
            }
        }
        catch (Exception ex) {
            // Missing keys or bad casts in the row end up here and are only printed.
            ex.printStackTrace();
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        Map<String, Object> pregunta = this.valores.get(mPosition);

        // Only section headers that carry no id_informante react to a long press.
        if(pregunta.get("id_pregunta") == null && pregunta.get("id_informante") == null) {
            Seccion seccion = new Seccion();
            if(seccion.abrir((int) pregunta.get("id_seccion"))) {
                Informante informante = new Informante();
                if(informante.abrir(this.idInformante)) {
                    // Same one-level climb to the parent as in onItemClick, which also changes
                    // idInformante for later actions.
                    if(informante.get_id_nivel() > seccion.get_id_nivel()) {
                        this.idInformante = informante.get_id_informante_padre();
                        informante.free();
                        informante.abrir(this.idInformante);
                    }

                    // A CONCLUIDO informant blocks the jump; both objects are freed before the
                    // early return because the frees below would be skipped.
                    if (informante.get_apiestado() == Estado.CONCLUIDO) {
                        errorMessage(
                                null,
                                "Error!",
                                Html.fromHtml("La boleta fue concluída.")
                        );
                        informante.free();
                        seccion.free();
                        return;
                    } else {
                        // Jumps to the first question of the section at row 1 only when the levels
                        // match and the section is open (abierta 1); otherwise nothing happens.
                        if (informante.get_id_nivel().intValue() == seccion.get_id_nivel().intValue() && seccion.get_abierta() == 1) {
                            int idPregunta = seccion.getPrimeraPregunta(seccion.get_id_seccion());

                            irEncuesta(new IdEncuesta(this.idInformante.id_asignacion, this.idInformante.correlativo, idPregunta, 1), informante.get_id_nivel(), this.idBoleta);
                            finish();
                        }
                    }
                }
                else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                informante.free();
            }
            else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la sección."));
            }
            seccion.free();
        }
    }

    /**
     * Replaces the default back behaviour and returns to the informant list at this informant's
     * level, under its parent and UPM.
     */
    @Override
    public void onBackPressed() {
        Informante informante = new Informante();
        if(informante.abrir(this.idInformante)) {
            int idUpm = Asignacion.get_upm(informante.get_id_informante().id_asignacion);
            int idNiv = informante.get_id_nivel();
            IdInformante idPad = informante.get_id_informante_padre();
            
            // The values are copied out first, so the informant can be freed before navigating.
            informante.free();
            irInformante(idUpm, idNiv, idPad, this.idBoleta);
            finish();
        }
        else {
            // If the informant is missing, the screen stays open with the error.
            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
    }
}
