/*
 * Hosts a ViewPager of sticker pages with a circle page indicator, splitting a flat sticker list
 * into pages of eight. setStickerData must run before onCreateView, which hands the page lists to
 * the pager adapter together with the activity saved in onAttach; otherwise the adapter receives
 * null.
 */
package com.qualalin.truedraganddrop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualalin.truedraganddrop.adapter.StickerGalleryPagerAdapter;
import com.qualalin.truedraganddrop.listener.OnDragEventListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrueStickerFragment extends Fragment {
	public static final String KEY_GIF = "gifurl";

	/**
	 * Static, so one four-thread pool is shared by all instances of this fragment.
	 */
	public final static ExecutorService threadPool = Executors.newScheduledThreadPool(4);

	private Activity mActivity;
	private StickerGalleryPagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private OnDragEventListener listener;
	private int mIndex;
	private FragmentManager mFragmentManager;	
	private ArrayList<ArrayList<String>> mPageData; 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	public void setIndexer(int index) {
		mIndex = index;
	}
	
	public void setFragmentManager(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	public void setOnDragEventListener(View mRootView) {
	}

	public OnDragEventListener getOnDragEventListener() {
		return listener;
	}

	public void setStickerData(ArrayList<String> stickerData) {
		// A fresh list is made on every call, so a null or empty input leaves zero pages rather
		// than the previous ones.
		mPageData = new ArrayList<ArrayList<String>>();
		if (stickerData == null || stickerData.size() == 0) {
			return;
		}
		
		// split the stickers into pages of at most maxPage items
		ArrayList<String> page = null;
		int maxPage = 8;
		int maxIdx = stickerData.size();
		// Pages needed, rounded up: 19 stickers give ceil(19 / 8.0) = 3 pages holding 8, 8 and 3.
		int countPage = (int) Math.ceil(maxIdx/(maxPage*1.0f));
		int index = 0;
		for (int i = 0; i < countPage; i++) {
			page = new ArrayList<String>();
			for (int j = 0; j < maxPage; j++) {
				page.add(stickerData.get(i*maxPage+j));
				index++;
				// index counts stickers copied so far; stopping when it reaches the total keeps
				// the last, shorter page from reading past the end of the list, e.g. after the
				// third sticker of page three when there are 19.
				if (index == maxIdx) break;
			}
			mPageData.add(page);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		View rootView = inflater.inflate(R.layout.main_sticker_fragment, container, false);
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPagerAdapter = new StickerGalleryPagerAdapter(mActivity);
		mPagerAdapter.setStickerData(mPageData);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps parent views from intercepting the swipe while a finger is on the pager,
				// until ACTION_UP releases them; returning false lets the pager still handle the
				// event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}

				return false;
			}

		});

		// Bind the title indicator to the pager
		CirclePageIndicator titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circles);
		
		titleIndicator.setViewPager(mPager);

		return rootView;
	}

	public void setCurrentPosition(int page) {
		// Does nothing before onCreateView has created the pager; otherwise scrolls to the page
		// with animation.
		if (mPager != null) mPager.setCurrentItem(page, true);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
