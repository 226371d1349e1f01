/*
 * Shows one survey question at a time for an informant and moves the interviewer through the
 * questionnaire. onCreate restores the answer key from the intent extras or the saved state, opens
 * the informant and calls dibujarPregunta. dibujarPregunta loads the question, adds section and
 * informant headers, fills the [NOMBRE] placeholder, builds the widget for the question type,
 * preloads any stored answer and adds the widget to the layout. Menu actions call guardar
 * (validate, store, then siguiente), anterior (store, then step back through Flujo), the
 * observation dialog and the summary. siguiente and anterior change the shared idEncuesta, idNivel
 * and informante before clearing the layout and redrawing, so the key must be set before
 * dibujarPregunta runs.
 */
package bo.gob.ine.sice.ipp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.ipp.entidades.Asignacion;
import bo.gob.ine.sice.ipp.entidades.Catalogo;
import bo.gob.ine.sice.ipp.entidades.Encuesta;
import bo.gob.ine.sice.ipp.entidades.Flujo;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.Informante;
import bo.gob.ine.sice.ipp.entidades.Pregunta;
import bo.gob.ine.sice.ipp.entidades.Respuesta;
import bo.gob.ine.sice.ipp.entidades.Seccion;
import bo.gob.ine.sice.ipp.entidades.Siguiente;
import bo.gob.ine.sice.ipp.entidades.Upm;
import bo.gob.ine.sice.ipp.entidades.Usuario;
import bo.gob.ine.sice.ipp.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ipp.herramientas.Parametros;
import bo.gob.ine.sice.ipp.preguntas.Abierta;
import bo.gob.ine.sice.ipp.preguntas.Autocompletar;
import bo.gob.ine.sice.ipp.preguntas.Calendario;
import bo.gob.ine.sice.ipp.preguntas.Cantidad;
import bo.gob.ine.sice.ipp.preguntas.Cerrada;
import bo.gob.ine.sice.ipp.preguntas.CerradaBucle;
import bo.gob.ine.sice.ipp.preguntas.CerradaInformante;
import bo.gob.ine.sice.ipp.preguntas.Decimal;
import bo.gob.ine.sice.ipp.preguntas.Fecha;
import bo.gob.ine.sice.ipp.preguntas.Formula;
import bo.gob.ine.sice.ipp.preguntas.Foto;
import bo.gob.ine.sice.ipp.preguntas.Gps;
import bo.gob.ine.sice.ipp.preguntas.HoraMinuto;
import bo.gob.ine.sice.ipp.preguntas.Memoria;
import bo.gob.ine.sice.ipp.preguntas.MesAnio;
import bo.gob.ine.sice.ipp.preguntas.Multiple;
import bo.gob.ine.sice.ipp.preguntas.Numero;
import bo.gob.ine.sice.ipp.preguntas.Precio;
import bo.gob.ine.sice.ipp.preguntas.PreguntaView;
import bo.gob.ine.sice.ipp.preguntas.Prioridad;
import bo.gob.ine.sice.ipp.preguntas.ValorTipo;

import java.util.Map;

public class EncuestaActivity extends ActionBarActivityNavigator {

    /**
     * Receives the section header, the informant header and the question widget. Callers clear it
     * with removeAllViews before every redraw.
     */
    private LinearLayout layout;
    /**
     * Single answer record, reused across calls. It is reopened by idEncuesta.where() in
     * dibujarPregunta, guardar and anterior. After guardar opens the observation dialog it stays
     * open, so pasarObservado can save or free it.
     */
    private Encuesta encuesta;
    /**
     * Key of the current answer. Its id_pregunta and fila decide which question and row
     * dibujarPregunta shows, and the informant id it carries is swapped when the flow moves to
     * another informant.
     */
    private IdEncuesta idEncuesta;
    /**
     * idNivel is the level of the question on screen. siguiente and anterior compare it with the
     * level of the target question to stay, go down to child informants or go back to the parent.
     * idBoleta is only passed on to other screens and to Pregunta.cierre.
     */
    private int idNivel, idBoleta;
    private Informante informante;
    /**
     * Last result of Flujo.siguiente. It is kept in the saved state so a recreated activity gets
     * it back.
     */
    private Siguiente idSiguiente;
    /**
     * Widget of the question on screen, replaced on every draw. The menu handlers, guardar,
     * anterior and siguiente read the answer from it.
     */
    private PreguntaView preg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encuesta);
        getSupportActionBar().setTitle(" Encuesta");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_activity);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        layout = (LinearLayout) findViewById(R.id.layoutEncuesta);

        // Starts empty. It is opened against the key only when an answer is loaded or saved.
        encuesta = new Encuesta();
        Bundle bundle = getIntent().getExtras();
        // On a fresh start the key comes from the intent and idSiguiente starts blank. After
        // recreation the four values written in onSaveInstanceState are read back, so the same
        // question and row are drawn again.
        if(savedInstanceState==null) {
            idEncuesta = new IdEncuesta(bundle.getIntArray("IdEncuesta"));
            idNivel = bundle.getInt("IdNivel");
            idBoleta = bundle.getInt("IdBoleta");
            idSiguiente = new Siguiente();
        } else {
            idEncuesta = new IdEncuesta(savedInstanceState.getIntArray("IdEncuesta"));
            idNivel = savedInstanceState.getInt("IdNivel");
            idBoleta = savedInstanceState.getInt("IdBoleta");
            idSiguiente = new Siguiente(savedInstanceState.getIntArray("IdSiguiente"));
        }
        // Must be opened before dibujarPregunta, because the informant header and several widget
        // types read from it.
        informante = new Informante();
        informante.abrir(idEncuesta.getIdInformante());

        dibujarPregunta();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // These keys must match the ones read in onCreate, or a recreated screen would lose its
        // place.
        state.putIntArray("IdEncuesta", idEncuesta.toArray());
        state.putInt("IdNivel", idNivel);
        state.putInt("IdBoleta", idBoleta);
        state.putIntArray("IdSiguiente", idSiguiente.toArray());
    }

    /**
     * Hands the camera's result to the question on screen (Foto).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. A failing widget only logs, so the screen stays open.
        if (resultCode == RESULT_OK) {
            try {
                preg.onActivityResult(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encuesta, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for this screen's own items. Any other id is left to the base class.
        boolean bRet = true;
        switch (item.getItemId()) {
            case R.id.action_next:
                guardar();
                break;
            case R.id.action_previous:
                anterior();
                break;
            case R.id.action_nota:
                // The string "observar" matches the method below that copies the entered text into
                // the widget.
                observationMessage("observar", Html.fromHtml("Introduzca la observación:"), preg.getObservacion());
                break;
            case R.id.action_resumen:
                resumen();
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }

    /**
     * Draws the question named by idEncuesta.id_pregunta. It expects an empty layout: onCreate
     * starts with one, and siguiente and anterior call removeAllViews first. If the question is
     * missing, only an error dialog is shown.
     */
    private void dibujarPregunta() {
        String p;
        Pregunta pregunta = new Pregunta();
        // The lookup is a raw where clause built from the numeric question id.
        if (pregunta.abrir("id_pregunta = " + idEncuesta.id_pregunta, null)) {
            Seccion seccion = new Seccion();
            // The section title is added only if the section opens. The Seccion object is freed in
            // either case.
            if(seccion.abrir(pregunta.get_id_seccion())) {
                TextView modulo = new TextView(this);
                modulo.setText(Html.fromHtml(seccion.get_seccion()));
                modulo.setTextSize(Parametros.fontPreg);
                modulo.setTextColor(Color.parseColor("#006600"));
                layout.addView(modulo);
            }
            seccion.free();
            // The level always follows the question being drawn, whatever the caller set before.
            idNivel = pregunta.get_id_nivel();
            // Only informants above level 1 get a header. The value of HS03_0003_1 in row 1 picks
            // its form: with no value, a product line with underscores removed; with a value, name
            // and age.
            if (idNivel > 1) {
                TextView informanteTextView = new TextView(this);
                String edad = Encuesta.obtenerValor(idEncuesta.getIdInformante(), "HS03_0003_1", 1);
                if (edad == null)
                    informanteTextView.setText(Html.fromHtml("<b>Producto:</b> " + informante.get_descripcion().replace("_", "")));
                else
                    informanteTextView.setText(Html.fromHtml("<b>Nombre:</b> " + informante.get_descripcion() +
                            "<br><b>Edad:</b> " + edad));
                informanteTextView.setTextSize(Parametros.fontPreg);
                informanteTextView.setTextColor(Color.parseColor("#006600"));
                layout.addView(informanteTextView);

            }
            // The instruction pops up as a dialog on top of the freshly built screen.
            if(pregunta.get_instruccion()!=null) {
                informationMessage(null, "Lea con atención.", Html.fromHtml(pregunta.get_instruccion()));
            }
            p = pregunta.get_pregunta();
            String variable = pregunta.get_variable();
            // The variable string decides what replaces [NOMBRE]. "EXPR?one:other" evaluates EXPR
            // for this informant and row and uses "one" when the result is above 0, otherwise
            // "other". Any other string is read as a variable name.
            if(variable!=null) {
                if(variable.contains("?")) {
                    // The ? is escaped because split takes a regular expression. Only the first
                    // two parts are used.
                    String[] part = variable.split("\\?");
                    String[] sino = part[1].split(":");
                    if(Encuesta.evaluar(part[0], idEncuesta.getIdInformante(), idEncuesta.fila, pregunta.get_codigo_pregunta(), null, null) > 0)
                        p = p.replace("[NOMBRE]", sino[0].replace("_", ""));
                    else
                        p = p.replace("[NOMBRE]", sino[1].replace("_", ""));
                    // The first replace has already consumed every [NOMBRE] in p, so this third
                    // part only shows when the chosen text itself contained [NOMBRE] and the
                    // variable has a value in this row.
                    if(sino.length == 3){
                        String val = Encuesta.obtenerValor(idEncuesta.getIdInformante(), sino[2].trim(), idEncuesta.fila);
                        if (val != null)
                            p = p.replace("[NOMBRE]", val.replace("_", ""));
                    }
                }else {
                    // Looks in the current row first and falls back to row 1. For example, with
                    // row 3 empty and row 1 holding "Juan_", the text shows "Juan". If neither row
                    // has a value, [NOMBRE] stays as written.
                    String val = Encuesta.obtenerValor(idEncuesta.getIdInformante(), variable, idEncuesta.fila);
                    if (val != null)
                        p = p.replace("[NOMBRE]", val.replace("_", ""));
                    else {
                        val = Encuesta.obtenerValor(idEncuesta.getIdInformante(), variable, 1);
                        if (val != null)
                            p = p.replace("[NOMBRE]", val.replace("_", ""));
                    }
                }
            }
            // Every branch builds the widget from the text p except Calendario, which gets the raw
            // question text, so [NOMBRE] is not replaced there.
            switch (pregunta.get_id_tipo_pregunta()) {
                case Abierta:
                    preg = new Abierta(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                    break;
                case Cerrada:
                    Map<Integer, String> respuestas;
                    // The options source depends on the catalog string, checked in this order.
                    // "--" uses the question's own answers. "[cat-var]" filters catalog cat by the
                    // value of var in this row. "[name]" takes the catalog whose name is that
                    // variable's value. "(…)" works the same way but reads the stored code through
                    // obtenerCod. Any other string is a literal catalog name.
                    if (pregunta.get_catalogo().equalsIgnoreCase("--"))
                        respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    else if(pregunta.get_catalogo().contains("[") && pregunta.get_catalogo().contains("]")) {
                        if (pregunta.get_catalogo().contains("-")) {
                            // A dash splits catalog from filter variable. For "[X-Y]" this gives
                            // catalog "X" and variable "Y". Parts after a second dash are ignored.
                            String strCatalogo = pregunta.get_catalogo().replace("[", "").replace("]", "").split("-")[0];
                            String strPregunta = pregunta.get_catalogo().replace("[", "").replace("]", "").split("-")[1];
                            // The variable id_departamento is not read from the answers. It is
                            // built as "0" followed by the department of the assignment's UPM, so
                            // a department of 2 gives the filter "02".
                            String strFiltro = strPregunta.equalsIgnoreCase("id_departamento")
                                    ? "0" + Upm.getIdDepartamento(informante.get_id_informante().id_asignacion)
                                    : Encuesta.obtenerValor(idEncuesta.getIdInformante(), strPregunta, idEncuesta.fila).replace("_", "");
                            respuestas = Catalogo.getOpcionesFiltro(strCatalogo, strFiltro);
                        } else
                            respuestas = Catalogo.getOpciones(Encuesta.obtenerValor(idEncuesta.getIdInformante(),
                                pregunta.get_catalogo().replace("[", "").replace("]", ""), idEncuesta.fila).replace("_", ""));
                    } else if(pregunta.get_catalogo().contains("(") && pregunta.get_catalogo().contains(")")) {
                        if (pregunta.get_catalogo().contains("-")) {
                            String strCatalogo = pregunta.get_catalogo().replace("(", "").replace(")", "").split("-")[0];
                            String strPregunta = pregunta.get_catalogo().replace("(", "").replace(")", "").split("-")[1];
                            // Same rule as the bracket form, but the filter is the stored code of
                            // the variable rather than its value.
                            String strFiltro = strPregunta.equalsIgnoreCase("id_departamento")
                                    ? "0" + Upm.getIdDepartamento(informante.get_id_informante().id_asignacion)
                                    : Encuesta.obtenerCod(idEncuesta.getIdInformante(), strPregunta, idEncuesta.fila).replace("_", "");
                            respuestas = Catalogo.getOpcionesFiltro(strCatalogo, strFiltro);
                        } else
                            respuestas = Catalogo.getOpciones(Encuesta.obtenerCod(idEncuesta.getIdInformante(),
                                    pregunta.get_catalogo().replace("(", "").replace(")", ""), idEncuesta.fila).replace("_", ""));
                    } else
                        respuestas = Catalogo.getOpciones(pregunta.get_catalogo());
                    preg = new Cerrada(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, respuestas,
                            pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
                    break;
                case Numero:
                    preg = new Numero(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                    break;
                case Decimal:
                    preg = new Decimal(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                    break;
                case Precio:
                    preg = new Precio(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                    break;
                case Multiple:
                    respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new Multiple(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, respuestas, pregunta.get_codigo_especial());
                    break;
                case Fecha:
                    preg = new Fecha(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_codigo_especial());
                    break;
                case MesAnio:
                    preg = new MesAnio(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_codigo_especial());
                    break;
                case HoraMinuto:
                    preg = new HoraMinuto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_codigo_especial());
                    break;
                case Gps:
                    preg = new Gps(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p);
                    break;
                case Formula:
                    // The formula is evaluated in RPN form on every draw, with an empty question
                    // code, and the widget only shows the result.
                    Float val = Encuesta.evaluar(pregunta.get_rpn_formula(), idEncuesta.getIdInformante(), idEncuesta.fila, "", null, null);
                    preg = new Formula(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, val);
                    break;
                case Fotografia:
                    // The photo widget gets the informant id. The camera result comes back through
                    // onActivityResult.
                    preg = new Foto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, informante.get_id_informante());
                    break;
                case CerradaInformante:
                    Map<Long, String> rpInf;
                    // For a level 2 informant the options list comes from the parent informant.
                    // Any other level uses this informant's own list.
                    if(informante.get_id_nivel() == 2)
                        rpInf = Informante.getRespuestas(informante.get_id_informante_padre());
                    else
                        rpInf = Informante.getRespuestas(informante.get_id_informante());
                    preg = new CerradaInformante(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, rpInf, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
                    break;
                case Cantidad:
                    preg = new Cantidad(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_codigo_especial());
                    break;
                case CerradaBucle:
                    // Options are this informant's earlier answers to the question named by
                    // variable_bucle.
                    Map<Long, String> listas = Encuesta.getRespuestas(informante.get_id_informante(), pregunta.get_variable_bucle());
                    preg = new CerradaBucle(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, listas, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
                    break;
                case Autocompletar:
                    preg = new Autocompletar(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, pregunta.get_catalogo(), pregunta.get_codigo_especial());
                    break;
                case ValorTipo:
                    respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new ValorTipo(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, respuestas, pregunta.get_codigo_especial());
                    break;
                case Prioridad:
                    respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                    preg = new Prioridad(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p, respuestas,
                            pregunta.get_codigo_especifique(), pregunta.get_longitud(), pregunta.get_codigo_especial());
                    break;
                case Calendario:
                    String [] value;
                    // Without a formula the calendar starts from a blank array of 78 slots.
                    // Otherwise it gets the stored answer of the question the formula names.
                    if(pregunta.get_formula() == null)
                        value = new String[78];
                    else
                        value = Encuesta.getRespuesta(informante.get_id_informante(), pregunta.get_formula());
                    preg = new Calendario(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), pregunta.get_pregunta(), value);
                    break;
                case Memoria:
                    // Earlier answers are looked up by the UPM of the assignment, not by the
                    // informant, together with this question's code.
                    String[] rp = Encuesta.getRespuesta(Asignacion.get_upm(informante.get_id_informante().id_asignacion),
                            pregunta.get_codigo_pregunta());
                    preg = new Memoria(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(),
                            pregunta.get_codigo_pregunta(), p,
                            pregunta.get_codigo_especial(), rp);
                    break;
            }
            // Preloads a stored answer. Closed and list types take id_respuesta; Multiple,
            // Autocompletar, Prioridad and Calendario take codigo_respuesta. All of them also get
            // the text, observation and state. The row is copied back from the stored record. A
            // failure is only logged, so the question still shows, empty.
            if (encuesta.abrir(idEncuesta.where(),null)) {
                try {
                    switch (pregunta.get_id_tipo_pregunta()) {
                        case Cerrada:
                        case CerradaInformante:
                        case CerradaBucle:
                        case ValorTipo:
                            preg.setIdResp(encuesta.get_id_respuesta());
                            break;
                        case Multiple:
                        case Autocompletar:
                        case Prioridad:
                        case Calendario:
                            preg.setCodResp(encuesta.get_codigo_respuesta());
                            break;
                    }
                    preg.setResp(encuesta.get_respuesta());
                    preg.setObservacion(encuesta.get_observacion());
                    preg.setEstado(encuesta.get_apiestado());
                    idEncuesta.fila = encuesta.get_id_encuesta().fila;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Released before display so guardar and anterior can reopen it cleanly.
            encuesta.free();
            layout.addView(preg);
        } else
            errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
        // Freed on both the found and not-found paths.
        pregunta.free();
    }

    public void resumen() {
        // Opens the summary for this informant with 0 as the second argument and the same boleta,
        // then closes this screen.
        irResumen(idEncuesta.getIdInformante(), 0, idBoleta);
        finish();
    }

    public void observar() {
        // The text only goes into the widget. It is stored when guardar or anterior next writes
        // the record.
        if(buttonPressed.equals("Aceptar"))
            preg.setObservacion(observation);
    }

    public void pasarObservado() {
        // Reached after validation returned a message that is not an error. The answer is saved
        // anyway only if the user accepts and writes more than three characters. "ok" (2) is
        // refused, "ver." (4) is accepted. Otherwise the record is released and the question stays
        // on screen.
        if(buttonPressed.equals("Aceptar") && observation.length()>3) {
            encuesta.set_observacion(observation);
            encuesta.guardar();
            siguiente();
        } else
            encuesta.free();
    }

    private void guardar() {
        try {
            // Reuses the stored record and stamps the modifying user. If none exists, a new one is
            // keyed by assignment, correlativo, the widget's question id and the current row, and
            // stamped with the creating user.
            if (encuesta.abrir(idEncuesta.where(),null)) {
                encuesta.editar();
                encuesta.set_usumod(Usuario.getLogin());
            } else {
                encuesta.nuevo();
                encuesta.set_id_encuesta(new IdEncuesta(idEncuesta.id_asignacion, idEncuesta.correlativo, preg.getId(), idEncuesta.fila));
                encuesta.set_usucre(Usuario.getLogin());
            }
            // Nothing is written or advanced unless the widget reports a geoposition. Without one
            // the opened record is released.
            if (preg.bTieneGeoposicion()) {
                encuesta.set_latitud(preg.getLatitud());
                encuesta.set_longitud(preg.getLongitud());
                encuesta.set_id_respuesta(preg.getIdResp());
                encuesta.set_codigo_respuesta(preg.getCodResp());
                encuesta.set_respuesta(preg.getResp());
                encuesta.set_observacion(preg.getObservacion());
                encuesta.set_apiestado(preg.getEstado());
                // The validator's result has three cases. "Ok" saves and advances. A text starting
                // with "Error:" is shown without that six-character prefix, and the record is
                // released. Any other text opens the observation dialog, whose "pasarObservado"
                // callback may still save the answer; the record stays open until then.
                String mensaje = encuesta.isValid(preg.getCod(), preg.getCodResp(), preg.getResp());
                if (mensaje.equals("Ok")) {
                    encuesta.guardar();
                    siguiente();
                }
                else {
                    if (mensaje.startsWith("Error:")) {
                        errorMessage(null, "Error!", Html.fromHtml(mensaje.substring(6)));
                        encuesta.free();
                    } else
                        observationMessage("pasarObservado", Html.fromHtml(mensaje.substring(6)), preg.getObservacion());
                }
            } else
                encuesta.free();
        } catch (Exception e) {
            // String.valueOf makes a null exception message show as "null" instead of failing
            // again.
            errorMessage(null, "Error!", Html.fromHtml(String.valueOf(e.getMessage())));
        }
    }

    /**
     * Stores the current answer without validation and without the geoposition check, through
     * guardar(-1), then asks Flujo for the previous step. idAnterior[0] is the question id and
     * idAnterior[1] its row. A value of 0 or less means there is nothing before.
     */
    public void anterior() {
        if (encuesta.abrir(idEncuesta.where(),null)) {
            encuesta.editar();
            encuesta.set_usumod(Usuario.getLogin());
        } else {
            encuesta.nuevo();
            encuesta.set_id_encuesta(new IdEncuesta(idEncuesta.id_asignacion, idEncuesta.correlativo, preg.getId(), idEncuesta.fila));
            encuesta.set_usucre(Usuario.getLogin());
        }
        encuesta.set_id_respuesta(preg.getIdResp());
        encuesta.set_codigo_respuesta(preg.getCodResp());
        encuesta.set_respuesta(preg.getResp());
        encuesta.set_observacion(preg.getObservacion());
        encuesta.set_apiestado(preg.getEstado());
        encuesta.guardar(-1);
        Flujo flujo = new Flujo();
        int[] idAnterior = flujo.anterior(idEncuesta.getIdInformante());
        if (idAnterior[0] > 0) {
            Pregunta pregunta = new Pregunta();
            if (pregunta.abrir(idAnterior[0])) {
                // A question flagged with mostrar_ventana sends the user back to the informant's
                // initial screen. An unflagged one is redrawn only if it is on the same level;
                // otherwise an error is shown.
                if(pregunta.get_mostrar_ventana() == 0) {
                    if (pregunta.get_id_nivel() == idNivel) {
                        // Row and question must both be set before the redraw, since
                        // dibujarPregunta reads them from the key.
                        idEncuesta.fila = idAnterior[1];
                        idEncuesta.id_pregunta = idAnterior[0];
                        layout.removeAllViews();
                        dibujarPregunta();
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No existen preguntas anteriores en este nivel."));
                } else {
                    irEncuestaInicial(informante.get_id_informante(),informante.get_id_nivel(),
                            informante.get_id_informante_padre(), idBoleta);
                    finish();
                }
            } else
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
            pregunta.free();
        } else
            errorMessage(null, "Error!", Html.fromHtml("No existen preguntas anteriores en este nivel."));
    }

    public void siguiente() {
        // Flujo returns the next question and row. Above 0 means a question to show, -2 ends this
        // informant's flow, and any other value ends the survey.
        Flujo flujo = new Flujo();
        idSiguiente = flujo.siguiente(idEncuesta.getIdInformante(), idEncuesta.id_pregunta);
        if (idSiguiente.idSiguiente > 0) {
            Pregunta pregunta = new Pregunta();
            if (pregunta.abrir(idSiguiente.idSiguiente)) {
                // Same level: the next question is drawn in the row Flujo returned.
                if (pregunta.get_id_nivel() == idNivel) {
                    idEncuesta.fila = idSiguiente.fila;
                    idEncuesta.id_pregunta = idSiguiente.idSiguiente;
                    layout.removeAllViews();
                    dibujarPregunta();
                } else if (pregunta.get_id_nivel() > idNivel) {
                    if(informante.tieneHijos(idEncuesta.getIdInformante())) {
                        Siguiente idPendiente = informante.tienePendiente(idEncuesta.getIdInformante());
                        if(idPendiente == null) {
                            irInformante(Asignacion.get_upm(idEncuesta.id_asignacion), idNivel+1,
                                    informante.get_id_informante(), idBoleta);
                            finish();
                        } else {
                            // Set here and again by dibujarPregunta, which takes the level from
                            // the drawn question.
                            idNivel = pregunta.get_id_nivel();
                            idEncuesta.setIdInformante(idPendiente.idInformante);
                            informante.free();
                            // The informant is freed and reopened so headers and widgets read the
                            // child's data.
                            informante.abrir(idEncuesta.getIdInformante());
                            idEncuesta.fila = idPendiente.fila;
                            idEncuesta.id_pregunta = idPendiente.idSiguiente;
                            layout.removeAllViews();
                            dibujarPregunta();
                        }
                    } else {
                        irInformante(Asignacion.get_upm(idEncuesta.id_asignacion), idNivel+1,
                                idEncuesta.getIdInformante(), idBoleta);
                        finish();
                    }
                } else {
                    // Shallower level: looks for a pending sibling under the parent. If none is
                    // left, it returns to the parent's list at the current level.
                    Siguiente idPendiente = informante.tienePendiente(informante.get_id_informante_padre());
                    if(idPendiente == null) {
                        irInformante(Asignacion.get_upm(idEncuesta.id_asignacion), idNivel,
                                informante.get_id_informante_padre(), idBoleta);
                        finish();
                    } else {
                        idNivel = pregunta.get_id_nivel();
                        idEncuesta.setIdInformante(idPendiente.idInformante);
                        informante.free();
                        informante.abrir(idEncuesta.getIdInformante());
                        idEncuesta.fila = idPendiente.fila;
                        idEncuesta.id_pregunta = idPendiente.idSiguiente;
                        layout.removeAllViews();
                        dibujarPregunta();
                    }
                }
            } else
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
            pregunta.free();
        } else if(idSiguiente.idSiguiente == -2) {
            // Closes the informant using the widget's question code. An empty message means
            // success; any other text is shown as an error and the screen stays.
            String message = informante.concluir(preg.getCod());
            if(message.equals("")) {
                if(idNivel==1) {
                    // At level 1 the whole survey is done. The "resumen" callback name matches the
                    // method that opens the summary.
                    informationMessage("resumen", "Fin", Html.fromHtml("La encuesta fue concluida."));
                } else {
                    Siguiente idPendiente = informante.tienePendiente(informante.get_id_informante_padre());
                    if(idPendiente == null) {
                        // No sibling is pending, so the flow climbs to the parent at row 1 and
                        // shows the boleta's closing question from Pregunta.cierre. idNivel is
                        // taken from the reopened parent.
                        idEncuesta.setIdInformante(informante.get_id_informante_padre());
                        informante.free();
                        informante.abrir(idEncuesta.getIdInformante());
                        idNivel = informante.get_id_nivel();
                        idEncuesta.fila = 1;
                        idEncuesta.id_pregunta = Pregunta.cierre(idBoleta);
                        layout.removeAllViews();
                        dibujarPregunta();
                    } else {
                        idEncuesta.setIdInformante(idPendiente.idInformante);
                        informante.free();
                        informante.abrir(idEncuesta.getIdInformante());
                        // The sibling is resumed at its pending question and row.
                        idEncuesta.fila = idPendiente.fila;
                        idEncuesta.id_pregunta = idPendiente.idSiguiente;
                        layout.removeAllViews();
                        dibujarPregunta();
                    }
                }
            } else
                errorMessage(null, "Error!", Html.fromHtml(message));
        } else
            informationMessage("resumen","Fin", Html.fromHtml("Fin de la encuesta."));
    }

}
