package com.wellero.truehr;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): runs the launcher and prints each screen until the login form waits; with
 * -Duser and -Dpassword it signs in and prints the home screen, the daily status (closed with
 * "Nope") and the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		final AppDriver app = new AppDriver(System.out);
		app.launch();
		// The screen is printed whether or not the form appeared within the 60 s.
		app.run(60000, () -> app.shown(R.id.login_btn_signin) != null);
		app.print();
		String user = System.getProperty("user");
		// Without -Duser, only the screens up to the login form are printed.
		if (user == null || user.isEmpty())
			return;
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(System.getProperty("password", ""));
		app.shown(R.id.login_btn_signin).performClick();
		// When sign-in fails, the screen it stopped on is printed instead.
		if (!app.run(30000, () -> app.current instanceof HomeActivity)) {
			app.print();
			return;
		}
		// the first home screen of the day opens the daily status over it: "Nope" closes it
		if (app.run(5000, () -> app.current instanceof UrgentUpdateActivity)) {
			app.run(1500, () -> false);
			app.shown(R.id.urgent_update_btn_nope).performClick();
		}
		app.run(1500, () -> false);
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		System.out.println("== side menu");
		app.print(app.current.findViewById(R.id.menu_frame), "");
	}
}
