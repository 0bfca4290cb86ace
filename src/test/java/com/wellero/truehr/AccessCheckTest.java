/*
 * Checks the access gate: a check sent as version 169 must not move the app on by itself, while
 * starting AccessBlockingActivity leads through the splash to the login form. Driven through
 * AppDriver with AppStartTesting's setup and teardown.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.alrovio.mobile.android.access_blocking.util.AccessBlocking;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccessCheckTest extends AppStartTesting {

	@Test
	public void accessCheckLetsOnlyAnAllowedVersionOn() throws Exception {
		Activity blocked = Robolectric.buildActivity(Activity.class).setup().get();
		Intent next = new Intent(blocked, SplashActivity_logo_truehr.class);
		AccessBlocking.getInstance(blocked, next, next).checking("TrueHR", "169", "device", "android");
		// run returns false once its 5 seconds pass with current still null, so the check started
		// no screen of its own.
		assertFalse(app.run(5000, () -> app.current != null));

		app.start(new Intent(app(), AccessBlockingActivity.class));
		assertTrue(app.run(10000, () -> app.current instanceof SplashActivity_logo_truehr));
		// the form comes last, so that nothing of this start is left for the next test
		assertTrue(app.run(10000, () -> app.shown(R.id.login_btn_signin) != null));
	}
}
