/*
 * Shows a free-text question as a single-line field with four buttons below it: Resp, for typing
 * an answer, and three that mark the answer as not applicable, refused or unknown. Each button
 * sets the inherited estado, enables or disables the field and highlights itself in blue;
 * setEstado applies the same look when a state is set from outside. getResp and getCodResp read
 * estado first and fall back to the typed text only when no special state is chosen.
 */
package bo.gob.ine.sice.ipp.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ipp.entidades.Estado;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

public class Abierta extends PreguntaView {

	protected EditText valor;
	protected Button resp;
	protected Button noAplica;
	protected Button seNiega;
	protected Button noSabe;
	/**
	 * Bit mask of the special buttons: 4 enables No aplica, 2 Se niega and 1 No sabe; Resp is
	 * always enabled.
	 */
	protected int buttonsActive;

	public Abierta(Context context, int id, int idSeccion, String cod,String preg, int maxLength, int buttonsActive){
        super(context,id,idSeccion,cod,preg);
		this.buttonsActive = buttonsActive;

		valor = new EditText(context);
		valor.setSingleLine();

        // A maxLength of 0 or less leaves the field without a length limit.
        if(maxLength > 0){
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            valor.setFilters(fArray);
        }

		valor.setTextSize(Parametros.fontResp);
		addView(valor);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		buttons.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Equal weights split the row evenly among the four buttons.
		buttonParams.weight = 1;

		resp = new Button(context);
		resp.setText("Resp");
		resp.setLayoutParams(buttonParams);
		resp.setTextColor(Color.BLUE);
		buttons.addView(resp);

		noAplica = new Button(context);
		noAplica.setText("No aplica");
		noAplica.setLayoutParams(buttonParams);
		buttons.addView(noAplica);

		seNiega = new Button(context);
		seNiega.setText("Se niega");
		seNiega.setLayoutParams(buttonParams);
		buttons.addView(seNiega);

		noSabe = new Button(context);
		noSabe.setText("No sabe");
		noSabe.setLayoutParams(buttonParams);
		buttons.addView(noSabe);

		addView(buttons);

		resp.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.INSERTADO;
				valor.setEnabled(true);
				// When leaving a special state, the placeholder label is cleared so it is not
				// taken as a typed answer; any other text is kept.
				if (valor.getText().toString().equals("No aplica") || valor.getText().toString().equals("Se niega")	|| valor.getText().toString().equals("No sabe")) {
					valor.setText("");
				}
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
			}
		});

		noAplica.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.NOAPLICA;
				valor.setEnabled(false);
				valor.setText("No aplica");
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLUE);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
			}
		});

		seNiega.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.SENIEGA;
				valor.setEnabled(false);
				valor.setText("Se niega");
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLUE);
				noSabe.setTextColor(Color.BLACK);
			}
		});

		noSabe.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				estado = Estado.NOSABE;
				valor.setEnabled(false);
				valor.setText("No sabe");
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLUE);
			}
		});

		// Example: buttonsActive 6 (binary 110) enables No aplica and Se niega and disables No
		// sabe.
		noAplica.setEnabled((buttonsActive & 4) == 4);
		seNiega.setEnabled((buttonsActive & 2) == 2);
		noSabe.setEnabled((buttonsActive & 1) == 1);
		valor.requestFocus();

	}

    @Override
    public String getCodResp() {
        String cod = "-1";
        switch (estado) {
            case NOAPLICA:
                cod = "997";
                break;
            case SENIEGA:
                cod = "998";
                break;
            case NOSABE:
                cod = "999";
                break;
            default:
                // For a typed answer the code is the length of the trimmed text, e.g. "  abc "
                // gives 3; empty or blank text leaves -1.
                if(valor.getText().toString().trim().length() > 0)
                cod = String.valueOf(valor.getText().toString().trim().length());
                break;
        }
        return cod;
    }

    @Override
	public String getResp() {
		String resp = "";
		switch (estado) {
		case NOAPLICA:
			resp = "No aplica";
			break;
		case SENIEGA:
			resp = "Se niega";
			break;
		case NOSABE:
			resp = "No sabe";
			break;
		default:
			// Typed text is returned untrimmed, unlike the length used by getCodResp.
			resp = valor.getText().toString();
		}
		return resp;
	}

	@Override
	public void setResp(String value) {
		// Only the text is set; estado and the button colours stay as they are, so showing a
		// special state needs a separate setEstado call.
		valor.setText(value);
	}

	@Override
	public void setFocus() {
        valor.requestFocus();
	}

	@Override
	public void setEstado(Estado value) {
		// super.setEstado runs first so the switch below sees the new estado.
		super.setEstado(value);
		switch(estado){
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
			// Any other state, INSERTADO included, re-enables typing and marks Resp.
			default:
				valor.setEnabled(true);
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
				noSabe.setTextColor(Color.BLACK);
				break;
		}

	}
}
