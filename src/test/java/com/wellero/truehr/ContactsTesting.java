package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Brings the app to its contacts screen as a user does, with the bookmarks that the user already
 * keeps at the HR stand-in.
 */
public abstract class ContactsTesting extends AppStartTesting {

	private static final String API = "http://hr.example/home/api/";

	private static JSONObject get(String call) throws Exception {
		return read(API + call);
	}

	private static JSONObject read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The whole reply is read and parsed as one JSON object in UTF-8.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Signs in with the form and closes the daily status that opens over home, up to the contacts list. */
	protected void home(String user, String password) throws Exception {
		HomeTesting.home(app, user, password, R.id.urgent_update_btn_nope);
		// Reaching home is not enough; this waits up to 20 s more for the contacts list to show.
		assertTrue(app.run(20000, () -> app.shown(R.id.list) != null));
	}

	/** A call to the HR stand-in as the signed-in user of the app. */
	public static JSONObject api(String call) throws Exception {
		// Uses the token and employee id the app saved at sign-in, so it is only usable after
		// home().
		return get(call + "?token=" + TrueHrPreference.getToken(app()) + "&myempid=" + MyProfile.getInstance(app()).myempId);
	}

	/** A call to the chat stand-in, e.g. another employee's message or group. */
	public static JSONObject chat(String query) throws Exception {
		return read("http://api.chat-service.example/rest/?device=android&format=json&udid=test&method=" + query);
	}

	/** The shown row of a list whose name text contains the name, or null. */
	public static View row(ViewGroup list, String name) {
		// Only rows on screen are searched, so a row scrolled out of view gives null. The first
		// match wins, so one name must not be part of another.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.list_item_name);
			if (text != null && text.getText().toString().contains(name))
				return list.getChildAt(i);
		}
		return null;
	}
}
