/*
 * Builds a multipart/form-data body with Apache's MultipartEntityBuilder and streams it into a
 * POST connection. Each parameter becomes a text/plain UTF-8 part. The byte array becomes one
 * binary part under partName, with the given content type and file name.
 */
package com.cyneno.android.tool.connection2.internet.httpclient;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Posts the parameters as UTF-8 text parts and the data as a file part named partName.
 */
public class HttpPostMultiPartConnection extends AbstractHttpConnection {

	private final Hashtable<String, String> params;
	private final String fileName;
	private final String partName;
	private final byte[] data;
	private final ContentType contentType;

	public HttpPostMultiPartConnection(Context context, String url, Hashtable<String, String> params, String fileName,
			String partName, byte[] data, ContentType contentType) {
		super(url);
		this.params = params;
		this.fileName = fileName;
		this.partName = partName;
		this.data = data;
		this.contentType = contentType;
	}

	public Hashtable<String, String> getParams() {
		return params;
	}

	@Override
	protected void writeRequest(HttpURLConnection connection) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (Map.Entry<String, String> param : params.entrySet())
			builder.addTextBody(param.getKey(), param.getValue(), text);
		// Added after all the text parts, so it is the last part of the body.
		builder.addBinaryBody(partName, data, contentType, fileName);
		HttpEntity body = builder.build();
		// setDoOutput makes HttpURLConnection send a POST and must come before getOutputStream.
		connection.setDoOutput(true);
		// The header value comes from the built entity, which carries the boundary that separates
		// the body's parts, so header and body must come from the same build.
		connection.setRequestProperty("Content-Type", body.getContentType().getValue());
		OutputStream out = connection.getOutputStream();
		body.writeTo(out);
		out.close();
	}
}
