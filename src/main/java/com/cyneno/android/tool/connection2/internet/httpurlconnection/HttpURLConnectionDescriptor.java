/*
 * Exposes the HttpURLConnection that AbstractHttpConnection used, so a caller can read its status
 * or headers; it is null if taken before send opened one.
 */
package com.cyneno.android.tool.connection2.internet.httpurlconnection;

import com.cyneno.android.tool.connection2.IConnectionDescriptor;

import java.net.HttpURLConnection;

public class HttpURLConnectionDescriptor implements IConnectionDescriptor {

	private HttpURLConnection httpUrlConnection;

	public HttpURLConnectionDescriptor(HttpURLConnection httpUrlConnection) {
		this.httpUrlConnection = httpUrlConnection;
	}

	public HttpURLConnection getHttpUrlConnection() {
		return httpUrlConnection;
	}
}
