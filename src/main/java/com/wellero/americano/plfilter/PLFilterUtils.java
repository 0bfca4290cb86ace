package com.wellero.americano.plfilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.wellero.americano.photolibrary.utils.PhotoUtils;
import com.wellero.americano.plimage.PLImage;

public class PLFilterUtils {

	/**
	 * Decodes the picture fitted to the screen and applies its filter; not rotated.
	 */
	public static Bitmap getBitmap(Context context, PLImage image) {
		Bitmap bitmap = PhotoUtils.getFitImage(context, image.getRealPath().replace("file://", ""));
		return PLFilter.getImageFilter(bitmap, image.getFilter());
	}
}
