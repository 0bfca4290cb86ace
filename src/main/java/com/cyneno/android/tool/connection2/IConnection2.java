package com.cyneno.android.tool.connection2;

/**
 * A request that connect() sends on a worker thread; its ConnectionListener hears the outcome on that
 * thread.
 */
public interface IConnection2 {

	/** The request could not be sent or its answer not read. */
	public static final int CONNECTION_ERROR = 0xFFFF00;
	/** The server answered with a status other than 2xx. */
	public static final int HTTP_STATUS_ERROR = 0xFFFF01;
	/** The server did not answer in time. */
	public static final int TIMEOUT_ERROR = 0xFFFF03;

	/**
	 * Must be set before connect, since the outcome is reported to it.
	 */
	public void setConnectionListener(ConnectionListener listener);

	/**
	 * Returns at once; the outcome arrives later through the listener.
	 */
	public void connect();

	public IConnectionDescriptor getConnectionDescription();

	public String getUrl();
}
