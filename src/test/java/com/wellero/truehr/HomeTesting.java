package com.wellero.truehr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The way in of the app's tests, through its own sign-in, and steps on the HR stand-in and the web pages. */
public class HomeTesting {

	/** The user's bookmarks on the HR stand-in, added through its REST API as the app calls it. */
	public static void bookmark(String user, String password, String ids) throws Exception {
		// The password goes in the form the login call takes it, built the same way in status().
		String sent = "xx" + Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP) + "yyyy";
		// Signs in through the app's own REST client, so the token and myempId come from the HR
		// stub's reply.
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
		// Returns null when empId is not among the user's bookmarks.
		for (int i = 0; i < contacts.length(); i++)
			if (contacts.getJSONObject(i).getString("empId").equals(empId))
				return contacts.getJSONObject(i).getString("statusId");
		return null;
	}

	/**
	 * Signs in on the login form, after a launch from the app's icon in its own task when no screen is
	 * open yet (after a sign-out the form is open already).
	 */
	public static void signIn(AppDriver app, String user, String password) throws Exception {
		// Only on a first launch. After a sign-out a screen is still current, with the login form
		// open.
		if (app.current == null) {
			// the task that the app runs in, as a device lists it (FragmentWeb and TrueHrUtils read it)
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = new ComponentName(AppDriver.app(), SplashActivity.class);
			task.numActivities = 1;
			// Set before launch, so the task list is in place whenever it is read.
			shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
			// Robolectric's mobile network is connected but has no type name, which the chat's network check reads
			NetworkInfo mobile = ((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
			app.launch();
		}
		// A generous 60 s, as the first launch has to reach the login form before anything can be
		// typed.
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null));
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(password);
		app.shown(R.id.login_btn_signin).performClick();
	}

	/**
	 * Signs in and answers the daily status, which opens over home on the first start of the day, with
	 * the button daily (0: none is expected); then home.
	 */
	public static HomeActivity home(AppDriver app, String user, String password, int daily) throws Exception {
		signIn(app, user, password);
		if (daily != 0) {
			// The daily status must be the current screen, with the requested button shown, before
			// the tap.
			assertTrue(app.run(60000, () -> app.current instanceof UrgentUpdateActivity && app.shown(daily) != null));
			app.shown(daily).performClick();
		}
		assertTrue(app.run(30000, () -> app.current instanceof HomeActivity));
		// One more second for home's first loads to start before the caller acts.
		app.run(1000, () -> false);
		return (HomeActivity) app.current;
	}

	/** Signs out from the side menu, confirmed. */
	public static void signOut(AppDriver app) throws Exception {
		// The menu is opened only when its sign-out button is not already on screen.
		if (app.shown(R.id.menu_btn_signout) == null) {
			app.shown(R.id.btn_menu).performClick();
			app.run(1000, () -> false);
		}
		app.shown(R.id.menu_btn_signout).performClick();
		// Half a second for the confirm dialog to appear.
		app.run(500, () -> false);
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
	}

	/** Opens the Announcement page of a staff member's side menu: a web page in home. */
	public static void announcements(AppDriver app) throws Exception {
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		ListView menu = (ListView) app.shown(R.id.menu_list);
		// Relies on Announcement being the third item (position 2) of a staff member's menu.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertTrue(app.run(3000, () -> page(app) != null));
	}

	/** The web page on top of the current screen, or null. */
	public static FragmentWeb page(AppDriver app) {
		// The last visible FragmentWeb in the manager's order counts as the top one. Returns null
		// when the screen is not a FragmentActivity.
		FragmentWeb top = null;
		if (app.current instanceof FragmentActivity)
			for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments())
				if (f instanceof FragmentWeb && f.isVisible())
					top = (FragmentWeb) f;
		return top;
	}

	/** Taps a link on the web page on top of the current screen: true when the app takes it. */
	public static boolean link(AppDriver app, String url) {
		// A web page must be shown; otherwise page() gives null and this throws.
		WebView web = (WebView) page(app).getView().findViewById(R.id.webview);
		// Calls the page's WebViewClient directly. True means the app takes the link instead of
		// the WebView loading it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The address that the web page in home's main frame loaded last, or null. */
	public static String url(AppDriver app) {
		Fragment shown = ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.home_fragment_layout);
		// Returns null when the main frame is empty or its fragment has no view yet.
		WebView web = shown == null || shown.getView() == null ? null : (WebView) shown.getView().findViewById(R.id.webview);
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}
}
