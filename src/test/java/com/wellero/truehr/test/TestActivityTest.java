package com.wellero.truehr.test;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.widget.GalleryPlayerIntent;
import com.wellero.android.hrchat.widget.ZoomableImageView;
import com.wellero.truehr.AppDriver;
import com.wellero.truehr.AppStartTesting;
import com.wellero.truehr.HomeTesting;
import com.wellero.truehr.R;

import org.junit.Test;

import java.net.URL;

/** The custom-URL test screen, and the photo and video viewer that a web page opens. */
public class TestActivityTest extends AppStartTesting {

	/**
	 * Clicks every Button on the screen whose label equals the given text, then returns the five
	 * fields in the order appname, action, page, param1, param2. If no label matches, nothing is
	 * clicked and the fields keep what they showed before.
	 */
	private String[] tap(String button) {
		// The buttons are looked for only among the siblings of the app-name field, so a button
		// placed in another container would not be found.
		ViewGroup screen = (ViewGroup) app.current.findViewById(R.id.test_txt_appname).getParent();
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i) instanceof Button && ((Button) screen.getChildAt(i)).getText().toString().equals(button))
				screen.getChildAt(i).performClick();
		// The order of these ids fixes the order of the returned array, which the expected arrays
		// in the test must follow.
		int[] ids = { R.id.test_txt_appname, R.id.test_txt_action, R.id.test_txt_page, R.id.test_txt_param1, R.id.test_txt_param2 };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			shown[i] = ((TextView) app.current.findViewById(ids[i])).getText().toString();
		return shown;
	}

	@Test
	public void theScreenShowsThePartsOfEachSampleUrl() throws Exception {
		app.start(new Intent(app(), TestActivity.class));
		// For example, "URL 1" splits into scheme "truehrapp", action "push", page "mainwebview",
		// first parameter "PROFILE" and the full profile URL as the second.
		assertArrayEquals(new String[] { "truehrapp", "push", "mainwebview", "PROFILE",
				"http://host/visitorprofile?token=xxxxx&myempid=1222&empid=1222&other=1222" }, tap("URL 1"));
		assertArrayEquals(new String[] { "truehrapp", "replace", "mainwebview", "PROFILE", "http://host/myprofile?token=xxxxx&myempid=1222" }, tap("URL 2"));
		// URL 3 has no first parameter, so its field shows the text "null" rather than staying
		// empty.
		assertArrayEquals(new String[] { "truehrapp", "none", "adddelemployee", "null", "http://host/adddeemployee?token=xxxx&myempid=1&addid=1220" },
				tap("URL 3"));
	}

	@Test
	public void aWebPageOpensItsPhotoAndItsVideoInTheViewer() throws Exception {
		HomeTesting.home(app, "anan", "anan-pass", R.id.urgent_update_btn_nope);
		HomeTesting.announcements(app);
		// a photo on the chat stand-in's file store
		String photo = ChatTesting.uploadPhoto("card.png");

		HomeTesting.link(app, "truehrapp://present/saveimage#x(" + photo + ")");
		// Waits until the viewer is the current activity and its image already holds a
		// BitmapDrawable, so a viewer that has not loaded the photo yet keeps the wait going.
		assertTrue(app.run(10000, () -> app.current instanceof GalleryPlayerIntent
				&& ((ZoomableImageView) app.current.findViewById(R.id.zoomableImageView)).getDrawable() instanceof BitmapDrawable));
		ZoomableImageView image = (ZoomableImageView) app.current.findViewById(R.id.zoomableImageView);
		// The loaded bitmap must be 64 pixels wide, the width the test expects of card.png.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		app.current.finish();
		// The next link is only followed once the home page is back after the viewer closes.
		assertTrue(app.run(3000, () -> HomeTesting.page(app) != null));

		HomeTesting.link(app, "truehrapp://none/vdo#x(http://hr.corp.example/home/webview/vdo/welcome.mp4)");
		assertTrue(app.run(3000, () -> app.current instanceof GalleryPlayerIntent));
		// The default of -1 makes a missing type extra fail the check instead of matching a real
		// type.
		assertEquals(GalleryPlayerIntent.TYPE_VIDEO, app.current.getIntent().getIntExtra(GalleryPlayerIntent.EXTRAS_TYPE, -1));
		assertEquals(View.GONE, app.current.findViewById(com.wellero.android.hrchat.R.id.zoomableImageView).getVisibility());
	}
}
