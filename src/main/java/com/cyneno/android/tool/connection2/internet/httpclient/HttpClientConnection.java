package com.cyneno.android.tool.connection2.internet.httpclient;

import com.cyneno.android.tool.connection2.ConnectionListener;
import com.cyneno.android.tool.connection2.IConnection2;
import com.cyneno.android.tool.connection2.IConnectionDescriptor;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends the request that a subclass builds with Apache HttpClient.
 */
public abstract class HttpClientConnection implements IConnection2 {

	private final String url;
	private ConnectionListener listener;
	private HttpResponse response;

	protected HttpClientConnection(String url) {
		this.url = url;
	}

	protected abstract HttpUriRequest createRequest();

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
		CloseableHttpClient client = HttpClients.createSystem();
		try {
			CloseableHttpResponse answer = client.execute(createRequest());
			response = answer;
			try {
				int status = answer.getStatusLine().getStatusCode();
				if (status / 100 == 2)
					listener.onConnected(this, answer.getEntity().getContent());
				else
					listener.onConnectFailed(this, HTTP_STATUS_ERROR, answer.getStatusLine().toString());
				EntityUtils.consumeQuietly(answer.getEntity());
			} finally {
				answer.close();
			}
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			listener.onConnectFailed(this, TIMEOUT_ERROR, e.toString());
		} catch (IOException | IllegalArgumentException e) {
			listener.onConnectFailed(this, CONNECTION_ERROR, e.toString());
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IConnectionDescriptor getConnectionDescription() {
		return new HttpClientConnectionDescriptor(response);
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * The answer's first header of that name, null when there is none or no answer yet.
	 */
	public String getResponseHeader(String name) {
		Header header = response == null ? null : response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	/**
	 * Every header of the answer, one "Name: value" a line.
	 */
	public String getAllResponseHeader() {
		StringBuilder headers = new StringBuilder();
		if (response != null)
			for (Header header : response.getAllHeaders())
				headers.append(header.getName()).append(": ").append(header.getValue()).append('\n');
		return headers.toString();
	}
}
