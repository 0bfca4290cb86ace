package com.wellero.truehr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when one does not fit. A
 * child's layout width and height are the gaps kept to its right and below it.
 */
public class PredicateLayout extends ViewGroup {

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = place(width, false);
		// Width always takes the spec's size. Height takes the rows' total unless it is given
		// exactly.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the sizes from the last measure, and no child is measured again here.
		place(r - l, true);
	}

	/** Walks the rows for the given width, measuring or laying out the children; returns the height. */
	private int place(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams gap = child.getLayoutParams();
			if (!layout) {
				// A child may be at most the inner width wide, and any height.
				child.measure(MeasureSpec.makeMeasureSpec(right - getPaddingLeft(), MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps only if the row already holds something, so a child wider than the row gets a
			// row of its own.
			if (x + w > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			// The right gap is added after the child. It counts toward the next child's fit but
			// not this one's.
			x += w + gap.width;
			lineHeight = Math.max(lineHeight, h + gap.height);
		}
		return y + lineHeight + getPaddingBottom();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// By default children get 1 px gaps to the right and below.
		return new LayoutParams(1, 1);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p != null;
	}
}
