package bo.gob.ine.sice.ipp.preguntas;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import bo.gob.ine.sice.ipp.entidades.IdInformante;
import bo.gob.ine.sice.ipp.herramientas.Parametros;

/**
 * Takes a photo with the camera into the app's external files folder, named
 * "id_asignacion_correlativo_codigo.jpg". The answer is that file name once the camera returns;
 * the code is 1 then and -1 before.
 */
public class Foto extends PreguntaView {

	protected Button tomar;
	protected TextView texto;
	protected String archivo;
	protected String foto;

	public Foto(final Context context, int id, int idSeccion, String cod, String preg, IdInformante idInformante) {
		super(context, id, idSeccion, cod, preg);
		archivo = idInformante.id_asignacion + "_" + idInformante.correlativo + "_" + cod + ".jpg";
		foto = "";

		tomar = new Button(context);
		tomar.setText("Tomar fotograf\u00eda");
		addView(tomar);
		texto = new TextView(context);
		texto.setTextSize(Parametros.fontResp);
		addView(texto);

		tomar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.fromFile(new File(context.getExternalFilesDir(null), archivo));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// With its own ClipData the intent keeps the file Uri (the platform would otherwise
				// ask MediaStore to scan the file first, for apps targeting below API 30)
				intent.setClipData(ClipData.newRawUri("", uri));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * The camera wrote the file named in EXTRA_OUTPUT; data itself may be null.
	 */
	@Override
	public void onActivityResult(Intent data) throws Exception {
		setResp(archivo);
	}

	@Override
	public String getResp() {
		return foto;
	}

	@Override
	public void setResp(String resp) {
		foto = resp == null ? "" : resp;
		texto.setText(foto);
	}

	@Override
	public String getCodResp() {
		return foto.length() > 0 ? "1" : "-1";
	}

	@Override
	public void setFocus() {
		tomar.requestFocus();
	}
}
