package com.wellero.android.hrchat.connection;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.wellero.android.hrchat.util.FileUtil;
import com.wellero.android.hrchat.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Loads one response from an http URL, a local file path or an app asset on a background thread,
 * and reports it through a ConnectionListener. One instance runs at most one ConnectThread at a
 * time.
 */
public class Connection implements StopLoadListener {

	private static final String GET = "GET";
	private static final String POST = "POST";

	private static final int CONNECT_TYPE_GET = 0;
	private static final int CONNECT_TYPE_POST_MULTIPART = 1;
	private static final int CONNECT_TYPE_FILE = 2;
	private static final int CONNECT_TYPE_ASSETS = 3;

	private Context context;

	private ConnectThread connectThread;
	private ConnectionListener listener;

	private String url;
	private int timeout = 30 * 1000;
	private int connectionType;
	private Hashtable<String, String> param;
	private String paramName;
	private String mime = null;
	private String name;
	private byte[] data;
	private File fileData;
	private boolean cancelByUser;

	public Connection(Context context, String url) {
		if (context == null)
			throw new ConnectionRuntimeException("context must not null");

		this.context = context;
		this.url = url;
		Log.d("Connection", "url = " + url);
		Log.d("Connection", "url.startsWith(file)" + url.startsWith("file"));
		Log.d("Connection", "url.startsWith(/)" + url.startsWith("/"));

		if (url.startsWith("file") || url.startsWith("/"))
			connectionType = CONNECT_TYPE_FILE;
		else if (url.startsWith("http://") || url.startsWith("https://"))
			connectionType = CONNECT_TYPE_GET;
		else
			connectionType = CONNECT_TYPE_ASSETS;
	}

	/**
	 * Connection ObChat POST file & upload to SV
	 * 
	 * @param context
	 *            Application context
	 * @param url
	 *            URL connect
	 * @param param
	 *            POST parameter Hashtable
	 * @param name
	 *            file name of the uploaded data
	 * @param paramName
	 *            form field name of the uploaded data
	 * @param data
	 *            byte array of upload file
	 */
	public Connection(Context context, String url,
			Hashtable<String, String> param, String name, String paramName,
			byte[] data) {
		// Multipart POST with an in-memory part. A null data skips the file part, which lets the
		// parameter-only constructor reuse this one.
		if (context == null)
			throw new ConnectionRuntimeException("context must not null");

		this.context = context;
		this.url = url;
		this.param = param;
		this.name = name;
		this.paramName = paramName;
		this.data = data;
		connectionType = CONNECT_TYPE_POST_MULTIPART;
	}

	/**
	 * Connection ObChat POST file & upload to SV
	 * 
	 * @param context
	 *            Application Context
	 * @param url
	 *            URL connect
	 * @param param
	 *            POST parameter Hashtable
	 * @param paramName
	 *            form field name of the uploaded file
	 * @param data
	 *            File object of upload file
	 */
	public Connection(Context context, String url,
			Hashtable<String, String> param, String paramName, File data) {
		// Multipart POST that streams a File part. The part name comes from the File and not from
		// a separate name argument.
		if (context == null)
			throw new ConnectionRuntimeException("context must not null");

		this.context = context;
		this.url = url;
		this.param = param;
		this.paramName = paramName;
		this.fileData = data;
		connectionType = CONNECT_TYPE_POST_MULTIPART;
	}

	/**
	 * POST the given parameters only, without any file part
	 * 
	 * @param context
	 * @param url
	 *            URL request not null
	 * @param param
	 *            <Name, Value> value of parameter
	 */

	public Connection(Context context, String url,
			Hashtable<String, String> param) {
		// Only param is sent. It must not be null, because connectForPostMultipart enumerates it
		// without a check.
		this(context, url, param, null, null, null);
	}

	/**
	 * Set Timeout of connection (default 30000 ms), used for both connect and
	 * read timeout
	 * 
	 * @param timeout
	 *            time out in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * set custom mime type of the uploaded file part
	 * 
	 * @param mime
	 *            mime type of <ContentType>
	 */
	public void setMimeType(String mime) {
		this.mime = mime;
	}

	/**
	 * create a thread connect to server
	 */
	public void connect() {
		// A second call while a thread is still running does nothing. The field is cleared when
		// run ends or on stopConnection, and only then can connect start again.
		if (connectThread == null) {
			Log.d("Connection", "start connect to " + url);
			cancelByUser = false;
			// The listener is captured when the thread starts. Calling setConnectionListener
			// after connect has no effect on the running thread.
			connectThread = new ConnectThread(listener);
			connectThread.start();
		}
	}

	/**
	 * cancel connect for IO (if connect already done , will not connect for
	 * IO)
	 */
	public void stopConnection() {
		// Cancelling only suppresses callbacks. The request in progress keeps running to
		// completion, and its result is dropped.
		cancelByUser = true;
		if (connectThread != null && connectThread.isAlive())
			connectThread.stopConnection();
		// Clearing the field lets connect start a fresh thread at once, even if the old one is
		// still finishing its I/O.
		connectThread = null;
	}

	/**
	 * SET Response Listener Callback
	 * 
	 * @param listener
	 *            ConnectionListener
	 */
	public void setConnectionListener(ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * The error codes sit in a high range, from 0xFFFFF0 upward, so they do not clash with HTTP
	 * status codes passed in messages.
	 */
	public static interface ConnectionListener {
		public static String NO_INTERNET_CONNECTION_STRING = "No network connection";

		public static final int INTERNET_ERROR = 0xFFFFF0;
		public static final int INTERNET_TIMEOUT_ERROR = 0xFFFFF1;
		public static final int INTERNET_RESPONSE_ERROR = 0xFFFFF2;
		public static final int INTERNET_MULTIPART_UNSUPPORT_ENCODING_ERROR = 0xFFFFF3;
		public static final int MALFORMED_URL_ERROR = 0xFFFFF4;
		public static final int FILE_NOT_FOUND = 0xFFFFF5;
		public static final int NO_INTERNET_CONNECTION = 0xFFFFF6;

		/**
		 * for get response Inputstream
		 * 
		 * @param is
		 *            Inputstream of response from request
		 */
		public void onConnected(InputStream is);

		/**
		 * for get ERROR of connection
		 * 
		 * @param error_code
		 *            one of the {@link ConnectionListener} error codes
		 * @param message
		 *            error description
		 */
		public void onConnectFailed(int error_code, String message);
	}

	/**
	 * when connection on 1 thread call this function to cancel it
	 */
	@Override
	public void stopLoadAll() {
		// This stops only this Connection's own thread.
		stopConnection();

	}

	class ConnectionRuntimeException extends RuntimeException {

		public ConnectionRuntimeException() {
			super();
		}

		public ConnectionRuntimeException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Runs on a worker thread, so listener callbacks arrive off the UI thread. The receiver must
	 * post to the main thread before touching views.
	 */
	class ConnectThread extends Thread {

		private ConnectionListener listener;

		protected ConnectThread(ConnectionListener listener) {
			this.listener = listener;
		}

		public void stopConnection() {
			listener = null;
		}

		private void updateConnected(InputStream is) {
			// cancelByUser is read from the outer Connection. A stop on any thread therefore also
			// silences a thread started earlier by the same instance.
			if (listener != null && !cancelByUser)
				listener.onConnected(is);
		}

		private void updateError(int error_code, String message) {
			if (listener != null && !cancelByUser)
				listener.onConnectFailed(error_code, message);
		}

		@Override
		public void run() {
			try {
				switch (connectionType) {
				case CONNECT_TYPE_GET:
				case CONNECT_TYPE_POST_MULTIPART:
					// The network check applies only to HTTP types. File and asset reads work
					// offline.
					if (!Utility.checkNetworkConnect(context)) {
						updateError(ConnectionListener.NO_INTERNET_CONNECTION, 
								ConnectionListener.NO_INTERNET_CONNECTION_STRING);
						// This early return skips the reset at the end of run, so it clears the
						// field itself.
						connectThread = null;
						return;
					}
					switch (connectionType) {
					case CONNECT_TYPE_GET:
						connectToHttp();
						break;
					case CONNECT_TYPE_POST_MULTIPART:
						connectForPostMultipart();
						break;
					}
					break;
				case CONNECT_TYPE_FILE:
					connectToFile();
					break;
				case CONNECT_TYPE_ASSETS:
					connectToAssets();
					break;
				}
			} catch (MalformedURLException e) {
				updateError(ConnectionListener.MALFORMED_URL_ERROR,
						e.toString());
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				updateError(ConnectionListener.FILE_NOT_FOUND, e.toString());
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				updateError(ConnectionListener.INTERNET_TIMEOUT_ERROR,
						e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				updateError(ConnectionListener.INTERNET_ERROR, e.toString());
				e.printStackTrace();
			} catch (RuntimeException e) {
				// e.g. a URL with an illegal character, which HttpGet and HttpPost reject
				updateError(ConnectionListener.INTERNET_ERROR, e.toString());
				e.printStackTrace();
			}
			connectThread = null;
		}

		private void connectToHttp() throws ClientProtocolException,
				IOException {
			HttpGet get_method = new HttpGet(url);

			HttpParams httpParameters = new BasicHttpParams();
			// The same value is applied as both the connect and read timeout, in milliseconds.
			// With the default, each phase may take up to 30000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			InputStream is = null;
			try {
				HttpResponse res = httpclient.execute(get_method);
				int responseCode = res.getStatusLine().getStatusCode();
				Log.d("Connection", "connectToHttp responseCode = "
						+ responseCode);
				if (responseCode == HttpStatus.SC_OK) {
					is = res.getEntity().getContent();
					// The stream is valid only during onConnected. It is closed in finally right
					// after the callback returns, so listeners must read it fully inside the
					// callback.
					updateConnected(is);
				} else
					updateError(ConnectionListener.INTERNET_RESPONSE_ERROR,
							"Listening - Other HTTP_RESPONSE_CODE "
									+ responseCode);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		private void connectForPostMultipart() throws ClientProtocolException,
				IOException {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpPost postRequest = new HttpPost(url);

			/* Create Http Multipart Entity to attach file to request */
			MultipartEntity multipartContent = new MultipartEntity();

			// Attach file to request body

			if (data != null) {
				InputStreamBody isb = new InputStreamBody(
						new ByteArrayInputStream(data), name);
				// The isb built above is used only when no mime type was set. Otherwise a second
				// body is built carrying the mime type.
				if (mime == null)
					multipartContent.addPart(paramName, isb);
				else
					multipartContent.addPart(paramName, new InputStreamBody(
							new ByteArrayInputStream(data), mime, name));
			}
			if (fileData != null) {
				FileBody fb;
				if (mime != null)
					fb = new FileBody(fileData, mime);
				else
					fb = new FileBody(fileData);
				multipartContent.addPart(paramName, fb);
			}
			Enumeration<String> keys = param.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = param.get(key);
				try {
					// Parameter order follows Hashtable enumeration, not insertion order. A null
					// value in param throws here.
					multipartContent.addPart(key, new StringBody(value));
				} catch (UnsupportedEncodingException e) {
					updateError(
							ConnectionListener.INTERNET_MULTIPART_UNSUPPORT_ENCODING_ERROR,
							e.toString());
					e.printStackTrace();
					// One parameter that cannot be encoded aborts the whole request without
					// sending it.
					return;
				}
			}
			postRequest.setEntity(multipartContent);
			InputStream is = null;
			try {
				HttpResponse res = httpClient.execute(postRequest);
				int responseCode = res.getStatusLine().getStatusCode();
				Log.d("Connection", "connectForPostMultipart responseCode = "
						+ responseCode);
				if (responseCode == HttpStatus.SC_OK) {
					is = res.getEntity().getContent();
					updateConnected(is);
				} else
					updateError(ConnectionListener.INTERNET_RESPONSE_ERROR,
							"Listening - Other HTTP_RESPONSE_CODE "
									+ responseCode);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

		private void connectToAssets() throws IOException {
			AssetManager am = context.getAssets();
			InputStream fIn = am.open(url);
			// Unlike the HTTP paths, asset and file streams are never closed here. The listener
			// owns the stream and must close it.
			updateConnected(fIn);
		}

		private void connectToFile() throws FileNotFoundException {
			// If the file is missing, the FileNotFoundException propagates to run and is reported
			// as FILE_NOT_FOUND.
			FileInputStream fIn = FileUtil.openFile(url);
			updateConnected(fIn);
		}
	}

}
