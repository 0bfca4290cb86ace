package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote servers that the app calls (they can't be had here): one in-process server
 * on 127.0.0.1, HTTP on port 80 and HTTPS on port 443 with the self-signed key that the build makes in
 * target/stubs.jks. stubs/hosts points every host name at it; a request goes to the handler whose
 * "host/path-prefix" route matches it longest. Each area registers its own routes.
 */
public class StubServer {

	public interface Handler {
		void handle(HttpExchange exchange) throws IOException;
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<>();
	private static HttpServer http;
	private static HttpsServer https;

	/** Starts the server once per JVM; later calls only make sure it runs. */
	public static synchronized void start() throws Exception {
		if (http != null)
			return;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubServer::dispatch);
		http.start();
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream("target/stubs.jks")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::dispatch);
		https.start();
		ToolsStub.register();
	}

	/** Serves "host/path-prefix" with the handler, e.g. route("hr.example/script/", h). */
	public static synchronized void route(String hostAndPrefix, Handler handler) {
		routes.put(hostAndPrefix, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String target = host + exchange.getRequestURI().getPath();
		Handler best = null;
		int bestLength = -1;
		synchronized (StubServer.class) {
			for (Map.Entry<String, Handler> e : routes.entrySet())
				if (target.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
					best = e.getValue();
					bestLength = e.getKey().length();
				}
		}
		try {
			if (best == null)
				send(exchange, 404, "text/plain", "no stand-in for " + target);
			else
				best.handle(exchange);
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The query's parameters and, for a form post, the body's (read once). */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded"))
			query = (query == null ? "" : query + "&") + new String(body(exchange), StandardCharsets.UTF_8);
		if (query != null)
			for (String pair : query.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					params.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
		return params;
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}
}
