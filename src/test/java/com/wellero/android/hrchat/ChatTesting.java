package com.wellero.android.hrchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatPreference;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ChatStub;
import stubs.StubServer;

/**
 * Joins the chat module as the app does (ChatApp.setContext, then the chat identity after the HR
 * login) against the chat stand-in and the XMPP server, and watches another employee's pushes.
 */
public class ChatTesting {

	/**
	 * A check that may throw, so a wait can read the database or parse JSON without wrapping it.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void signIn(String id) throws Exception {
		StubServer.start();
		ChatStub.register();
		// Robolectric's mobile network is connected but has no type name, which Utility.checkNetworkConnect reads.
		NetworkInfo mobile = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ChatApp.setContext(RuntimeEnvironment.getApplication());
		if (id != null) {
			ChatPreference.setUserId(id);
			ChatPreference.setUserName(ChatStub.employees.get(id).getString("fullName"));
			ChatPreference.setUserAvatar("");
		}
	}

	public static void signOut() {
		AgentChat.logoutXMPP();
		// No database is open when the test never reached it, so it is only closed if there is
		// one.
		if (ChatDB.getInstance() != null)
			ChatDB.closeDatabase();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void await(String what, Condition condition) throws Exception {
		// The looper is idled before each check, so callbacks posted by background work run first.
		// The timeout fails only after a check has failed past the deadline.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Network and XMPP threads are not driven by the looper, so real time has to pass
			// between checks.
			Thread.sleep(50);
		}
	}

	/** The pushes that reach another employee, logged in on his own XMPP connection. */
	public static BlockingQueue<JSONObject> pushesTo(String id) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("xmpp.chat-service.example", 5222, "xmpp-client");
		// The test XMPP server is reached over a plain connection with no TLS negotiation.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		// The id is both the user and the password, as the account script in StartChatTest sets
		// them.
		connection.login(id, id, "test");
		final BlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<JSONObject>();
		connection.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				// Bodies that are not JSON are dropped, so next() only ever sees parsed pushes.
				try {
					pushes.add(new JSONObject(((Message) packet).getBody()));
				} catch (Exception e) {
				}
			}
		}, new MessageTypeFilter(Message.Type.chat));
		// The listener is added before presence is announced, so messages delivered as soon as the
		// user is available are caught.
		connection.sendPacket(new Presence(Presence.Type.available));
		return pushes;
	}

	/** The next push of the type, skipping others. */
	public static JSONObject next(BlockingQueue<JSONObject> pushes, String type) throws Exception {
		// Pushes of other types are taken off the queue and lost. The 20 seconds restart with each
		// push, so the total wait can be longer.
		for (JSONObject push; (push = pushes.poll(20, TimeUnit.SECONDS)) != null;)
			if (push.getString("type").equals(type))
				return push;
		throw new AssertionError("no " + type + " push");
	}

	/** A call of the chat stand-in as another employee's app makes it. */
	public static JSONObject call(String query) throws Exception {
		try (InputStream in = new URL("http://api.chatservice.example/rest/?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A 64x48 PNG put on the chat stand-in's file store as an employee's app uploads it: its address. */
	public static String uploadPhoto(String name) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// 64x48, so a viewer test can check the shown bitmap's width of 64.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String boundary = "b0undary";
		HttpURLConnection upload = (HttpURLConnection) new URL("http://upload.chatservice.example/uploads/rest/").openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// A "method" field of upload_img, then the "picture" file part, closed by the final
		// boundary.
		upload.getOutputStream().write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"method\"\r\n\r\nupload_img\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"" + name + "\"\r\n\r\n").getBytes());
		upload.getOutputStream().write(png.toByteArray());
		upload.getOutputStream().write(("\r\n--" + boundary + "--\r\n").getBytes());
		// getInputStream throws on an error status, and the reply must carry a "url".
		return new JSONObject(new String(upload.getInputStream().readAllBytes())).getString("url");
	}
}
