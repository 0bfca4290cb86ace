/*
 * Runs one HTTP request per connect() on a new thread and reports to the listener set beforehand.
 * send opens the connection and lets the subclass set the method and body in writeRequest. It then
 * passes a 2xx body to onConnected, and any other status, a timeout or an IO failure to
 * onConnectFailed with its code. The connection stays in a field for the header and descriptor
 * methods.
 */
package com.cyneno.android.tool.connection2.internet.httpclient;

import com.cyneno.android.tool.connection2.ConnectionListener;
import com.cyneno.android.tool.connection2.IConnection2;
import com.cyneno.android.tool.connection2.IConnectionDescriptor;
import com.cyneno.android.tool.connection2.internet.httpurlconnection.HttpURLConnectionDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends the request on a worker thread with HttpURLConnection; a subclass writes its body.
 */
public abstract class AbstractHttpConnection implements IConnection2 {

	private final String url;
	private ConnectionListener listener;
	private HttpURLConnection connection;

	protected AbstractHttpConnection(String url) {
		this.url = url;
	}

	/**
	 * Sets the method and writes the body, if any.
	 */
	protected abstract void writeRequest(HttpURLConnection connection) throws IOException;

	@Override
	public void setConnectionListener(ConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void connect() {
		new Thread() {
			public void run() {
				send();
			}
		}.start();
	}

	private void send() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			writeRequest(connection);
			int status = connection.getResponseCode();
			// Integer division keeps the hundreds: 204 gives 2 and passes, while 301 gives 3 and
			// is reported as, for example, "301 Moved Permanently".
			if (status / 100 != 2) {
				listener.onConnectFailed(this, HTTP_STATUS_ERROR, status + " " + connection.getResponseMessage());
				return;
			}
			InputStream body = connection.getInputStream();
			try {
				listener.onConnected(this, body);
			} finally {
				// Closed even when the listener throws.
				body.close();
			}
		} catch (SocketTimeoutException e) {
			// This catch comes before the IOException catch, its superclass, so timeouts get their
			// own code.
			listener.onConnectFailed(this, TIMEOUT_ERROR, e.toString());
		} catch (IOException e) {
			listener.onConnectFailed(this, CONNECTION_ERROR, e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	public IConnectionDescriptor getConnectionDescription() {
		// Wraps whatever connection the field holds, which is null before send opens one.
		return new HttpURLConnectionDescriptor(connection);
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * The answer's header of that name, null when there is none or no answer yet.
	 */
	public String getResponseHeader(String name) {
		return connection == null ? null : connection.getHeaderField(name);
	}

	/**
	 * Every header of the answer, one "Name: value" a line.
	 */
	public String getAllResponseHeader() {
		StringBuilder headers = new StringBuilder();
		// The status line has a null key in getHeaderFields and is written bare, e.g. "HTTP/1.1
		// 200 OK", while other lines read like "Content-Type: text/html".
		if (connection != null)
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
				for (String value : header.getValue())
					headers.append(header.getKey() == null ? "" : header.getKey() + ": ").append(value).append('\n');
		return headers.toString();
	}
}
