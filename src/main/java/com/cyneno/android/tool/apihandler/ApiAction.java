package com.cyneno.android.tool.apihandler;

import com.cyneno.android.tool.data.DataReader;

/**
 * The outcome of one API call: success, or an error code with the text shown for it.
 */
public class ApiAction {

	private boolean success;
	private int errorCode;
	private DataReader returnDataReader;
	private String data;

	/**
	 * data is the error text that getError returns; setData may replace it later.
	 */
	public ApiAction(boolean success, int errorCode, DataReader returnDataReader, String data) {
		this.success = success;
		this.errorCode = errorCode;
		this.returnDataReader = returnDataReader;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public DataReader getReturnDataReader() {
		return returnDataReader;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getError() {
		return data;
	}
}
