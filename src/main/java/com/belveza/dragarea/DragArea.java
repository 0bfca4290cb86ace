package com.belveza.dragarea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A layout that runs drags inside itself, without the platform's drag and drop. Once startDrag is
 * called from a child's touch handling, the area takes the rest of the gesture: it draws the
 * shadow under the finger, and when the finger is lifted over a view registered with
 * addDragListener, that view's listener gets an ACTION_DROP event with the drag's data.
 */
public class DragArea extends FrameLayout {

	/**
	 * Insertion order is kept, so overlapping targets are tried in registration order and the
	 * first one wins; registering a view again replaces its listener in place.
	 */
	private final Map<View, com.belveza.dragarea.OnDragListener> mListeners = new LinkedHashMap<View, com.belveza.dragarea.OnDragListener>();
	private com.belveza.dragarea.DragShadowBuilder mShadow;
	private Bundle mData;
	private final Point mShadowSize = new Point();
	private final Point mTouchPoint = new Point();
	/**
	 * The last touch position in this layout's coordinates, updated on every event, even when no
	 * drag runs.
	 */
	private float mX, mY;

	public DragArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addDragListener(View target, com.belveza.dragarea.OnDragListener listener) {
		mListeners.put(target, listener);
	}

	/**
	 * Starts a drag at the position of the touch being handled. A call while a drag runs is
	 * ignored.
	 */
	public void startDrag(Bundle data, com.belveza.dragarea.DragShadowBuilder shadow) {
		// A non-null shadow marks a running drag.
		if (mShadow != null) {
			return;
		}
		mData = data;
		mShadow = shadow;
		// The shadow fills in its size and the spot of the shadow to keep under the finger.
		shadow.onProvideShadowMetrics(mShadowSize, mTouchPoint);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Recorded before dispatch so that startDrag, called from a child's handling of this same
		// event, draws the shadow at this touch.
		mX = event.getX();
		mY = event.getY();
		if (mShadow == null) {
			return super.dispatchTouchEvent(event);
		}
		// While a drag runs, no event reaches the children; returning true keeps the rest of the
		// gesture here.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				View target = findTarget();
				if (target != null) {
					mListeners.get(target).onDrag(target, new DragEvent(DragEvent.ACTION_DROP, mData));
				}
				// fall through: the drag is over
			case MotionEvent.ACTION_CANCEL:
				mShadow = null;
				mData = null;
				// The children get a cancel copy so that the child that started the drag ends its
				// own gesture; the caller's event is left unchanged.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	private View findTarget() {
		int[] area = new int[2];
		int[] view = new int[2];
		getLocationOnScreen(area);
		for (View target : mListeners.keySet()) {
			target.getLocationOnScreen(view);
			// Maps the touch into the target's coordinates through screen positions. Example: area
			// at (0,100), target at (50,300), touch (60,250) gives (10,50).
			float x = mX + area[0] - view[0];
			float y = mY + area[1] - view[1];
			// A hidden target never receives a drop.
			if (target.isShown() && x >= 0 && y >= 0 && x < target.getWidth() && y < target.getHeight()) {
				return target;
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null) {
			canvas.save();
			// Finger at (200,300) with touch point (20,10) draws the shadow from (180,290).
			canvas.translate(mX - mTouchPoint.x, mY - mTouchPoint.y);
			mShadow.onDraw(canvas);
			canvas.restore();
		}
	}
}
