package com.wellero.android.hrchat.widget;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		ChatTesting.await("the image shown", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());
	}
}
