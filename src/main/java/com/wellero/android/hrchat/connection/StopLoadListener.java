/*
 * Cancellation callback; Connection implements stopLoadAll by calling its stopConnection.
 */
package com.wellero.android.hrchat.connection;

public interface StopLoadListener {
	public void stopLoadAll();
}
