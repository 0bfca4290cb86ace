package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The way in, one job a class (each in a JVM of its own, as the app's singletons outlive a test):
 * access check, sign-in (form or stored), the side menu from the menu pack, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppStartTesting {

	protected AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(null);
	}

	protected void signIn(String user, String password) throws Exception {
		app.launch();
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null));
		((TextView) app.shown(R.id.login_edt_username)).setText(user);
		((TextView) app.shown(R.id.login_edt_password)).setText(password);
		app.shown(R.id.login_btn_signin).performClick();
	}

	/** Home, with the daily status that opens over it on the first start of the day closed ("Nope"). */
	protected void home() throws Exception {
		assertTrue(app.run(30000, () -> app.current instanceof HomeActivity));
		if (app.run(5000, () -> app.current instanceof UrgentUpdateActivity)) {
			app.run(1000, () -> false);
			app.shown(R.id.urgent_update_btn_nope).performClick();
			assertTrue(app.run(2000, () -> app.current instanceof HomeActivity));
		}
	}

	protected ListView openMenu() throws Exception {
		app.run(1000, () -> false);
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		return (ListView) app.shown(R.id.menu_list);
	}
}
