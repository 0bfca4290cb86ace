/*
 * Sets up a screen, then passes control to the AccessBlocking helper with two intents, both aimed
 * at the splash activity, and the app's details. The version comes from the build config, falling
 * back to a string resource. The device ID is read with TrueAppUtility, and the platform is given
 * as "android". The incoming extras are copied onto the next intent so they carry through. Closing
 * the screen uses a fade.
 */
package com.wellero.truehr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alrovio.mobile.android.access_blocking.util.AccessBlocking;
import com.alrovio.mobile.android.access_blocking.util.TrueAppUtility;

public class AccessBlockingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessblocking);

		String version = "";
		try {
			// The numeric version code is turned into a string, and the resource string is used
			// only if this throws.
			version = String.valueOf(BuildConfig.VERSION_CODE);
		} catch (Exception e) {
			version = getString(R.string.app_version);
		}

		//data container
		Intent nextIntent = new Intent(this, SplashActivity_logo_truehr.class);
		// CLEAR_TOP removes any activities above an existing splash instance instead of stacking a
		// new one on top.
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			Bundle bundle = currentIntent.getExtras();
			if (bundle != null) {
				// Forwarding the extras lets the splash screen see the same data this activity was
				// launched with.
				nextIntent.putExtras(bundle);
			}
		}
		Intent previousIntent = new Intent(this, SplashActivity_logo_truehr.class);
		previousIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// AccessBlocking gets the activity plus both intents here, and checking() runs on that
		// instance, so the intents must be built before this call.
		AccessBlocking ac = AccessBlocking.getInstance(AccessBlockingActivity.this, nextIntent, previousIntent);
		ac.checking("TrueHR", version, TrueAppUtility.getIMEI(AccessBlockingActivity.this), "android");
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so the fade replaces the default close animation.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
