package com.wellero.android.hrchat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.wellero.americano.plimagepreview.touchgallery.TouchView.TouchImageView;

/**
 * The gallery player's image view: an ImageView that zooms and pans its bitmap.
 */
public class ZoomableImageView extends TouchImageView {

	/**
	 * Only the inflation constructor exists, so the view cannot be built from a Context alone.
	 */
	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
