/*
 * Reaches home with a staff account, signs out through the menu, then waits up to ten seconds for
 * the sign-in button and checks that no token is stored any more.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import com.wellero.truehr.data.TrueHrPreference;

import org.junit.Test;

public class SignOutTest extends AppStartTesting {

	@Test
	public void signOutFromTheMenuReturnsToTheForm() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		HomeTesting.signOut(app);
		assertTrue(app.run(10000, () -> app.shown(R.id.login_btn_signin) != null));
		assertNull(TrueHrPreference.getToken(app()));
	}
}
