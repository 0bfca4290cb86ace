package com.dalrimex.tools.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the system picker or camera for a picture or a video. The request codes are REQUEST_CODE
 * (pick a picture), +1 (capture a picture), +2 (pick a video) and +3 (capture a video). A capture
 * is written to a file in the app's files folder, handed to the camera through the FileProvider
 * declared in the manifest; CAPTURE_PATH holds the picture capture's path.
 */
public class PictureGetterIntent {

	public static final int REQUEST_CODE = 0x100000;
	/**
	 * Overwritten by each picture capture; being static, it is lost if the process is restarted
	 * while the camera runs.
	 */
	public static String CAPTURE_PATH = "";

	/**
	 * The caller chooses the request code.
	 */
	public static void startPictureGetterIntent(Activity activity, int requestCode) {
		activity.startActivityForResult(getterIntent("image/*"), requestCode);
	}

	public static String startPictureCaptureIntent(Activity activity) {
		// The same file name each time, so a new capture replaces the last one.
		CAPTURE_PATH = capturePath(activity, "capture.jpg");
		activity.startActivityForResult(captureIntent(activity, MediaStore.ACTION_IMAGE_CAPTURE, CAPTURE_PATH), REQUEST_CODE + 1);
		return CAPTURE_PATH;
	}

	public static void startVideoGetterIntent(Activity activity) {
		activity.startActivityForResult(getterIntent("video/*"), REQUEST_CODE + 2);
	}

	/**
	 * The camera keeps the video in the media store and returns its Uri.
	 */
	public static void startVideoCaptureIntent(Activity activity) {
		// With no output extra, the camera chooses where to keep the video.
		activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE + 3);
	}

	protected static Intent getterIntent(String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		// Only content that can be opened as a stream is offered.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	protected static String capturePath(Context context, String name) {
		return new File(context.getFilesDir(), name).getPath();
	}

	protected static Intent captureIntent(Context context, String action, String path) {
		Intent intent = new Intent(action);
		// The authority must match the provider in the manifest, whose paths must cover the files
		// folder; otherwise getUriForFile throws IllegalArgumentException.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)));
		// Lets the camera write the picture through the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}
}
