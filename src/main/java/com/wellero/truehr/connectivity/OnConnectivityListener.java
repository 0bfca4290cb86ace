/*
 * Callback pair that the connectivity receiver calls after each network check.
 */
package com.wellero.truehr.connectivity;

public interface OnConnectivityListener {
	public void onDisconnected();

	public void onConnected();
}
