/*
 * Splits the view's height into one equal slot per section label and draws each label centred in a
 * strip 20 dp wide on the right. Touches in that strip become jumps to the section under the
 * finger.
 */
package com.wellero.truehr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar along its right edge: the sections of its SectionIndexer adapter,
 * shown once setFastScrollEnabled(true) is called; touching a section scrolls to it.
 */
public class IndexableListView extends ListView {

	private boolean mIndexEnabled;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// The built-in fast scroller is never turned on; the flag only shows this index.
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] getSections() {
		ListAdapter adapter = getAdapter();
		return mIndexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
	}

	private float getBarWidth() {
		return 20 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (sections == null || sections.length == 0) {
			return;
		}
		float step = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			// Centres each label in its slot. With height 260 and 26 sections, each slot is 10 px
			// and label 0 sits at 5 px; subtracting half of ascent plus descent puts the text's
			// middle there.
			canvas.drawText(String.valueOf(sections[i]), getWidth() - getBarWidth() / 2, step * i + step / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches that start in the strip are taken from the children, so a row under it isn't
		// clicked.
		return getSections() != null && ev.getX() > getWidth() - getBarWidth() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections == null || sections.length == 0 || ev.getX() <= getWidth() - getBarWidth()) {
			return super.onTouchEvent(ev);
		}
		// Maps y to a section and clamps it. With height 260 and 26 sections, y 135 gives 13, and
		// a drag above or below the view gives 0 or 25.
		int section = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() * sections.length / getHeight())));
		setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
		// Returning true keeps the following move events coming here, so dragging along the strip
		// keeps jumping.
		return true;
	}
}
