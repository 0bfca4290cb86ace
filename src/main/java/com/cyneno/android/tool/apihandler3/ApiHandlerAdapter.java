/*
 * Declares the hooks a handler needs to build a GET URL from a base URL and parameters, and to
 * read success and status text from a parsed response.
 */
package com.cyneno.android.tool.apihandler3;

import com.cyneno.android.tool.data.DataReader;

import java.util.Hashtable;

public interface ApiHandlerAdapter {
	public String getUrlForGetMethod(String _url, Hashtable<String, String> _paramsHashtable);
	public boolean isSuccess(DataReader<?> _gsonResponse);
	public String getStatusText(DataReader<?> _gsonResponse);
}
