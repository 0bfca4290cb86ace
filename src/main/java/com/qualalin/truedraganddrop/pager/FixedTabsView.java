package com.qualalin.truedraganddrop.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of equal-width tabs, one per page of the pager, built by the TabsAdapter. A tap on a tab
 * shows its page, and the tab of the current page is selected. The view is the pager's page
 * listener, so a listener set here is handed each page event after the tabs are updated.
 */
public class FixedTabsView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private TabsAdapter mAdapter;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;

	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any page listener the pager had, so other listeners must be set on this
		// view instead.
		mPager.setOnPageChangeListener(this);
		initTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void initTabs() {
		// Both setters call this, so they can come in either order. Nothing is built until the
		// adapter, the pager and the pager's adapter all exist.
		if (mAdapter == null || mPager == null || mPager.getAdapter() == null) {
			return;
		}
		removeAllViews();
		// The pager's adapter sets the number of tabs; the TabsAdapter is only asked for each
		// tab's view.
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The row starts in step with the pager without waiting for a page change.
		selectTab(mPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
