/*
 * Declares a callback that receives an ApiAction, plus string action codes and an integer error
 * code for implementers to compare against.
 */
package com.cyneno.android.tool.apihandler;

public interface ApiActionListener {
	public static final String ACTION_SUCCESS = "success";
	public static final String ACTION_ERROR = "error";
	
	public static final int API_RESPONSE_ERROR = 2228516;

	void onAction(ApiAction action);

}
