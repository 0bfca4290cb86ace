package com.wellero.android.hrchat;

/**
 * Receives a notification's fields as separate strings.
 */
public interface NotiListener {
	void onNotiListener( String title, String body, String extra, String action, String url );
}
