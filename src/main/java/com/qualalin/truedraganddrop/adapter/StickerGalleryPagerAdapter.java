/*
 * Feeds a pager with one StickerGallery page per inner list of sticker strings. setStickerData
 * must be called with the nested list before the pager builds pages. instantiateItem creates the
 * gallery, adds it to the container and returns the view itself as the page key. isViewFromObject
 * then matches that key by identity, and destroyItem removes the same view.
 */
package com.qualalin.truedraganddrop.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qualalin.truedraganddrop.StickerGallery;

import java.util.ArrayList;

public class StickerGalleryPagerAdapter extends PagerAdapter {

	private ArrayList<ArrayList<String>> vData;
	private Context mContext;
	
	public StickerGalleryPagerAdapter(Context context) {
		this.mContext = context;	
	}
	
	public void setStickerData(ArrayList<ArrayList<String>> data) {
		this.vData = data;	
	}
	
	@Override
	public int getCount() {
		// Null data gives zero pages, so the pager builds nothing until setStickerData supplies a
		// list.
		return vData != null ? vData.size() : 0;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		StickerGallery view = new StickerGallery(mContext);
		view.setStickerData(vData.get(position));
		collection.addView(view, 0);
		// Logs the position and how many stickers that page received.
		Log.d("Truehr", "sgp:" + position + "," + vData.get(position).size());
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((StickerGallery) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
}
