/*
 * Pager adapter that adds a blank, full-size FileTouchImageView for each PLImage position and
 * removes it when the pager drops it. Pages carry no picture of their own. Each time the primary
 * item is set, the page's inner image view is handed to the GalleryViewPager.
 */
package com.wellero.americano.plimagepreview.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.wellero.americano.plimage.PLImage;
import com.wellero.americano.plimagepreview.touchgallery.TouchView.FileTouchImageView;

import java.util.ArrayList;

/**
 * One FileTouchImageView per picture, tagged with its position (GalleryFragment loads the page it
 * finds by that tag). The current page's image is the one the GalleryViewPager asks before paging.
 */
public class FilePagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final ArrayList<PLImage> mImages;

	public FilePagerAdapter(Context context, ArrayList<PLImage> images) {
		mContext = context;
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FileTouchImageView page = new FileTouchImageView(mContext);
		// An Integer tag matches findViewWithTag(pager.getCurrentItem()), which boxes the position
		// and compares with equals.
		page.setTag(Integer.valueOf(position));
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// This runs whenever the current page settles, so mCurrentView follows the page in view.
		// The container must be a GalleryViewPager, or the cast fails.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object).getImageView();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
