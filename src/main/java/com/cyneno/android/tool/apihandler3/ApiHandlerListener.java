/*
 * Declares a callback for finished API responses, with integer codes for success, error and
 * response error.
 */
package com.cyneno.android.tool.apihandler3;

import com.cyneno.android.tool.apihandler2.ApiResponse;

public interface ApiHandlerListener {
	public static final int ACTION_SUCCESS				= 1;
	public static final int ACTION_ERROR				= 0;

	public static final int API_RESPONSE_ERROR			= 2228516;

	public void onAction(ApiResponse response);
}
