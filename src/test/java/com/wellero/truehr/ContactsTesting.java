package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Brings the app to its contacts screen as a user does, with the bookmarks that the user already
 * keeps at the HR stand-in.
 */
public abstract class ContactsTesting {

	protected AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(null);
	}

	/** Lets the work still under way end in this test, not in the next one. */
	@After
	public void tearDown() throws Exception {
		app.run(3000, () -> false);
	}

	private static final String API = "http://hr.example/home/api/";

	private static JSONObject get(String call) throws Exception {
		return read(API + call);
	}

	private static JSONObject read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Bookmarks the employees for the user at the stand-in, as an earlier session of the app would have. */
	public static void bookmark(String user, String password, String ids) throws Exception {
		String sent = "xx" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)) + "xxxx";
		JSONObject me = get("login?username=" + user + "&password=" + URLEncoder.encode(sent, "UTF-8")).getJSONObject("data");
		get("adddelemployee?token=" + me.getString("token") + "&myempid=" + me.getString("myempId") + "&addid=" + ids);
	}

	/** Signs in with the form, behind the access check, and closes the daily status that opens over home. */
	protected void home(String user, String password) throws Exception {
		ChatTesting.signIn(null);
		app.start(new Intent(app(), SplashActivity_logo_truehr.class));
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null));
		app.run(1000, () -> false);
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(password);
		app.shown(R.id.login_btn_signin).performClick();
		assertTrue(app.run(30000, () -> app.current instanceof UrgentUpdateActivity));
		app.run(1000, () -> false);
		app.shown(R.id.urgent_update_btn_nope).performClick();
		assertTrue(app.run(20000, () -> app.current instanceof HomeActivity && app.shown(R.id.list) != null));
	}

	/** A call to the HR stand-in as the signed-in user of the app. */
	public static JSONObject api(String call) throws Exception {
		return get(call + "?token=" + TrueHrPreference.getToken(app()) + "&myempid=" + MyProfile.getInstance(app()).myempId);
	}

	/** A call to the chat stand-in, e.g. another employee's message or group. */
	public static JSONObject chat(String query) throws Exception {
		return read("http://api.chat-service.example/rest/?device=android&format=json&udid=test&method=" + query);
	}

	/** Waits for the screen that the caller started for a result to end, and hands its result back. */
	protected void returnTo(Activity caller) throws Exception {
		Activity called = app.current;
		assertTrue(app.run(5000, () -> app.current == caller));
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** The shown row of a list whose name text contains the name, or null. */
	public static View row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.list_item_name);
			if (text != null && text.getText().toString().contains(name))
				return list.getChildAt(i);
		}
		return null;
	}
}
