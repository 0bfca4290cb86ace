package com.wellero.americano.plfilter;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The picture filters that the preview strip offers. Each one is a colour matrix (4 rows of 5:
 * red, green, blue and alpha from the source's r, g, b, a and an offset) applied to every pixel.
 */
public class PLFilter {

	public static final int FILTER_ORIGINAL = 0;
	public static final int FILTER_MONO = 1;
	public static final int FILTER_SEPIA = 2;
	public static final int FILTER_INVERT = 3;

	/**
	 * filterList, filterName and matrices are parallel, and a filter constant is its index in
	 * each.
	 */
	public static final int[] filterList = { FILTER_ORIGINAL, FILTER_MONO, FILTER_SEPIA, FILTER_INVERT };
	public static final String[] filterName = { "Original", "Mono", "Sepia", "Invert" };

	/**
	 * The Original entry is never read, because getImageFilter returns src for filter 0.
	 */
	private static final float[][] matrices = {
		null,
		{ 0.299f, 0.587f, 0.114f, 0, 0,   0.299f, 0.587f, 0.114f, 0, 0,   0.299f, 0.587f, 0.114f, 0, 0,   0, 0, 0, 1, 0 },
		{ 0.393f, 0.769f, 0.189f, 0, 0,   0.349f, 0.686f, 0.168f, 0, 0,   0.272f, 0.534f, 0.131f, 0, 0,   0, 0, 0, 1, 0 },
		{ -1, 0, 0, 0, 255,   0, -1, 0, 0, 255,   0, 0, -1, 0, 255,   0, 0, 0, 1, 0 },
	};

	public interface OnProcessListener {
		/**
		 * Called on a worker thread with one bitmap per entry of filterList, in its order.
		 */
		void onFinish(ArrayList<Bitmap> filtered);

		void onFail();
	}

	/**
	 * Filters src with every filter on a worker thread.
	 */
	public static void getImageFilterList(final Bitmap src, final OnProcessListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (src == null) {
					listener.onFail();
					return;
				}
				ArrayList<Bitmap> filtered = new ArrayList<Bitmap>();
				for (int filter : filterList) {
					// The Original entry is src itself, not a copy.
					filtered.add(getImageFilter(src, filter));
				}
				listener.onFinish(filtered);
			}
		}).start();
	}

	/**
	 * Returns a filtered copy of src, src itself for the original, or null when src is null or
	 * recycled.
	 */
	public static Bitmap getImageFilter(Bitmap src, int filter) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		// An unknown filter also gives src back, uncopied.
		if (filter <= 0 || filter >= matrices.length) {
			return src;
		}
		float[] m = matrices[filter];
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// >>> keeps the alpha from being sign-extended into a negative number.
			int a = pixels[i] >>> 24, r = (pixels[i] >> 16) & 0xff, g = (pixels[i] >> 8) & 0xff, b = pixels[i] & 0xff;
			int[] out = new int[4];
			for (int row = 0; row < 4; row++) {
				float v = m[row * 5] * r + m[row * 5 + 1] * g + m[row * 5 + 2] * b + m[row * 5 + 3] * a + m[row * 5 + 4];
				// Values are clamped to 0..255. Sepia on white gives about 345 for red, which
				// becomes 255. Invert turns 200 into 55.
				out[row] = Math.max(0, Math.min(255, Math.round(v)));
			}
			pixels[i] = (out[3] << 24) | (out[0] << 16) | (out[1] << 8) | out[2];
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
