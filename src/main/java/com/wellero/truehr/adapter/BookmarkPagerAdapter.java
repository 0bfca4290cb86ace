/*
 * Supplies the pages of a pager: position 0 is a bookmark list, 1 a group list, and every other
 * position a project page, with the page count set by the caller. The adapter keeps the bookmark
 * and group fragments it creates, or that the fragment manager restores, so notifyDataSetChanged
 * can also refresh their contents. Those two fragments get the custom URL listener and a callback
 * that runs this adapter's notifyDataSetChanged, so either page can refresh both.
 * setOnCustomUrlListener has to run before pages are built, since the listener is copied into each
 * fragment when it is made or restored.
 */
package com.wellero.truehr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.wellero.truehr.data.GroupData;
import com.wellero.truehr.fragment.BaseFragment;
import com.wellero.truehr.fragment.FragmentBookmark;
import com.wellero.truehr.fragment.FragmentGroup;
import com.wellero.truehr.fragment.FragmentProject;
import com.wellero.truehr.listener.OnCustomUrlListener;

import java.util.ArrayList;

public class BookmarkPagerAdapter extends FragmentPagerAdapter {

	protected transient Context mContext;
    private OnCustomUrlListener mOnCustomUrlListener;
    private FragmentBookmark fragmentBookmark;
    private FragmentGroup groupFragment;
    /**
     * Returned as is by getCount; with three titles, any value above 3 only adds more project
     * pages.
     */
    private int mLength = 0;
    private ArrayList<String> mTitle;
    private int mBackgroundColor = Color.WHITE;
    private int mTextColor = Color.BLACK;
    private FragmentManager mFragmentManager;

    public void setOnCustomUrlListener(OnCustomUrlListener onCustomUrlListener) {
        this.mOnCustomUrlListener = onCustomUrlListener;
    }

    public BookmarkPagerAdapter(Context c, FragmentManager fm, int length, int bg_color, int text_color) {
        super(fm);
        mContext = c;
        // The page count comes from the caller; mTitle holds one title for each kind of page.
        mLength = length;
        mBackgroundColor = bg_color;
        mTextColor = text_color;
        mFragmentManager = fm;
        mTitle = new ArrayList<String>();
        mTitle.add("NAME");
        mTitle.add("GROUP");
        mTitle.add("PROJECT");
        // Titles must exist before getItem runs, because each page reads its title from mTitle.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLength;
    }

    public static interface NotifyDataSetChange {
        void onNotifyDataSetChange();
    }

    /**
     * Handed to the bookmark and group fragments; it calls the overriding notifyDataSetChanged
     * below, so a refresh asked for by one page reaches the pager and both kept fragments.
     */
    private NotifyDataSetChange mNotifyDataSetChange = new NotifyDataSetChange() {
        @Override
        public void onNotifyDataSetChange() {
            notifyDataSetChanged();
        }
    };
    
    /**
     * Refreshes one page only, if its fragment has been created.
     */
    public void notifyDataSetChange(int position) {
    	// Position 0 refreshes the bookmark page only; position 1 calls GroupData.newInstance()
    	// even when the group page has not been created yet, then refreshes it; any other position
    	// does nothing.
    	switch (position) {
		case 0:
			if(fragmentBookmark != null)
				fragmentBookmark.notifyDataSetChanged();
			break;
		case 1:
			GroupData.newInstance();
			if(groupFragment != null)
				groupFragment.notifyDataSetChanged();
		default:
			break;
		}
    }

    @Override
    public void notifyDataSetChanged() {
        // The pager updates first, then each kept fragment refreshes its own data; a fragment not
        // yet created is null and skipped.
        super.notifyDataSetChanged();
        if (fragmentBookmark != null) {
            fragmentBookmark.notifyDataSetChanged();
        }
        
        if(groupFragment != null) {
        	groupFragment.notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // the fields below are replaced each time a page is built anew.
        BaseFragment newFragment = null;
        switch (position) {
            case 0:
                fragmentBookmark = new FragmentBookmark();
                fragmentBookmark.setOnCustomUrlListener(mOnCustomUrlListener);
                fragmentBookmark.setNotifyDataSetChange(mNotifyDataSetChange);
                fragmentBookmark.setTitle(mTitle.get(position));
                newFragment = fragmentBookmark;
                break;
            case 1:
            	groupFragment = new FragmentGroup();
            	groupFragment.setOnCustomUrlListener(mOnCustomUrlListener);
            	groupFragment.setNotifyDataSetChange(mNotifyDataSetChange);
            	groupFragment.setTitle(mTitle.get(position));
            	newFragment = groupFragment;
            	break;
            default:
                // Unlike the other two pages, a project page gets no listener and no refresh
                // callback, and is not kept in a field.
                FragmentProject projectFragment = new FragmentProject();
                // Every project page has the project title.
                projectFragment.setTitle(mTitle.get(2));
                newFragment = projectFragment;
        }

        return newFragment;
    }

    /**
     * A page that the fragment manager restores (when the activity is made again) comes back here
     * without getItem, so it is kept and given its listeners here as well.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the manager already holds for this position, or a new one
        // from getItem; either way the checks below attach the listeners again.
        Object item = super.instantiateItem(container, position);
        if (item instanceof FragmentBookmark) {
            fragmentBookmark = (FragmentBookmark) item;
            fragmentBookmark.setOnCustomUrlListener(mOnCustomUrlListener);
            fragmentBookmark.setNotifyDataSetChange(mNotifyDataSetChange);
        } else if (item instanceof FragmentGroup) {
            groupFragment = (FragmentGroup) item;
            groupFragment.setOnCustomUrlListener(mOnCustomUrlListener);
            groupFragment.setNotifyDataSetChange(mNotifyDataSetChange);
        }
        return item;
    }

}
