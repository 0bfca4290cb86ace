/*
 * Pairs a request source object with the GsonResponse set on it after creation, and reports
 * success through that response.
 */
package com.cyneno.android.tool.apihandler2;

import com.cyneno.android.tool.data.DataReader;

public class ApiResponse {
	private Object							source;
	private GsonResponse					gsonResponse;

	private DataReader						dataReader;

	/**
	 * Protected, so only this package or subclasses can create responses; the response is attached
	 * later through setResponse.
	 */
	protected ApiResponse(Object _source, DataReader _dataReader) {
		source = _source;
		dataReader = _dataReader;
	}
	
	public void setResponse(GsonResponse _gsonResponse) {
		gsonResponse = _gsonResponse;
	}

	public boolean isSource(Object _source) {
		return source.equals(_source);
	}
	
	/**
	 * Before setResponse is called, or after it is set to null, this reports failure.
	 */
	public boolean isSuccess() {
		if (gsonResponse != null) {
			return gsonResponse.isSuccess();
		} else {
			return false;
		}
	}
	
	public GsonResponse getResponse() {
		return gsonResponse;
	}
}
