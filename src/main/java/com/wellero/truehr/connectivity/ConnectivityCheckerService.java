/*
 * Listens for broadcasts, checks whether a Wi-Fi or mobile network is connected or connecting, and
 * reports the result to one static listener. Every receiver instance shares that listener field,
 * so whoever sets it last gets the callbacks. With no listener set, the check still runs but
 * nothing is reported.
 */
package com.wellero.truehr.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityCheckerService extends BroadcastReceiver {
	public static OnConnectivityListener mOnConnectivityListener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isWifiConnected = false;
		boolean isMobileConnected = false;
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected =
				(mWifi != null && mWifi.isConnectedOrConnecting()) ? true : false;
		NetworkInfo mMobile =
				cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isMobileConnected =
				(mMobile != null && mMobile.isConnectedOrConnecting()) ? true
						: false;

		if (mOnConnectivityListener != null) {
			// Reports disconnected only when neither network type is connected or connecting;
			// either one alone counts as connected.
			if (!isWifiConnected && !isMobileConnected) {
				mOnConnectivityListener.onDisconnected();
			} else {
				mOnConnectivityListener.onConnected();
			}
		}
	}
}
