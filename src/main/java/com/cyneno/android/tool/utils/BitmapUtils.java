package com.cyneno.android.tool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Decodes the stream scaled down by a power of two to about reqWidth x reqHeight, and closes it;
	 * null when it holds no image.
	 */
	public static Bitmap decodeSampledBitmapFromResource(InputStream in, int reqWidth, int reqHeight) {
		byte[] data = IOUtils.readByteArrayFromInputStream(in);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Doubles while a further halving still meets both sizes. Example: 4000x3000 for 1000x700
		// gives 4, a 1000x750 result.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		// An empty array from a read error decodes to null.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
