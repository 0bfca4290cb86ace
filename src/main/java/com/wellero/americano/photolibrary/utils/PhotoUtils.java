/*
 * Bitmap helpers for the picture screens: turning a picture upright by EXIF, decoding a file
 * shrunk to fit a box, and rounding corners with a mask. getFitImage reads only the bounds first,
 * then picks a power-of-two sample size, decodes, and scales down the rest of the way.
 */
package com.wellero.americano.photolibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

public class PhotoUtils {

	/**
	 * Turns bmp upright by the EXIF orientation of the file at filePath. A null bitmap, or a file
	 * that is missing or has no orientation, gives bmp back as it is.
	 */
	public static Bitmap rotateImage(String filePath, Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int degrees;
		try {
			switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				// Flipped, transposed and undefined orientations also return bmp unchanged.
				default:
					return bmp;
			}
		} catch (IOException e) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The matrix rotates the whole bitmap into a new one, and filtering smooths the turned
		// pixels.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Decodes the picture at path scaled down to fit maxWidth by maxHeight; null if it can't be
	 * read.
	 */
	public static Bitmap getFitImage(Context context, String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In this pass only outWidth and outHeight are filled and no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		// The size doubles while halving again stays at or above a limit. For a 4000x3000 file
		// into 1080x1920, this stops at 2 because 4000/4 is 1000, and the decode is 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Continuing, 1080/2000 is 0.54 and 1920/1500 is 1.28, so 2000x1500 is scaled by 0.54 to
		// 1080x810.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps a very thin picture from scaling to a zero size, which createScaledBitmap
		// rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * The same, fitted to the screen.
	 */
	public static Bitmap getFitImage(Context context, String path) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return getFitImage(context, path, metrics.widthPixels, metrics.heightPixels);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is the mask, and SRC_IN keeps the bitmap's pixels only where it is
		// opaque, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
