package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

/** The status bar that says the network is down, on the screen shown when it goes down and back. */
public class OfflineBarTest extends AppStartTesting {

	/** Wi-Fi and mobile data go down or come back, and Android says so. */
	private void network(boolean up) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types change together, so no network type is left connected.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm.getNetworkInfo(type)).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Changing the shadow state alone announces nothing. The broadcast is what lets the app
		// react.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.run(500, () -> false);
	}

	@Test
	public void theBarShowsWhileTheNetworkIsDown() throws Exception {
		HomeTesting.home(app, "malee", "malee-pass", R.id.urgent_update_btn_nope);
		assertNull(app.shown(R.id.status_bar));
		network(false);
		assertNotNull(app.shown(R.id.status_bar));
		network(true);
		assertNull(app.shown(R.id.status_bar));

		// a screen that opens while the network is down shows the bar, and hides it when it is back
		network(false);
		// Settings opens after the network went down, so it must pick up the state when it starts
		// rather than from a broadcast.
		app.shown(R.id.btn_menu).performClick();
		app.run(1000, () -> false);
		app.shown(R.id.menu_btn_setting).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof PresentActivity));
		assertNotNull(app.shown(R.id.status_bar));
		network(true);
		assertNull(app.shown(R.id.status_bar));
	}
}
