/*
 * Builds tab header buttons for a pager by inflating the fixed tab layout for each position and
 * labelling it with the uppercased title. Positions past the end of the title array get an
 * unlabelled tab rather than an exception. Three titles apply until setTitle replaces them.
 */
package com.qualalin.truedraganddrop.pager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.qualalin.truedraganddrop.R;

public class FixedTabsAdapter implements TabsAdapter {

	private Activity mContext;
	private String[] mTitle = { "Sticker 1", "Sticker 2", "Sticker 3" };

	public FixedTabsAdapter(Activity ctx) {
		this.mContext = ctx;
	}

	public void setTitle(String [] title) {
		mTitle = title;
	}
	
	@Override
	public View getView(int position) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		// The layout's root must be a ViewPagerTabButton, or this cast fails.
		ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(
				R.layout.truesticker_tab_fixed, null);

		if (position < mTitle.length) {
			tab.setText(mTitle[position].toUpperCase());
		}
		return tab;
	}
}
