/*
 * Declares a callback that reports a body click with a true or false status.
 */
package com.wellero.android.hrchat.app;

public interface ChatListener {
	
	public void onClickBody(boolean status);
}
