/*
 * Puts an old token, a login time one day back and a saved username and password into the
 * preferences, then launches the app and expects it to reach home without the form.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;

public class StoredSignInTest extends AppStartTesting {

	@Test
	public void storedCredentialsSignInAgainWithoutTheForm() throws Exception {
		TrueHrPreference.setToken(app(), "yesterday's");
		// 24 * 3600 * 1000 is one day in milliseconds; the int product, 86,400,000, fits in an int
		// before it is taken from the long clock value.
		TrueHrPreference.setLoginTime(app(), System.currentTimeMillis() - 24 * 3600 * 1000);
		TrueHrPreference.setUsernameTmp(app(), "somchai");
		TrueHrPreference.setPasswordTmp(app(), "somchai-pass");
		app.launch();
		// Waits for whichever comes first, the form or home, so a fall back to the form ends the
		// wait early and fails the next assertion instead of using up the minute.
		assertTrue(app.run(60000, () -> app.shown(R.id.login_btn_signin) != null || app.current instanceof HomeActivity));
		assertTrue(app.current instanceof HomeActivity);
	}
}
