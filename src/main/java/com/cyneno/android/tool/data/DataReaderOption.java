/*
 * Links a DataReader to the IConnection2 whose response it holds, so its user can reach that
 * request's URL or descriptor.
 */
package com.cyneno.android.tool.data;

import com.cyneno.android.tool.connection2.IConnection2;

/**
 * Where a DataReader's response came from.
 */
public class DataReaderOption {

	private IConnection2 connection;

	public DataReaderOption(IConnection2 connection) {
		this.connection = connection;
	}

	public IConnection2 getConnection() {
		return connection;
	}
}
