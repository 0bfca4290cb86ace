/*
 * Tests HttpGetConnection against the stub server. The listener writes each outcome into a
 * one-slot queue, and the test thread waits on that queue for up to ten seconds. A successful
 * fetch yields the Last-Modified header and the body joined by a newline, and a missing file
 * yields the HTTP status error code.
 */
package com.cyneno.android.tool.connection2.internet.httpclient;

import static org.junit.Assert.*;

import com.cyneno.android.tool.connection2.ConnectionListener;
import com.cyneno.android.tool.connection2.IConnection2;
import com.cyneno.android.tool.utils.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpGetConnectionTest {

	private static final String CONFIG = "https://splash-config.example/splash_config/screen_config_tvstopup.json";

	/**
	 * Capacity 1 because each test expects exactly one callback; a second add would throw
	 * IllegalStateException.
	 */
	private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(1);

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private HttpGetConnection get(String url) throws Exception {
		HttpGetConnection connection = new HttpGetConnection(RuntimeEnvironment.getApplication(), url);
		connection.setConnectionListener(new ConnectionListener() {

			public void onConnected(IConnection2 conn, InputStream body) {
				// The header goes before the first newline, so split with a limit of 2 keeps a
				// body that has newlines of its own in one piece.
				results.add(((HttpGetConnection) conn).getResponseHeader("Last-Modified") + "\n"
						+ IOUtils.readStringFromInputStream(body));
			}

			public void onConnectFailed(IConnection2 conn, int networkStatus, String errorMsg) {
				results.add("failed " + networkStatus);
			}
		});
		connection.connect();
		return connection;
	}

	@Test
	public void getsFileAndItsLastModified() throws Exception {
		get(CONFIG);
		// poll returns null if no callback arrives within ten seconds, and the split then throws.
		String[] result = results.poll(10, TimeUnit.SECONDS).split("\n", 2);

		// The expected body and time come from the file on disk that the stub serves for this
		// path.
		File served = new File("stubs/data/splash_config/screen_config_tvstopup.json");
		assertEquals(new String(Files.readAllBytes(served.toPath()), StandardCharsets.UTF_8), result[1]);
		// HTTP dates carry whole seconds, so both times are compared in seconds: 1,700,000,000,123
		// ms on disk and 1,700,000,000,000 ms parsed both give 1,700,000,000.
		long modified = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(result[0]).getTime();
		assertEquals(served.lastModified() / 1000, modified / 1000);
	}

	@Test
	public void missingFileFailsWithHttpStatus() throws Exception {
		get("https://splash-config.example/splash_config/none.json");
		assertEquals("failed " + IConnection2.HTTP_STATUS_ERROR, results.poll(10, TimeUnit.SECONDS));
	}
}
