package com.qualalin.truedraganddrop.util;

import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * The sticker panel's starters, with the request codes 512 to 515 (pick a picture, capture a
 * picture, pick a video, capture a video) that fit a support fragment. The intents come from
 * com.dalrimex.tools.intent.PictureGetterIntent; a capture returns the path of its output file.
 */
public class PictureGetterIntent extends com.dalrimex.tools.intent.PictureGetterIntent {

	/**
	 * The codes run from 512 to 515, and onActivityResult has to tell them apart by these values.
	 */
	public static final int REQUEST_CODE = 512;

	public static void startPictureGetterIntent(Fragment fragment) {
		fragment.startActivityForResult(getterIntent("image/*"), REQUEST_CODE);
	}

	public static String startPictureCaptureIntent(Fragment fragment) {
		return startCapture(fragment, MediaStore.ACTION_IMAGE_CAPTURE, "capture.jpg", REQUEST_CODE + 1);
	}

	public static void startVideoGetterIntent(Fragment fragment) {
		fragment.startActivityForResult(getterIntent("video/*"), REQUEST_CODE + 2);
	}

	public static String startVideoCaptureIntent(Fragment fragment) {
		return startCapture(fragment, MediaStore.ACTION_VIDEO_CAPTURE, "capture.mp4", REQUEST_CODE + 3);
	}

	/**
	 * The path is fixed before the capture starts and is handed back, so the caller can keep it
	 * until the result for requestCode arrives.
	 */
	private static String startCapture(Fragment fragment, String action, String name, int requestCode) {
		String path = capturePath(fragment.getActivity(), name);
		fragment.startActivityForResult(captureIntent(fragment.getActivity(), action, path), requestCode);
		return path;
	}
}
