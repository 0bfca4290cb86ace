package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the chat servers, which can't be had: the REST methods that the chat module calls on
 * its hosts, and the upload server, which keeps what it gets and serves it back by URL. It keeps its
 * own groups, members and messages, reads the employees (and who resigned) from
 * stubs/data/employees.json, and delivers every message and group change as an XMPP "chat" message
 * with the JSON body that AgentChat parses, through the prosody that stubs/xmpp/start.sh runs, where
 * it is logged in as "chatserver".
 */
public class ChatStub {

	static final String UPLOAD_HOST = "upload.chatservice.example";
	public static final Map<String, JSONObject> employees = new LinkedHashMap<>();
	public static final Map<String, Group> groups = new LinkedHashMap<>();
	public static final List<Map<String, String>> messages = new ArrayList<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static final Map<String, Set<String>> readers = new HashMap<>();
	static int lastId = 1000;
	static XMPPConnection xmpp;

	public static class Group {
		public final String id, name, owner;
		public final Set<String> members = new LinkedHashSet<>();

		Group(String id, String name, String owner) {
			this.id = id;
			this.name = name;
			this.owner = owner;
		}
	}

	/** A request's query, form and multipart fields; files under their field name in files. */
	static class Request {
		final Map<String, String> fields;
		final Map<String, byte[]> files = new HashMap<>();

		Request(HttpExchange exchange) throws IOException {
			fields = StubServer.params(exchange);
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			int at = type.indexOf("boundary=");
			if (!type.startsWith("multipart/") || at < 0)
				return;
			byte[] body = StubServer.body(exchange);
			byte[] delimiter = ("\r\n--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
			byte[] text = new byte[body.length + 2];
			text[0] = '\r';
			text[1] = '\n';
			System.arraycopy(body, 0, text, 2, body.length);
			for (int start = indexOf(text, delimiter, 0); start >= 0;) {
				int headersStart = start + delimiter.length + 2;
				int next = indexOf(text, delimiter, headersStart);
				int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
				if (next < 0 || headersEnd < 0)
					break;
				String headers = new String(text, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(text, headersEnd + 4, next);
				String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename="))
					files.put(name, content);
				else
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				start = next;
			}
		}

		String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			outer: for (int i = from; i <= data.length - part.length; i++) {
				for (int j = 0; j < part.length; j++)
					if (data[i + j] != part[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}

	public static synchronized void register() throws IOException, JSONException {
		if (!employees.isEmpty())
			return;
		JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/employees.json")), StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++)
			employees.put(list.getJSONObject(i).getString("empId"), list.getJSONObject(i));
		for (String host : new String[] { "api.chat-service.example", "api.chatservice.example", "api.hrchat.example",
				"api.service.example", "api.chat.example" })
			StubServer.route(host + "/rest/", ChatStub::handle);
		for (String host : new String[] { UPLOAD_HOST, "uploads.chat-service.example" })
			StubServer.route(host + "/uploads/rest/", ChatStub::handle);
		StubServer.route(UPLOAD_HOST + "/uploads/files/", ChatStub::serveUpload);
	}

	public static void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		JSONObject answer;
		try {
			synchronized (ChatStub.class) {
				answer = answer(request);
			}
		} catch (Exception e) {
			answer = new JSONObject(Map.of("code", "500", "description", String.valueOf(e)));
		}
		StubServer.send(exchange, 200, "application/json", answer.toString());
	}

	static void serveUpload(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
		byte[] data;
		synchronized (ChatStub.class) {
			data = uploads.get(name);
		}
		if (data == null)
			StubServer.send(exchange, 404, "text/plain", "no upload " + name);
		else
			StubServer.send(exchange, 200, name.endsWith(".mp4") ? "video/mp4" : "image/png", data);
	}

	static JSONObject answer(Request request) throws Exception {
		String method = request.get("method");
		String user = request.get("username");
		JSONObject answer = new JSONObject().put("code", "200");
		switch (method) {
		case "activeDevice":
			return employees.containsKey(user) && !isResigned(user) ? answer : failure("404", "unknown user " + user);
		case "activateChat": {
			String id = request.get("user_id");
			if (!employees.containsKey(id) || isResigned(id))
				return failure("404", "unknown user " + id);
			// The standalone chat logs in with the encrypted id (StartChat); its account gets that password.
			String password = com.wellero.android.hrchat.encode.UtilAESEncryption.getEncrypt("KEY_PLACEHOLDER_", "IV_PLACEHOLDER__", id);
			Process process = new ProcessBuilder("bash", "stubs/xmpp/start.sh", "account", id, password).inheritIO().start();
			return process.waitFor() == 0 ? answer : failure("500", "no chat account for " + id);
		}
		case "login": {
			for (JSONObject employee : employees.values())
				if (employee.getString("email").equals(request.get("email")) && employee.getString("password").equals(request.get("passwd")))
					return new JSONObject().put("response", answer.put("info", member(employee.getString("empId"))));
			return failure("301", "wrong e-mail or password");
		}
		case "getRemoveAccounts": {
			JSONArray items = new JSONArray();
			for (JSONObject employee : employees.values())
				if (employee.optString("resigned").compareTo(request.get("datetime")) >= 0)
					items.put(new JSONObject().put("employee_id", employee.getString("empId")));
			return answer.put("lists", new JSONObject().put("item", items));
		}
		case "getUserProfile":
			if (!employees.containsKey(request.get("profile_user")))
				return failure("404", "no user " + request.get("profile_user"));
			return answer.put("info", member(request.get("profile_user")));
		case "getGroupChat": {
			JSONArray items = new JSONArray();
			String lastId = request.get("last_id");
			for (Group group : groups.values())
				if (group.members.contains(user) && (lastId.isEmpty() || Integer.parseInt(group.id) > Integer.parseInt(lastId)))
					items.put(new JSONObject().put("gchat_id", group.id).put("owner_user", group.owner).put("gchat_name", group.name)
							.put("msg", "").put("members", members(group)));
			return answer.put("groupchats", new JSONObject().put("item", items));
		}
		case "createGroupChat": {
			Group group = new Group(String.valueOf(++ChatStub.lastId), request.get("gchat_name"), user);
			group.members.add(user);
			group.members.addAll(list(request.get("friends_list")));
			groups.put(group.id, group);
			for (String member : group.members)
				if (!member.equals(user))
					push(member, new JSONObject().put("type", "groupchat").put("gchat_id", group.id).put("gchat_name", group.name));
			return answer.put("gchat_id", group.id).put("gchat_name", group.name).put("id", request.get("id"));
		}
		}
		if (Arrays.asList("groupChatInfo", "groupChatMembers", "leaveChat", "addChatUser", "sendGroupChatMsg", "markGroupChat").contains(method)) {
			Group group = groups.get(request.get("gchat_id"));
			if (group == null || !group.members.contains(user))
				return failure("404", "no group " + request.get("gchat_id") + " for " + user);
			return answer(method, request, group, answer);
		}
		switch (method) {
		case "sendChat": {
			Map<String, String> message = store(request, request.get("friend_user"));
			push(message.get("to"), body("chat", message));
			return answer.put("msg_id", message.get("msg_id")).put("time", message.get("time")).put("id", request.get("id"));
		}
		case "markChat":
			push(request.get("friend_user"), new JSONObject().put("type", "chat_read").put("msg_id", request.get("msg_id"))
					.put("from", user).put("count_read", "1"));
			return answer;
		case "upload_img":
		case "upload_vdo": {
			boolean image = method.equals("upload_img");
			byte[] data = request.files.get(image ? "picture" : "vdo");
			if (data == null)
				return failure("400", "no file");
			String name = (++ChatStub.lastId) + (image ? ".png" : ".mp4");
			uploads.put(name, data);
			String url = "http://" + UPLOAD_HOST + "/uploads/files/" + name;
			return image ? answer.put("url", url).put("thumb_url", url) : answer.put("url", url);
		}
		case "getHierarchy": {
			JSONArray items = new JSONArray();
			for (String id : employees.keySet())
				if (!reports(id).isEmpty())
					items.put(new JSONObject().put("hgroup_id", id).put("hgroup_name", "Team of " + employees.get(id).getString("fullName")));
			return answer.put("lists", new JSONObject().put("item", items));
		}
		case "getHierarchyInfo": {
			String id = request.get("hgroup_id");
			if (!employees.containsKey(id))
				return failure("404", "no hierarchy group " + id);
			JSONArray items = new JSONArray();
			for (String report : reports(id)) {
				if (!reports(report).isEmpty())
					items.put(new JSONObject().put("type", "group").put("hgroup_id", report)
							.put("hgroup_name", "Team of " + employees.get(report).getString("fullName")));
				items.put(person(report).put("type", "member"));
			}
			return answer.put("owner", person(id)).put("lists", new JSONObject().put("item", items));
		}
		}
		return failure("404", "no method " + method);
	}

	static JSONObject answer(String method, Request request, Group group, JSONObject answer) throws Exception {
		String user = request.get("username");
		switch (method) {
		case "groupChatInfo":
			return answer.put("info", new JSONObject().put("gchat_name", group.name).put("num_members", String.valueOf(group.members.size()))
					.put("owner_user", group.owner));
		case "groupChatMembers":
			return answer.put("members", members(group));
		case "leaveChat":
			group.members.remove(user);
			for (String member : group.members)
				push(member, new JSONObject().put("type", "gchat_rmv_user").put("gchat_id", group.id).put("gchat_name", group.name).put("from", user));
			return answer.put("description", user + " left " + group.name);
		case "addChatUser":
			for (String friend : list(request.get("friends_list")))
				if (group.members.add(friend))
					push(friend, new JSONObject().put("type", "invite_chat").put("gchat_id", group.id).put("gchat_name", group.name)
							.put("from", group.owner).put("alert", employees.get(user).getString("fullName") + " invited you to " + group.name));
			for (String member : group.members)
				if (!member.equals(user))
					push(member, new JSONObject().put("type", "groupchat").put("gchat_id", group.id).put("gchat_name", group.name));
			return answer.put("description", "invited to " + group.name);
		case "sendGroupChatMsg": {
			Map<String, String> message = store(request, group.id);
			JSONObject body = body("chatgroup", message).put("gchat_id", group.id).put("gchat_name", group.name);
			for (String member : group.members)
				if (!member.equals(user))
					push(member, body);
			return answer.put("msg_id", message.get("msg_id")).put("time", message.get("time")).put("id", request.get("id"));
		}
		default: // markGroupChat
			String msgId = request.get("msg_id");
			Set<String> read = readers.computeIfAbsent(msgId, k -> new LinkedHashSet<>());
			read.add(user);
			for (Map<String, String> message : messages)
				if (message.get("msg_id").equals(msgId) && !message.get("from").equals(user))
					push(message.get("from"), new JSONObject().put("type", "gchat_read").put("msg_id", msgId)
							.put("count_read", String.valueOf(read.size())).put("gchat_id", group.id));
			return answer;
		}
	}

	static Map<String, String> store(Request request, String to) {
		Map<String, String> message = new LinkedHashMap<>();
		message.put("msg_id", String.valueOf(++lastId));
		message.put("from", request.get("username"));
		message.put("to", to);
		message.put("msg", request.get("msg"));
		message.put("media_type", request.get("media_type"));
		message.put("media_url", request.get("media_url"));
		message.put("thumb_url", request.get("thumb_url"));
		message.put("time", String.valueOf(System.currentTimeMillis()));
		messages.add(message);
		return message;
	}

	/** The push body of a stored message, every key present. */
	static JSONObject body(String type, Map<String, String> message) throws JSONException {
		JSONObject employee = employees.get(message.get("from"));
		JSONObject body = new JSONObject().put("type", type);
		for (String key : new String[] { "msg_id", "msg", "from" })
			body.put(key, message.get(key));
		body.put("dsp", employee == null ? message.get("from") : employee.getString("fullName"));
		for (String key : new String[] { "media_type", "media_url", "time", "thumb_url" })
			body.put(key, message.get(key));
		return body;
	}

	/** Sends the body to the user's XMPP address as a "chat" message. */
	static void push(String user, JSONObject body) throws Exception {
		if (xmpp == null || !xmpp.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration("xmpp.chat-service.example", 5222, "xmpp-client");
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			xmpp = new XMPPConnection(config);
			xmpp.connect();
			xmpp.login("chatserver", "chatserver", "stub");
		}
		Message message = new Message(user + "@xmpp-client", Message.Type.chat);
		message.setBody(body.toString());
		xmpp.sendPacket(message);
	}

	static boolean isResigned(String id) {
		return !employees.get(id).optString("resigned").isEmpty();
	}

	static List<String> list(String commaList) {
		List<String> ids = new ArrayList<>();
		for (String id : commaList.split(","))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	static List<String> reports(String id) throws JSONException {
		List<String> reports = new ArrayList<>();
		for (JSONObject employee : employees.values())
			if (employee.optString("reportTo_empId").equals(id))
				reports.add(employee.getString("empId"));
		return reports;
	}

	static JSONObject member(String id) throws JSONException {
		JSONObject employee = employees.get(id);
		if (employee == null)
			return new JSONObject().put("username", id);
		String name = employee.getString("fullName");
		int space = name.indexOf(' ');
		return new JSONObject().put("username", id).put("firstname", space < 0 ? name : name.substring(0, space))
				.put("lastname", space < 0 ? "" : name.substring(space + 1)).put("position", employee.getString("position"))
				.put("avatar", employee.getString("imageURL")).put("company", employee.getString("company"))
				.put("email", employee.getString("email")).put("msisdn", employee.getString("telNumber"));
	}

	static JSONObject members(Group group) throws JSONException {
		JSONArray items = new JSONArray();
		for (String member : group.members)
			items.put(member(member));
		return new JSONObject().put("item", items);
	}

	static JSONObject person(String id) throws JSONException {
		JSONObject employee = employees.get(id);
		return new JSONObject().put("user_id", id).put("fullname", employee.getString("fullName"))
				.put("position", employee.getString("position")).put("photo", employee.getString("imageURL"));
	}

	static JSONObject failure(String code, String description) throws JSONException {
		return new JSONObject().put("code", code).put("description", description);
	}
}
