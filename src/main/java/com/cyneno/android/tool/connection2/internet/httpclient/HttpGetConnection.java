package com.cyneno.android.tool.connection2.internet.httpclient;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpGetConnection extends HttpClientConnection {

	public HttpGetConnection(Context context, String url) {
		super(url);
	}

	@Override
	protected HttpUriRequest createRequest() {
		return new HttpGet(getUrl());
	}
}
