package com.wellero.truehr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.fragment.FragmentWeb;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Steps of the issue-7 tests: the HR stand-in's bookmarks, and the way home through the app's own sign-in. */
public class HomeTesting {

	/** The user's bookmarks on the HR stand-in, added through its REST API as the app calls it. */
	public static void bookmark(String user, String password, String ids) throws Exception {
		String sent = "xx" + Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP) + "yyyy";
		JSONObject me = get(TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_LOGIN,
				TrueHrRestClient.initLoginParams(user, sent, "test", "android"))).getJSONObject("data");
		get(TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_ADD_BOOKMARK,
				TrueHrRestClient.initAddBookmarkParams(me.getString("token"), me.getString("myempId"), ids)));
	}

	private static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The status that an employee's bookmark shows to another employee (who bookmarked him). */
	public static String status(String user, String password, String empId) throws Exception {
		String sent = "xx" + Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP) + "yyyy";
		JSONObject me = get(TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_LOGIN,
				TrueHrRestClient.initLoginParams(user, sent, "test", "android"))).getJSONObject("data");
		JSONArray contacts = get(TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_GET_BOOKMARK,
				TrueHrRestClient.initGetBookmarkParams(me.getString("token"), me.getString("myempId")))).getJSONObject("data").getJSONArray("contacts");
		for (int i = 0; i < contacts.length(); i++)
			if (contacts.getJSONObject(i).getString("empId").equals(empId))
				return contacts.getJSONObject(i).getString("statusId");
		return null;
	}

	/** Signs in on the login form and closes the daily status that opens over home with "Nope". */
	public static HomeActivity home(AppDriver app, String user, String password) throws Exception {
		signIn(app, user, password);
		app.shown(R.id.urgent_update_btn_nope).performClick();
		assertTrue(app.run(3000, () -> app.current instanceof HomeActivity));
		app.run(1000, () -> false);
		return (HomeActivity) app.current;
	}

	/** Signs in on the login form, up to the daily status that opens over home. */
	public static void signIn(AppDriver app, String user, String password) throws Exception {
		// the task that the app runs in, as a device lists it (FragmentWeb reads it)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		app.launch();
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null));
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(password);
		app.shown(R.id.login_btn_signin).performClick();
		assertTrue(app.run(60000, () -> app.current instanceof UrgentUpdateActivity));
		app.run(1000, () -> false);
	}

	/** Opens the Announcement page of a staff member's side menu: a web page in home. */
	public static void announcements(AppDriver app) throws Exception {
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		ListView menu = (ListView) app.shown(R.id.menu_list);
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertTrue(app.run(3000, () -> page(app) != null));
	}

	/** The web page on top of the current screen, or null. */
	public static FragmentWeb page(AppDriver app) {
		FragmentWeb top = null;
		if (app.current instanceof FragmentActivity)
			for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments())
				if (f instanceof FragmentWeb && f.isVisible())
					top = (FragmentWeb) f;
		return top;
	}

	/** Taps a link on the web page on top of the current screen: true when the app takes it. */
	public static boolean link(AppDriver app, String url) {
		WebView web = (WebView) page(app).getView().findViewById(R.id.webview);
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}
}
