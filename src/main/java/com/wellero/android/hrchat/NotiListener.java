package com.wellero.android.hrchat;

/**
 * Callback receiving a notification's type, id, icon, title and description strings.
 */
public interface NotiListener {
	void onNotiListener( String type, String id, String icon, String title, String desc );
}
