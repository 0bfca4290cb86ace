/*
 * Supplies one TrueStickerFragment per tab, with the tab count fixed at construction by the page
 * argument. getItem builds each fragment from the sticker strings stored in the raw sticker JSON
 * resource under the lowercased tab title. It keeps the fragment in aFragment so setCurrentItem
 * can later reset that tab's position to zero.
 */
package com.qualalin.truedraganddrop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qualalin.truedraganddrop.R;
import com.qualalin.truedraganddrop.TrueStickerFragment;
import com.qualalin.truedraganddrop.util.StickerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerMainTabsPagerAdapter extends FragmentPagerAdapter {

	protected transient Context mContext;
	private Vector<HashMap<String,String>> vData;
	private int mLength = 3;
	private int mBackgroundColor = Color.WHITE;
	private int mTextColor = Color.BLACK;
	private FragmentManager mFragmentManager;
	private ArrayList<String> mTitle;
    private TrueStickerFragment[] aFragment;
    
	public StickerMainTabsPagerAdapter(Context context, FragmentManager fm, String[] sticker_title, int page, int bg_color, int text_color) {
		super(fm);
		this.mContext = context;
		this.mLength = page;
		this.mBackgroundColor = bg_color;
		this.mTextColor = text_color;
		this.mFragmentManager = fm;
		mTitle = new ArrayList<String>();
		// sticker_title needs at least page entries, or this loop throws
		// ArrayIndexOutOfBoundsException. Titles are stored uppercased: page 3 with
		// {"cat","dog","fox"} gives CAT, DOG, FOX.
		for (int i=0; i<page; i++) {
			mTitle.add(sticker_title[i].toUpperCase());
		}
		aFragment = new TrueStickerFragment[mTitle.size()];
		super.notifyDataSetChanged();
	}
	
	public void setStickerData(Vector<HashMap<String,String>> data) {
		vData = data;
	}
	
	@Override
	public int getCount() {
		return mLength;
	}
	
	/**
	 * Left empty, so FragmentPagerAdapter's default detaching of the fragment never happens for
	 * pages leaving the offscreen range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	/**
	 * Rereads and parses the whole raw file on every call. A missing key or malformed JSON is
	 * caught, and the method returns whatever strings were gathered before the failure, possibly
	 * none.
	 */
	private ArrayList<String> getGif(String name) {
		String content = StickerUtils.readFileFromRaw(mContext, R.raw.sticker);
		ArrayList<String> stickers = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(content);
			JSONArray jsonArray = json.getJSONArray(name);
			for (int i = 0; i < jsonArray.length(); i++){
				stickers.add(jsonArray.getString(i));
			}							
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stickers;
	}
	
	@Override
	public Fragment getItem(int position) {
		TrueStickerFragment stickerFragment = new TrueStickerFragment();
		// The title was uppercased in the constructor, so lowercasing rebuilds the JSON key: tab
		// "CAT" looks up "cat".
		stickerFragment.setStickerData(getGif(mTitle.get(position).toLowerCase()));
		stickerFragment.setIndexer(position);
		stickerFragment.setFragmentManager(mFragmentManager);
		stickerFragment.setCurrentPosition(0);
		// Keeps the newest fragment for this position; a later getItem for the same position
		// replaces it.
		aFragment[position] = stickerFragment;
		return stickerFragment;
	}
	
	/**
	 * item must lie in 0..page-1. A tab whose fragment has not been built yet is skipped.
	 */
	public void setCurrentItem(int item) {
		if (aFragment != null) {
			if (aFragment[item] != null) {
				aFragment[item].setCurrentPosition(0);
			}
		}	
	}
}
