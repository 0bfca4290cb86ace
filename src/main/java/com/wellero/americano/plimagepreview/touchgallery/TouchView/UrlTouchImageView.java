/*
 * Wraps a zoomable image view in a relative layout that fills the page, with a spinner centred
 * over it. Subclasses call onLoading when they start fetching the image and onLoadFinish when it
 * is done, to show and then hide the spinner.
 */
package com.wellero.americano.plimagepreview.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A page of the gallery: a TouchImageView filling it, with a progress bar shown while loading.
 */
public class UrlTouchImageView extends RelativeLayout {

	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;

	public UrlTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public UrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The image view is added before the progress bar, so the bar draws above it; the bar
		// stays hidden until onLoading.
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mProgressBar, params);
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	protected void onLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	protected void onLoadFinish() {
		mProgressBar.setVisibility(View.GONE);
	}
}
