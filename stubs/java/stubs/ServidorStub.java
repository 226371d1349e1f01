/*
 * Stand-in for the survey system's server (own code, not the real service). It serves the
 * assignment and questionnaire data for a device serial from stubs/datos/<serie>/, a placeholder
 * APK, and stores uploaded back-ups. It listens on 127.0.0.1:80 for any host name; the hosts file
 * given to the JVM points the app's names at this address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ServidorStub {

	private static HttpServer servidor;
	private static final AtomicInteger subidas = new AtomicInteger();

	/**
	 * Starts the server once per JVM, whichever class loader (Robolectric gives each test class
	 * its own) calls it. Its threads are daemons, so it never keeps the JVM alive.
	 */
	public static synchronized void iniciar() {
		if (servidor != null || System.getProperty("stubs.iniciado") != null)
			return;
		try {
			final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "servidor-stub");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", ServidorStub::atender);
			// The dispatcher thread inherits the daemon flag of the thread that starts it.
			Thread arranque = new Thread(s::start);
			arranque.setDaemon(true);
			arranque.start();
			arranque.join();
			servidor = s;
			System.setProperty("stubs.iniciado", "1");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		iniciar();
		System.out.println("Servidor stub en 127.0.0.1:80, datos en " + dirStubs().toAbsolutePath());
		new CountDownLatch(1).await();
	}

	private static Path dirStubs() {
		String dir = System.getProperty("stubs.dir");
		return dir != null ? Paths.get(dir) : Paths.get("stubs");
	}

	private static void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			String metodo = ex.getRequestMethod();
			if (metodo.equals("GET") && ruta.equals("/ipp/siceAsignacion.aspx"))
				enviarDatos(ex, "siceAsignacion.sql");
			else if (metodo.equals("GET") && ruta.equals("/ipp/siceDatosTablet.aspx"))
				enviarDatos(ex, "siceDatosTablet.sql");
			else if (metodo.equals("GET") && ruta.equals("/ipp_consolida/apk/ine_sice_ipp.apk"))
				enviarArchivo(ex, dirStubs().resolve("ine_sice_ipp.apk"), "application/vnd.android.package-archive");
			else if (metodo.equals("POST") && ruta.equals("/ipp_consolida/index.php/c_sqlite/zip"))
				guardarSubida(ex);
			else
				responder(ex, 404, "No encontrado");
		} finally {
			ex.close();
		}
	}

	/**
	 * The serial must be digits only, so it names exactly one folder under datos/.
	 */
	private static void enviarDatos(HttpExchange ex, String archivo) throws IOException {
		String serie = parametro(ex.getRequestURI().getRawQuery(), "serie");
		if (serie == null || !serie.matches("[0-9]+")) {
			responder(ex, 404, "Serie desconocida");
			return;
		}
		enviarArchivo(ex, dirStubs().resolve("datos").resolve(serie).resolve(archivo), "text/plain; charset=utf-8");
	}

	private static void enviarArchivo(HttpExchange ex, Path archivo, String tipo) throws IOException {
		if (!Files.isRegularFile(archivo)) {
			responder(ex, 404, "No encontrado");
			return;
		}
		byte[] datos = Files.readAllBytes(archivo);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(200, datos.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(datos);
		}
	}

	private static void guardarSubida(HttpExchange ex) throws IOException {
		String dir = System.getProperty("stubs.subidas");
		Path destino = dir != null ? Paths.get(dir) : Paths.get(System.getProperty("java.io.tmpdir"), "ipp-subidas");
		Files.createDirectories(destino);
		String nombre = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + "_" + subidas.incrementAndGet() + ".zip";
		try (InputStream is = ex.getRequestBody()) {
			Files.copy(is, destino.resolve(nombre));
		}
		responder(ex, 200, "OK");
	}

	private static String parametro(String query, String nombre) {
		if (query == null)
			return null;
		for (String par : query.split("&")) {
			int i = par.indexOf('=');
			if (i > 0 && par.substring(0, i).equals(nombre))
				return par.substring(i + 1);
		}
		return null;
	}

	private static void responder(HttpExchange ex, int codigo, String texto) throws IOException {
		byte[] datos = texto.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(codigo, datos.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(datos);
		}
	}
}
