/*
 * Reports whether the device has a Wi-Fi or mobile network that is connected or connecting.
 */
package com.dalrimex.tools.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityCheckerUtils {
	

	public static boolean getConnectivityStatus(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi network entry, as on devices without that radio, counts as not connected
		// instead of failing.
		boolean mWiFiState = (mWifi != null && mWifi.isConnectedOrConnecting());
		// get mobile
		NetworkInfo mMobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mMobileState = (mMobile != null && mMobile
				.isConnectedOrConnecting());

		// Either network alone is enough; a network that is still connecting also counts.
		if (mMobileState || mWiFiState) {
			result = true;
		}
		return result;

	}
}
