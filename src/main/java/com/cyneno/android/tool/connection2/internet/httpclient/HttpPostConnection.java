package com.cyneno.android.tool.connection2.internet.httpclient;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the parameters as a UTF-8 form.
 */
public class HttpPostConnection extends HttpClientConnection {

	private final Hashtable<String, String> params;

	public HttpPostConnection(Context context, String url, Hashtable<String, String> params) {
		super(url);
		this.params = params;
	}

	public Hashtable<String, String> getParams() {
		return params;
	}

	@Override
	protected HttpUriRequest createRequest() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet())
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		HttpPost post = new HttpPost(getUrl());
		post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		return post;
	}
}
