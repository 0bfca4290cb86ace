package com.wellero.truehr.listener;

public interface OnCustomUrlListener {

	/**
	 * Called when a custom URL asks for no navigation; only the page and its parameters are
	 * passed, with no title.
	 */
	public void onNone(String page, String[] params);
	
	public void onPush(String page, String title, String[] params);
	public void onReplace(String page, String title, String[] params);
	public void onPresent(String page, String title, String[] params);
}
