package com.wellero.truehr.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the sticker module's tab button.
 */
public class ViewPagerTabButton extends com.qualalin.truedraganddrop.pager.ViewPagerTabButton {

	/**
	 * The two-argument constructor is the one used when the view is inflated from XML.
	 */
	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
