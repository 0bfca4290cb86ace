/*
 * Holds the endpoint Blocking queries and a network-error message text.
 */
package com.alrovio.mobile.android.access_blocking.util;

class Param {
	public static final String access_url = "http://blocking-widget.example/accessblocking/rest/";
	
	public static final String error_1 = "Not Connect Network";
}
