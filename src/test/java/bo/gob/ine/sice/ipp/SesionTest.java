/*
 * Covers the splash and login flow. The start screen downloads the users, and a correct login
 * opens the forms list and fills the Usuario session. A wrong password or an empty field shows a
 * message and opens nothing, and closing the session clears the login and finishes the list.
 */
package bo.gob.ine.sice.ipp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import bo.gob.ine.sice.ipp.entidades.Usuario;

/** Start, log in, close the session, forms list. */
public class SesionTest extends Base {

	@Test
	public void inicioDescargaUsuarios() {
		inicio();
		// Three users come down with the start screen.
		assertEquals("3", valor("SELECT COUNT(*) FROM seg_usuario"));
	}

	@Test
	public void ingresoAbreBoletasYGuardaSesion() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		assertEquals("ana", Usuario.getLogin());
		assertEquals(1, Usuario.getProyecto());
		// ana's project offers two forms.
		assertEquals(2, lista(boletas));
		assertTrue(boletas.getSupportActionBar().getTitle().toString().contains("IPP"));
	}

	@Test
	public void claveErradaOCampoVacioSeRechazan() {
		SplashActivity splash = escribir(inicio(), "ana", "mala");
		assertTrue(mensaje().contains("incorrect"));
		// An empty login is rejected with a message of its own.
		escribir(splash, "", "ana123");
		assertTrue(mensaje().contains("Debe introducir"));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertNull(Usuario.getLogin());
	}

	@Test
	public void cerrarSesion() {
		BoletasActivity boletas = ingresar("ana", "ana123");
		menu(boletas, R.id.action_cerrar);
		assertNull(Usuario.getLogin());
		assertTrue(boletas.isFinishing());
	}
}
