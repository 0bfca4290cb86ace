/*
 * Tests Ribbin, which fetches a splash config from the stub server and decides whether to show the
 * splash, keeping its dates in SharedPreferences. Each test starts the stub server, and the waits
 * poll with sleeps because the download and the decision run off the test thread. The last test
 * catches exceptions thrown on those threads through the default uncaught exception handler and
 * restores it, together with the stubs, in finally.
 */
package com.lanrevia.ribbon;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import stubs.ToolsStub;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's start-up (HrApplication)
@Config(application = Application.class)
public class RibbinTest {

	@Test
	public void remoteConfigSwitchesTheSplashOn() throws Exception {
		StubServer.start();
		Ribbin ribbin = Ribbin.getInstance(RuntimeEnvironment.getApplication());
		// Before any processing the splash is off.
		assertFalse(ribbin.isShowSplash());

		ribbin.process(null);
		File splash = new File(ribbin.getSplashPath());
		// Waits up to about ten seconds for the splash file, then 200 ms more for the rest of the
		// processing after it appears.
		for (int wait = 0; wait < 200 && !splash.exists(); wait++)
			Thread.sleep(50);
		Thread.sleep(200);

		assertTrue(ribbin.isShowSplash());
		assertEquals(6, ribbin.loadSplashImage().getBitmap().getWidth());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Ribbin.MY_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Marks the last use two days ago, so the next process starts a new day. */
	private static void lastUsedBefore() {
		// The time is stored as a decimal string of milliseconds; 2 * 86,400,000 ms is two days.
		prefs().edit().putString("MORETHAN_DAY", String.valueOf(System.currentTimeMillis() - 2 * 86400000L)).commit();
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Gives up after 100 tries of 50 ms, about five seconds, without failing; the asserts that
		// follow report a timeout.
		for (int wait = 0; wait < 100 && !done.getAsBoolean(); wait++)
			Thread.sleep(50);
	}

	@Test
	public void aNewDayDecidesFromTheConfigJustLoaded() throws Exception {
		StubServer.start();
		lastUsedBefore();
		List<Ribbin.RIB_STATUS> statuses = new CopyOnWriteArrayList<Ribbin.RIB_STATUS>();
		// A CopyOnWriteArrayList because the callback adds from another thread while the test
		// thread reads.
		new Ribbin(RuntimeEnvironment.getApplication()).process(statuses::add);
		// RIB_CONFIG_LOCAL is the status waited for; by then RIB_SPLASH_SHOW must already be in
		// the list.
		waitFor(() -> statuses.contains(Ribbin.RIB_STATUS.RIB_CONFIG_LOCAL));
		// the bundled config hides the splash, the server's shows it
		assertTrue(statuses.toString(), statuses.contains(Ribbin.RIB_STATUS.RIB_SPLASH_SHOW));
	}

	@Test
	public void aFailedConfigDownloadKeepsItsDateAndABrokenOneIsAskedForAgain() throws Exception {
		StubServer.start();
		AtomicInteger asked = new AtomicInteger();
		// a newer config that the server fails to send at first, and then sends as a web page
		StubServer.route("splash-config.example/splash_config/", exchange -> {
			// Each answer carries the current time as Last-Modified, so the config always looks
			// newer than the stored one.
			exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
			// The first request gets a 500, every later one a 200 with an HTML page instead of the
			// JSON config.
			StubServer.send(exchange, asked.incrementAndGet() == 1 ? 500 : 200, "text/html", "<html>busy</html>");
		});
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on background threads are collected here, so a crash while handling the HTML
		// page fails the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			Ribbin ribbin = new Ribbin(RuntimeEnvironment.getApplication());
			ribbin.process(null);
			waitFor(() -> asked.get() == 1);
			Thread.sleep(300);
			// After the 500, LAST_UPDATE stays "0", so the failed download does not count as the
			// current config.
			assertEquals("0", prefs().getString("LAST_UPDATE", null));

			// Moves the last use back again so this process also counts as a new day.
			lastUsedBefore();
			ribbin.process(null);
			waitFor(() -> asked.get() == 2);
			Thread.sleep(300);
			// The HTML page must not crash any thread.
			assertEquals(Collections.emptyList(), crashes);

			// and the next day asks again
			lastUsedBefore();
			ribbin.process(null);
			waitFor(() -> asked.get() == 3);
			// A third request shows the broken config was not kept as up to date.
			assertEquals(3, asked.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			ToolsStub.register();
		}
	}
}
