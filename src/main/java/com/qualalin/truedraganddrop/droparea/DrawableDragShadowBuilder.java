/*
 * Sizes a drag shadow to the view it was built with and paints the drawable into it. The drawable
 * gets its bounds in onProvideShadowMetrics, so onDraw paints it over whatever area that call last
 * set.
 */
package com.qualalin.truedraganddrop.droparea;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belveza.dragarea.DragShadowBuilder;

/**
 * A drag shadow of the view's size that draws the drawable, held at touchPoint.
 */
public class DrawableDragShadowBuilder implements DragShadowBuilder {

	private final View mView;
	private final Drawable mDrawable;
	private final Point mTouchPoint;

	public DrawableDragShadowBuilder(View view, Drawable drawable, Point touchPoint) {
		mView = view;
		mDrawable = drawable;
		mTouchPoint = touchPoint;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onDraw(Canvas canvas) {
		mDrawable.draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPointer) {
		shadowSize.set(mView.getWidth(), mView.getHeight());
		shadowTouchPointer.set(mTouchPoint.x, mTouchPoint.y);
		// The bounds follow the size just reported, so a 120 by 80 view gives the drawable 0,0 to
		// 120,80.
		mDrawable.setBounds(0, 0, shadowSize.x, shadowSize.y);
	}
}
