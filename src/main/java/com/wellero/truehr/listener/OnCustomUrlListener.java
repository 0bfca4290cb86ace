/*
 * Callback set that takes a page name and method strings, plus a URL for the push, replace and
 * present cases.
 */
package com.wellero.truehr.listener;

public interface OnCustomUrlListener {

	public void onNone(String page, String[] method);
	
	public void onPush(String url, String page, String[] method);
	public void onReplace(String url, String page, String[] method);
	public void onPresent(String url, String page, String[] method);
}
