package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;

public class SignOutTest extends AppStartTesting {

	@Test
	public void signOutFromTheMenuReturnsToTheForm() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		openMenu();
		app.shown(R.id.menu_btn_signout).performClick();
		app.run(500, () -> false);
		app.dialog().findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(app.run(10000, () -> app.shown(R.id.login_btn_signin) != null));
		assertNull(TrueHrPreference.getToken(app()));
	}
}
