/*
 * Holds an Apache HttpClient HttpResponse as an IConnectionDescriptor, so a caller can read the
 * status or headers of an answer received that way.
 */
package com.cyneno.android.tool.connection2.internet.httpclient;

import com.cyneno.android.tool.connection2.IConnectionDescriptor;

import org.apache.http.HttpResponse;

public class HttpClientConnectionDescriptor implements IConnectionDescriptor {

	private HttpResponse httpResponse;

	public HttpClientConnectionDescriptor(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}
}
