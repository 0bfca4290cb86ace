package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the tool libraries' servers:
 * - blocking-widget.example/accessblocking/rest/ (the access check, method=validate): allows or
 *   blocks the app name and version as stubs/data/accessblocking.txt lists them; an unlisted one
 *   is not allowed.
 * - logstore.example/response/services/logfile (the log store): keeps each uploaded multipart
 *   "logfile" in target/stubs/logstore/APP_ID/ and answers {"code":"200"}.
 * - splash-config.example/splash_config/ (the splash config): serves the files under
 *   stubs/data/splash_config/ with their Last-Modified; NAME.zip is the folder NAME zipped.
 */
public class ToolsStub {

	static final File DATA = new File("stubs/data");
	public static final File LOG_STORE = new File("target/stubs/logstore");
	private static final AtomicInteger uploads = new AtomicInteger();

	public static void register() {
		StubServer.route("blocking-widget.example/accessblocking/rest/", ToolsStub::validate);
		StubServer.route("logstore.example/response/services/logfile", ToolsStub::storeLog);
		StubServer.route("splash-config.example/splash_config/", ToolsStub::splashConfig);
	}

	private static void validate(HttpExchange exchange) throws IOException {
		try {
			answerValidate(exchange);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void answerValidate(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> params = StubServer.params(exchange);
		if (!"validate".equals(params.get("method"))) {
			StubServer.send(exchange, 400, "text/plain", "unknown method " + params.get("method"));
			return;
		}
		String app = params.get("appname"), version = params.get("ver");
		String[] listed = null;
		for (String line : Files.readAllLines(new File(DATA, "accessblocking.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] entry = line.split("\t", 5);
			if (!line.startsWith("#") && entry.length == 5 && entry[0].equals(app) && entry[1].equals(version))
				listed = entry;
		}
		JSONObject answer = new JSONObject();
		answer.put("case", listed == null ? "unlisted" : "listed");
		answer.put("code", "200");
		answer.put("allow", listed == null ? "false" : listed[2]);
		answer.put("update", listed == null ? "false" : listed[3]);
		answer.put("description", listed == null ? app + " " + version + " is not listed" : listed[4]);
		answer.put("credit", "");
		StubServer.send(exchange, 200, "application/json", answer.toString());
	}

	private static void storeLog(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int boundaryAt = type.indexOf("boundary=");
		if (!"POST".equals(exchange.getRequestMethod()) || boundaryAt < 0) {
			StubServer.send(exchange, 400, "application/json", "{\"code\":\"400\",\"description\":\"multipart POST only\"}");
			return;
		}
		String boundary = "--" + type.substring(boundaryAt + 9).replace("\"", "");
		String body = new String(StubServer.body(exchange), StandardCharsets.ISO_8859_1);
		String appId = "", fileName = null;
		byte[] file = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end);
			String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
			String name = attribute(head, "name");
			if ("app_id".equals(name))
				appId = content;
			else if ("logfile".equals(name)) {
				fileName = attribute(head, "filename");
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		if (file == null) {
			StubServer.send(exchange, 400, "application/json", "{\"code\":\"400\",\"description\":\"no logfile\"}");
			return;
		}
		File folder = new File(LOG_STORE, appId.replaceAll("[^\\w.-]", "_"));
		folder.mkdirs();
		String stored = uploads.incrementAndGet() + "-" + new File(String.valueOf(fileName)).getName();
		Files.write(new File(folder, stored).toPath(), file);
		StubServer.send(exchange, 200, "application/json", "{\"code\":\"200\",\"description\":\"stored " + stored + "\"}");
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void splashConfig(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(DATA, "splash_config/" + name);
		File folder = new File(DATA, "splash_config/" + name.replaceAll("\\.zip$", ""));
		byte[] body;
		if (file.isFile())
			body = Files.readAllBytes(file.toPath());
		else if (name.endsWith(".zip") && folder.isDirectory()) {
			file = folder;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (File entry : folder.listFiles()) {
					zip.putNextEntry(new ZipEntry(entry.getName()));
					zip.write(Files.readAllBytes(entry.toPath()));
				}
			}
			body = out.toByteArray();
		} else {
			StubServer.send(exchange, 404, "text/plain", "no " + name);
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
		StubServer.send(exchange, 200, name.endsWith(".zip") ? "application/zip" : "application/json", body);
	}
}
