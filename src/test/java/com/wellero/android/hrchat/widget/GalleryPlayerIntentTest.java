package com.wellero.android.hrchat.widget;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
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
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String boundary = "b0undary";
		HttpURLConnection upload = (HttpURLConnection) new URL("http://upload.chatservice.example/uploads/rest/").openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		upload.getOutputStream().write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"method\"\r\n\r\nupload_img\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"image.png\"\r\n\r\n").getBytes());
		upload.getOutputStream().write(png.toByteArray());
		upload.getOutputStream().write(("\r\n--" + boundary + "--\r\n").getBytes());
		String url = new JSONObject(new String(upload.getInputStream().readAllBytes())).getString("url");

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
