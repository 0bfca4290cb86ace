package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;

/** The way in of the menu, tutorial, banner, status bar and sign-out tests: the form, then home. */
class SignedIn {

	/**
	 * Signs in through the form (after the access check, or the one shown) and answers the daily status,
	 * which opens on the first start of the day, with the button daily (0: none is expected).
	 */
	static void home(AppDriver app, String user, String password, int daily) throws Exception {
		if (app.current == null) {
			// the app's own task, as Android lists it to the app
			RunningTaskInfo task = new RunningTaskInfo();
			task.baseActivity = new ComponentName(app(), SplashActivity.class);
			task.numActivities = 1;
			shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
			// after the splash, whose fade-in can end after it has finished and start the check again
			app.start(new Intent(app(), AccessBlockingActivity.class));
		}
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null));
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(password);
		app.shown(R.id.login_btn_signin).performClick();
		if (daily != 0) {
			assertTrue(app.run(30000, () -> app.current instanceof UrgentUpdateActivity && app.shown(daily) != null));
			app.shown(daily).performClick();
		}
		assertTrue(app.run(30000, () -> app.current instanceof HomeActivity));
		app.run(2000, () -> false);
	}

	/** The web page that the current screen shows in its main frame, or null. */
	static String page(AppDriver app) {
		Fragment shown = ((FragmentActivity) app.current).getSupportFragmentManager().findFragmentById(R.id.home_fragment_layout);
		WebView web = shown == null || shown.getView() == null ? null : (WebView) shown.getView().findViewById(R.id.webview);
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}
}
