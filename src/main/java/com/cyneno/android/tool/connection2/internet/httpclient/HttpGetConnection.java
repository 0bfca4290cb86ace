/*
 * Sends a GET with no body: writeRequest leaves the connection untouched, and HttpURLConnection's
 * method is GET by default.
 */
package com.cyneno.android.tool.connection2.internet.httpclient;

import android.content.Context;

import java.net.HttpURLConnection;

public class HttpGetConnection extends AbstractHttpConnection {

	public HttpGetConnection(Context context, String url) {
		super(url);
	}

	@Override
	protected void writeRequest(HttpURLConnection connection) {
	}
}
