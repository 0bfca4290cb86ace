/*
 * Runs AccessBlocking's check against the local stub server and checks the three outcomes: an
 * allowed version starts the next intent and finishes the activity, a blocked one shows a dialog
 * with the server's text and starts nothing, and an unreachable server shows a toast and starts
 * the previous intent. Each test starts the stub server first, then the check helper drives the
 * main looper until the answer shows.
 */
package com.alrovio.mobile.android.access_blocking.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrovio.mobile.android.access_blocking.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubs.StubServer;
import stubs.ToolsStub;

@RunWith(RobolectricTestRunner.class)
public class AccessBlockingTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own activity and
	 * intents.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Two separate intent objects let assertSame tell which path the check took.
	 */
	private final Intent next = new Intent("next");
	private final Intent previous = new Intent("previous");

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Runs the check and waits for its answer to start an intent or show a dialog. */
	private Intent check(String app, String version) throws Exception {
		AccessBlocking.getInstance(activity, next, previous).checking(app, version, "356938035643809", "android");
		ShadowActivity shadow = shadowOf(activity);
		// Polls up to 200 times with 50 ms sleeps, about ten seconds, because the answer comes
		// from a background request and only takes effect once the main looper runs what it
		// posted.
		for (int wait = 0; wait < 200; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadow.getNextStartedActivity();
			// A dialog with no started intent returns null, which is what the blocked cases
			// assert.
			if (started != null || ShadowDialog.getLatestDialog() != null)
				return started;
			Thread.sleep(50);
		}
		// fail throws, so the return below is there only for the compiler.
		fail("no answer");
		return null;
	}

	@Test
	public void allowedVersionStartsNext() throws Exception {
		assertSame(next, check("TrueHR", "170"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void blockedVersionShowsDescriptionAndStartsNothing() throws Exception {
		assertNull(check("TrueHR", "169"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webviewContent)).getLastLoadDataWithBaseURL().data
				.contains("no longer allowed"));

		// Closing the dialog must finish the activity without starting either intent.
		dialog.findViewById(R.id.btnClose).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anAppNameWithAnAmpersandReachesTheServerWhole() throws Exception {
		// The stub echoes the name and version it received, so the whole name in the text shows
		// the ampersand did not split the request.
		assertNull(check("Sales & HR", "170"));
		assertTrue(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webviewContent)).getLastLoadDataWithBaseURL().data
				.contains("Sales & HR 170 is not listed"));
	}

	@Test
	public void unreachableServerToldAndStartsPrevious() throws Exception {
		// Replaces the handler for this path with one that throws, so the request fails as if the
		// connection dropped.
		StubServer.route("blocking-widget.example/accessblocking/rest/", exchange -> {
			throw new IOException("connection dropped");
		});
		try {
			assertSame(previous, check("TrueHR", "169"));
		} finally {
			// Runs in finally so it happens even when the check fails.
			ToolsStub.register();
		}
		assertEquals(Param.error_1, ShadowToast.getTextOfLatestToast());
	}
}
