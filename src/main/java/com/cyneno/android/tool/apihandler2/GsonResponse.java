package com.cyneno.android.tool.apihandler2;

/**
 * A response mapped from the API's JSON, which tells whether the call succeeded.
 */
public abstract class GsonResponse {

	/**
	 * Each subclass decides from its own mapped fields what success means.
	 */
	public abstract boolean isSuccess();
}
