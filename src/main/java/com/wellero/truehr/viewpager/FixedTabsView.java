package com.wellero.truehr.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the sticker module's tab row; com.wellero.truehr.adapter.TabsAdapter is one
 * of its TabsAdapters.
 */
public class FixedTabsView extends com.qualalin.truedraganddrop.pager.FixedTabsView {

	/**
	 * The two-argument constructor is the one used when the view is inflated from XML.
	 */
	public FixedTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
