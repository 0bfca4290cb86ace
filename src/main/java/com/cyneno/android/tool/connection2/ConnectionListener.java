package com.cyneno.android.tool.connection2;

import java.io.InputStream;

/**
 * Called on the worker thread, so UI work has to be posted to the main thread.
 */
public interface ConnectionListener {

	/**
	 * A 2xx answer; the body stream is open until this returns.
	 */
	public void onConnected(IConnection2 connection, InputStream body);

	/**
	 * networkStatus is one of the IConnection2 error codes.
	 */
	public void onConnectFailed(IConnection2 connection, int networkStatus, String errorMsg);
}
