/*
 * Gives every screen that extends this class one helper per target activity. Each helper packs the
 * caller's identifiers into a Bundle and starts that activity. Plain ints go in with putInt.
 * Composite keys (IdInformante, IdEncuesta) are flattened with toArray into int arrays, so the
 * target activity must read each extra with the same key string and the matching getInt or
 * getIntArray call. The methods share no state and can be called in any order; each one only
 * pushes a new activity onto the back stack.
 */
package bo.gob.ine.sice.ipp.herramientas;

import android.content.Intent;
import android.os.Bundle;

import bo.gob.ine.sice.ipp.ConsistenciaActivity;
import bo.gob.ine.sice.ipp.EncuestaActivity;
import bo.gob.ine.sice.ipp.EncuestaInicialActivity;
import bo.gob.ine.sice.ipp.InformanteActivity;
import bo.gob.ine.sice.ipp.InformanteAnteriorActivity;
import bo.gob.ine.sice.ipp.ListadoActivity;
import bo.gob.ine.sice.ipp.ResumenActivity;
import bo.gob.ine.sice.ipp.entidades.IdEncuesta;
import bo.gob.ine.sice.ipp.entidades.IdInformante;

public class ActionBarActivityNavigator extends ActionBarActivityMessage {

	protected void irInformante(int idUpm,int idNivel, IdInformante idPadre, int idBoleta) {
		Bundle b = new Bundle();
		b.putInt("IdUpm", idUpm);
		b.putInt("IdNivel", idNivel);
		b.putInt("IdBoleta", idBoleta);
		// idPadre is dereferenced here, so passing null throws a NullPointerException before any
		// activity starts; the same holds for every composite id passed to the other helpers.
		b.putIntArray("IdPadre", idPadre.toArray());
		Intent intent = new Intent(getApplicationContext(), InformanteActivity.class);
		intent.putExtras(b);
		startActivity(intent);	
	}

	protected void irListado(int idUpm) {
		Bundle b = new Bundle();
		b.putInt("IdUpm", idUpm);
		Intent intent = new Intent(getApplicationContext(), ListadoActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void irConsistencia(IdInformante idBoleta) {
		Bundle b = new Bundle();
		// The informante id travels under the key IdBoleta as an int array, so
		// ConsistenciaActivity has to read IdBoleta with getIntArray, while the receiver of
		// irInformante reads IdBoleta with getInt.
		b.putIntArray("IdBoleta", idBoleta.toArray());
		Intent intent = new Intent(getApplicationContext(), ConsistenciaActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void irEncuestaInicial(IdInformante idInformante, int idNivel, IdInformante idPadre, int idBoleta) {
		Bundle b = new Bundle();
		b.putIntArray("IdInformante", idInformante.toArray());
		b.putInt("IdNivel", idNivel);
		b.putInt("IdBoleta", idBoleta);
		b.putIntArray("IdPadre", idPadre.toArray());
		Intent intent = new Intent(getApplicationContext(), EncuestaInicialActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void irInformanteAnterior(int idNivel, int idUpm, IdInformante idPadre, IdInformante idPadreAnterior) {
		Bundle b = new Bundle();
		b.putInt("IdNivel", idNivel);
		b.putInt("IdUpm", idUpm);
		b.putIntArray("IdPadre", idPadre.toArray());
		b.putIntArray("IdPadreAnterior", idPadreAnterior.toArray());
		Intent intent = new Intent(getApplicationContext(), InformanteAnteriorActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void irEncuesta(IdEncuesta idEncuesta, int idNivel, int idBoleta) {
		Bundle b = new Bundle();
		b.putIntArray("IdEncuesta", idEncuesta.toArray());
		b.putInt("IdNivel", idNivel);
		b.putInt("IdBoleta", idBoleta);
		Intent intent = new Intent(getApplicationContext(), EncuestaActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void irResumen(IdInformante idInformante, int idSeccion, int idBoleta) {
		Bundle b = new Bundle();
		b.putIntArray("IdInformante", idInformante.toArray());
		b.putInt("IdSeccion", idSeccion);
		b.putInt("IdBoleta", idBoleta);
		Intent intent = new Intent(getApplicationContext(), ResumenActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
}
