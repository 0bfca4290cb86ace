package com.wellero.americano.plimagepreview.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that, with the MATRIX scale type it starts with, is fitted into the view and can be
 * zoomed by pinching (up to MAX_ZOOM) and panned while zoomed. onLeftSide and onRightSide tell whether the image
 * touches that edge, so that a pager can take over the swipe.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	/**
	 * Both are true while the image isn't zoomed.
	 */
	public boolean onLeftSide = true, onRightSide = true;

	private final Matrix mMatrix = new Matrix();
	private float mZoom = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fitting, zoom and pan only work with the MATRIX scale type; another type makes the view
		// behave like a plain ImageView.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped to 1..MAX_ZOOM. At 3 with a factor of 2 the target is 6,
				// clamped to 4, so 4/3 is applied.
				float factor = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor())) / mZoom;
				mZoom *= factor;
				// Scaling around the focus keeps the point between the fingers in place.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/**
	 * True when the image is not zoomed, so a swipe may page.
	 */
	public boolean pagerCanScroll() {
		return mZoom <= 1f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// Nothing is done without a drawable, before layout, or with another scale type.
		if (getScaleType() != ScaleType.MATRIX || drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
			return;
		}
		// This fits the whole image: a 2000x1500 image in a 1080x1920 view gets min(0.54, 1.28) =
		// 0.54.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		// mZoom is measured from the fitted size, so 1 means fitted.
		mZoom = 1f;
		fixTranslation();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and else keeps the view
	 * covered.
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		// A 1 px slack allows for float rounding at the edges.
		onLeftSide = rect.left + dx >= -1;
		onRightSide = rect.right + dx <= getWidth() + 1;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			return super.onTouchEvent(event);
		}
		// The detector sees every event so that it can track a pinch.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The image pans only when zoomed and not during a pinch.
				if (!mScaleDetector.isInProgress() && mZoom > 1f) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					fixTranslation();
				}
				break;
			default:
				break;
		}
		// The position is stored on every event, including DOWN, so the first move counts from the
		// touch point.
		mLastX = event.getX();
		mLastY = event.getY();
		// Every event is consumed so the gesture keeps coming here.
		return true;
	}
}
