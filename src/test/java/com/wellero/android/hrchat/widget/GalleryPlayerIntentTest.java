/*
 * Robolectric tests of GalleryPlayerIntent, the viewer started with a URL and a media type in its
 * extras. One test loads an uploaded image and checks that the zoomable view gets the bitmap while
 * the progress bar and video view are gone. One turns downloads off and checks that the options
 * menu stays empty. One serves a download that breaks off mid-body from a local socket and checks
 * that no file is left and no toast appears.
 */
package com.wellero.android.hrchat.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class GalleryPlayerIntentTest {

	@After
	public void signOut() {
		ChatTesting.signOut();
	}

	@Test
	public void showsAnImageFromAUrl() throws Exception {
		ChatTesting.signIn("00010001");
		String url = ChatTesting.uploadPhoto("image.png");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPlayerIntent.class)
				.putExtra(GalleryPlayerIntent.EXTRAS_URL, url).putExtra(GalleryPlayerIntent.EXTRAS_TYPE, GalleryPlayerIntent.TYPE_IMAGE);
		final GalleryPlayerIntent activity = Robolectric.buildActivity(GalleryPlayerIntent.class, intent).setup().get();
		final ZoomableImageView image = (ZoomableImageView) activity.findViewById(R.id.zoomableImageView);
		// The image is fetched in the background, so the drawable is polled until it turns into a
		// BitmapDrawable.
		ChatTesting.await("the image shown", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());
	}

	@Test
	public void withDownloadsOffTheMenuHasNoSave() throws Exception {
		ChatTesting.signIn("00010001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPlayerIntent.class)
				.putExtra(GalleryPlayerIntent.EXTRAS_URL, ChatTesting.uploadPhoto("image.png"))
				.putExtra(GalleryPlayerIntent.EXTRAS_TYPE, GalleryPlayerIntent.TYPE_IMAGE).putExtra(GalleryPlayerIntent.EXTRAS_DOWNLOAD, false);
		GalleryPlayerIntent activity = Robolectric.buildActivity(GalleryPlayerIntent.class, intent).setup().get();
		// RoboMenu holds items in memory, so onCreateOptionsMenu can be called directly and its
		// items counted; with EXTRAS_DOWNLOAD false not one item is added.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void aDownloadCutOffLeavesNoFileAndIsNotShownAsSaved() throws Exception {
		ChatTesting.signIn("00010001");
		// every answer breaks off in its body's first chunk, as a dropped network does
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// The thread serves one connection after another until accept or any step throws, which
		// ends it.
		Thread cutting = new Thread(() -> {
			while (true)
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Skips the request headers up to the blank line that ends them; a connection
					// closed early gives null, and the resulting exception ends the thread through
					// the catch.
					while (!request.readLine().isEmpty())
						;
					// The head promises a chunked body whose first chunk is 0x2710, that is 10000
					// bytes, but only 1000 bytes follow before try-with-resources closes the
					// socket, so the client's body stops 9000 bytes short.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2710\r\n".getBytes());
					socket.getOutputStream().write(new byte[1000]);
				} catch (Exception e) {
					return;
				}
		});
		// As a daemon, the endless accept loop cannot keep the JVM from exiting after the tests.
		cutting.setDaemon(true);
		cutting.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPlayerIntent.class)
				.putExtra(GalleryPlayerIntent.EXTRAS_URL, "http://127.0.0.1:" + server.getLocalPort() + "/cut.png")
				.putExtra(GalleryPlayerIntent.EXTRAS_TYPE, GalleryPlayerIntent.TYPE_IMAGE);
		final GalleryPlayerIntent activity = Robolectric.buildActivity(GalleryPlayerIntent.class, intent).setup().get();
		// Clicking the menu item with id 0 starts the save, whose wait dialog stays up until the
		// download ends.
		shadowOf(activity).clickMenuItem(0);
		ChatTesting.await("the download's end", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The file would go under the public Pictures directory at TrueHr/cut.png; its absence
		// shows the partial download was not kept.
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrueHr/cut.png").exists());
		// No toast at all, so nothing told the user the image was saved.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
