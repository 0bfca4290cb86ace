package com.cyneno.android.tool.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object response into a table of its top-level values.
 */
public class DataReader<T> {

	private DataReaderOption dataReaderOption;
	private String response;
	private JSONObject table;
	/**
	 * Stays 0 when the response cannot be read as an object.
	 */
	private int readCode;

	/**
	 * The read code is 200 when the response is a JSON object, 0 otherwise.
	 */
	public DataReader(DataReaderOption dataReaderOption, String response) {
		this.dataReaderOption = dataReaderOption;
		this.response = response;
		try {
			table = new JSONObject(response);
			readCode = 200;
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	public DataReaderOption getDataReaderOption() {
		return dataReaderOption;
	}

	/**
	 * The top-level value under key as text, null when there is none.
	 */
	public String getTableData(String key) {
		// A missing key and a JSON null both give null; other values come back as text, e.g. 5
		// gives "5" and a nested object its JSON.
		return table == null || table.isNull(key) ? null : table.optString(key);
	}

	public int getReadCode() {
		return readCode;
	}

	public String getResponse() {
		return response;
	}
}
