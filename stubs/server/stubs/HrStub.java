package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the HR server (hr.example): the REST API of TrueHrRestClient, answered from the
 * employees in stubs/data/employees.json and the state that the calls build up (sign-ins, bookmarks
 * per user, daily statuses, sent e-mails), and the menu pack zip made from stubs/menupack with a
 * Last-Modified header.
 */
public class HrStub {

	/** The e-mails that send-email got, as their parameters (file: the attachment's size). */
	public static final List<Map<String, String>> sentMails = new ArrayList<>();

	private static final String MENU_PACK = "stubs/menupack";
	private static final Map<String, String> STATUS = Map.of("3", "I'm sick, I'll be late", "6", "I'm in an emergency, I'll be late",
			"7", "Happy", "8", "OK", "9", "Sad", "10", "Very busy");
	private static final Map<String, JSONObject> employees = new LinkedHashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	private static final Map<String, LinkedHashSet<String>> bookmarks = new HashMap<>();
	private static final Map<String, String> statuses = new HashMap<>();

	public static synchronized void register() throws Exception {
		JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/employees.json")), StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++)
			employees.put(list.getJSONObject(i).getString("empId"), list.getJSONObject(i));
		StubServer.route("hr.example/home/api/", HrStub::api);
		StubServer.route("hr.example/script/benefit/mobile/menu_android.zip", HrStub::menuPack);
	}

	private static void api(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().replaceAll(".*/", "");
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = type.startsWith("multipart/form-data") ? multipart(exchange, type) : StubServer.params(exchange);
		JSONObject answer;
		try {
			synchronized (HrStub.class) {
				answer = call.equals("login") ? login(p) : call(call, p);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		StubServer.send(exchange, 200, "application/json", answer.toString());
	}

	private static JSONObject reply(String code, String text, JSONObject data) throws JSONException {
		return new JSONObject().put("response", new JSONObject().put("status_code", code).put("status_txt", text)).put("data", data);
	}

	/** The password comes as 2 random characters, its Base64 and 4 random characters. */
	private static JSONObject login(Map<String, String> p) throws JSONException {
		String sent = p.getOrDefault("password", "");
		String password = null;
		try {
			password = new String(Base64.getDecoder().decode(sent.substring(2, sent.length() - 4)), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			// not in the form the app sends
		}
		for (JSONObject e : employees.values())
			if (e.getString("username").equals(p.get("username")) && e.getString("password").equals(password)) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, e.getString("empId"));
				JSONObject boss = employees.get(e.optString("reportTo_empId"));
				return reply("200", "OK", new JSONObject().put("token", token).put("myempId", e.getString("empId"))
						.put("emplid", e.getString("empId")).put("manager", e.getString("manager"))
						.put("salutaion_en", e.optString("salutaion_en")).put("fullname_en", e.getString("fullName"))
						.put("position", e.optString("position")).put("company", e.optString("company"))
						.put("email_emp", e.optString("email")).put("imageURL", e.optString("imageURL"))
						.put("reportTo_empId", e.optString("reportTo_empId"))
						.put("reportTo_fullname", boss == null ? "" : boss.getString("fullName"))
						.put("reportTo_mobile", boss == null ? "" : boss.optString("telNumber")));
			}
		return reply("301", "Invalid username or password", new JSONObject());
	}

	private static JSONObject call(String call, Map<String, String> p) throws JSONException {
		String me = tokens.get(p.get("token"));
		if (me == null || !me.equals(p.get("myempid")))
			return reply("302", "Your session has expired, please sign in again", new JSONObject());
		LinkedHashSet<String> mine = bookmarks.computeIfAbsent(me, k -> new LinkedHashSet<>());
		JSONObject data = new JSONObject();
		switch (call) {
		case "searchcontact":
			String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject e : employees.values())
				if (e.getString("fullName").toLowerCase(Locale.ROOT).contains(keyword) || e.optString("position").toLowerCase(Locale.ROOT).contains(keyword))
					found.add(e);
			if (keyword.isEmpty() || found.isEmpty())
				return reply("404", "No result", data);
			int page = Integer.parseInt(p.getOrDefault("page", "1")), size = Integer.parseInt(p.getOrDefault("size", "20"));
			JSONArray contacts = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++)
				contacts.put(contact(found.get(i)).put("added", mine.contains(found.get(i).getString("empId")) ? "YES" : "NO"));
			data.put("page", String.valueOf(page)).put("totalpage", String.valueOf((found.size() + size - 1) / size)).put("contacts", contacts);
			break;
		case "adddelemployee":
			for (String id : p.getOrDefault("addid", "").split(","))
				if (employees.containsKey(id.trim()))
					mine.add(id.trim());
			mine.remove(p.get("delid"));
			break;
		case "getbookmark":
			// A to Z by name, as the bookmark list and its index bar show them
			List<JSONObject> kept = new ArrayList<>();
			for (String id : mine)
				kept.add(employees.get(id));
			kept.sort(Comparator.comparing(e -> e.optString("fullName")));
			JSONArray list = new JSONArray();
			for (JSONObject e : kept)
				list.put(contact(e));
			data.put("contacts", list);
			break;
		case "teamrequest":
			if (!STATUS.containsKey(p.get("statusid")))
				return reply("500", "Unknown status", data);
			statuses.put(me, p.get("statusid"));
			break;
		case "checknotify":
			int team = 0, followers = 0;
			for (JSONObject e : employees.values())
				if (me.equals(e.optString("reportTo_empId")) && statuses.containsKey(e.getString("empId")))
					team++;
			for (Map.Entry<String, LinkedHashSet<String>> b : bookmarks.entrySet())
				if (!b.getKey().equals(me) && b.getValue().contains(me))
					followers++;
			data.put("teamupdate", String.valueOf(team)).put("contact", String.valueOf(followers)).put("needapproval", "0")
					.put("absence", "0").put("announce", "0").put("myprofile", "0");
			break;
		case "getemail":
			JSONObject boss = employees.get(employees.get(me).optString("reportTo_empId"));
			data.put("email_cc", boss == null ? "" : boss.optString("email"));
			break;
		case "sendemail":
			if (p.getOrDefault("mail_to", "").isEmpty())
				return reply("500", "No recipient", data);
			sentMails.add(p);
			break;
		case "setcache":
			break;
		default:
			return reply("404", "No such call", data);
		}
		return reply("200", "OK", data);
	}

	private static JSONObject contact(JSONObject e) throws JSONException {
		String status = statuses.getOrDefault(e.getString("empId"), "");
		return new JSONObject().put("empId", e.getString("empId")).put("fullName", e.getString("fullName"))
				.put("position", e.optString("position")).put("company", e.optString("company")).put("telNumber", e.optString("telNumber"))
				.put("email", e.optString("email")).put("imageURL", e.optString("imageURL")).put("salutaion_en", e.optString("salutaion_en"))
				.put("statusId", status).put("statusText", STATUS.getOrDefault(status, "")).put("chat", "YES");
	}

	/** A multipart form's fields; a file field gives its size. */
	private static Map<String, String> multipart(HttpExchange exchange, String type) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(StubServer.body(exchange), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + type.replaceAll(".*boundary=", ""))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.contains("name=\""))
				continue;
			String head = part.substring(0, split);
			String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			String value = part.substring(split + 4, part.length() - 2);
			p.put(name, head.contains("filename=") ? String.valueOf(value.length()) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** The zip of stubs/menupack (its xRes/ folder), last modified when its newest file was. */
	private static void menuPack(HttpExchange exchange) throws IOException {
		Path root = Paths.get(MENU_PACK);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		long modified = 0;
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root)) {
			for (Path f : (Iterable<Path>) files.sorted()::iterator) {
				if (Files.isDirectory(f))
					continue;
				modified = Math.max(modified, f.toFile().lastModified());
				zip.putNextEntry(new ZipEntry(root.relativize(f).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
		StubServer.send(exchange, 200, "application/zip", bytes.toByteArray());
	}
}
