package com.qualalin.truedraganddrop.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.qualalin.truedraganddrop.R;

/**
 * Shows the picture or video (the "extras_type" 0 or 1) that a picker returned as this intent's
 * data, for the user to confirm. OK returns the same intent with RESULT_OK; Cancel or back returns
 * RESULT_CANCELED.
 */
public class PreviewIntent extends Activity {

	public static final String EXTRAS_TYPE = "extras_type";
	public static final int TYPE_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_intent);
		Uri uri = getIntent().getData();
		// Any value other than TYPE_VIDEO, including a missing extra, shows a picture.
		if (getIntent().getIntExtra(EXTRAS_TYPE, 0) == TYPE_VIDEO) {
			// the chat reads the video's file once it is confirmed
			String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
			// The permission is only asked for; the video is shown without waiting for the answer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { permission }, 0);
			}
			VideoView video = (VideoView) findViewById(R.id.preview_video);
			video.setVisibility(View.VISIBLE);
			video.setVideoURI(uri);
			video.start();
		} else {
			ImageView image = (ImageView) findViewById(R.id.preview_image);
			image.setVisibility(View.VISIBLE);
			image.setImageURI(uri);
		}
		findViewById(R.id.preview_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same intent goes back, so the caller gets the data URI and extras it sent.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		findViewById(R.id.preview_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives RESULT_CANCELED, as back does.
				finish();
			}
		});
	}
}
