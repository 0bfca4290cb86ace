/*
 * Replaces the activity's root with a sliding menu whose menu frame holds a MenuFragment, and
 * routes the layout that subclasses set into the menu's content area; the listener setters and
 * notifyMenuChange go straight to that fragment.
 */
package com.wellero.truehr;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellero.truehr.fragment.MenuFragment;

/**
 * A support FragmentActivity whose content lies under a sliding side menu that holds MenuFragment.
 */
public class BaseSlidingActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private MenuFragment mMenuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this, R.id.menu_frame);
		// super is called so that the sliding menu itself becomes the root, rather than going
		// through the override below.
		super.setContentView(mSlidingMenu);
		mMenuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenuFragment).commit();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclasses must call this after super.onCreate, since the sliding menu is created there.
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mMenuFragment.setOnItemClickListener(listener);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mMenuFragment.setOnClickListener(listener);
	}

	/** Refreshes the menu's badges once its view exists. */
	public void notifyMenuChange() {
		if (mMenuFragment.getView() != null) {
			mMenuFragment.updateNotify();
		}
	}
}
