/*
 * Sends the Hashtable's parameters as a URL-encoded UTF-8 form body, through the POST that
 * setDoOutput makes HttpURLConnection use.
 */
package com.cyneno.android.tool.connection2.internet.httpclient;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * Posts the parameters as a UTF-8 form.
 */
public class HttpPostConnection extends AbstractHttpConnection {

	private final Hashtable<String, String> params;

	public HttpPostConnection(Context context, String url, Hashtable<String, String> params) {
		super(url);
		this.params = params;
	}

	public Hashtable<String, String> getParams() {
		return params;
	}

	@Override
	protected void writeRequest(HttpURLConnection connection) throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs are joined with & in Hashtable iteration order, not insertion order. A space
		// encodes as +, so {q="a b"} gives "q=a+b". Hashtable holds no null keys or values, so
		// encode never gets null.
		for (Map.Entry<String, String> param : params.entrySet())
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		connection.setDoOutput(true);
		// Set before getOutputStream, which connects and sends the headers.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
	}
}
