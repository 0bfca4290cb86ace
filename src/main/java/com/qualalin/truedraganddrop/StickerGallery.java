/*
 * Shows one page of stickers as a GridView of GifMovieView cells, sized so four columns and two
 * rows fill the screen width. The constructor derives the column width from the display and then
 * builds the grid in init, and the inner adapter reads vData and width from this outer view.
 * Tapping a cell toggles its playback and stops other cells. A mostly vertical finger move starts
 * a system drag that carries the sticker id read from the cell's tag, with the touch fields
 * holding state between the events of one gesture.
 */
package com.qualalin.truedraganddrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.qualalin.truedraganddrop.droparea.DrawableDragShadowBuilder;
import com.qualalin.truedraganddrop.widget.GifMovieView;

import java.util.ArrayList;

public class StickerGallery extends RelativeLayout {

	public static final String ARG_PAGE = "page";
	public final static int maxColumn = 4;
	public final static int maxRow = 2;
	private int width = 0;

	private int mPageNumber;
	private LayoutInflater inflate;
	private GridView mStickerGrid;
	private ArrayList<String> vData;
	private StickerAdapter adapter;
	private Context mContext;

	private static final long longTime = 65;
	private long downTime = 0;
	private long moveTime = 0;

	private boolean isDrag = false;
	private boolean isMove = false;
	
	private float downX = 0f;
	private float downY = 0f;
	private float distanceX = 4.5f;
	private float distanceY = 50f;

	public StickerGallery(Context context) {
		super(context);
		mContext = context;
		inflate = LayoutInflater.from(mContext);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		// Must be set before init, which sizes the grid and every cell from it; a 1080-pixel-wide
		// display gives 1080 / 4 = 270 pixels per column.
		width = metrics.widthPixels / maxColumn;//use for calculate width, height of gif image

		init(context);
	}

	/**
	 * Replaces the list reference only; the adapter reads this field but is not told of the change.
	 */
	public void setStickerData(ArrayList<String> stickerData) {
		vData = stickerData;
	}

	@SuppressLint("NewApi")
	public void init(Context context) {
		Log.e("Truehr", "init = " + mPageNumber);
		// At construction time vData is still null, so the grid starts on an empty list until
		// setStickerData replaces the reference.
		if (vData == null) {
			vData = new ArrayList<String>();
		}

		LayoutInflater inf = LayoutInflater.from(context);
		mStickerGrid = (GridView) inf.inflate(R.layout.sticker_gallery_fragment, null);
		adapter = new StickerAdapter();
		// Two rows tall: with a 270-pixel column the grid is 540 pixels high.
		RelativeLayout.LayoutParams stickerGridParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, width * maxRow);
		mStickerGrid.setLayoutParams(stickerGridParams);
		mStickerGrid.setAdapter(adapter);
		mStickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped cell between playing and stopped, and stops every other cell
				// that getChildAt returns.
				for (int i = 0; i < parent.getCount(); i++) {
				    GifMovieView cell = (GifMovieView)parent.getChildAt(i);
				    if(i == position) {
				    	if (cell.isPlaying()) {
				    		cell.stop();
					    } else {
					    	cell.play();
					    }
				    } else {
				    	if (cell != null) {
				    		cell.stop();
				    	}
				    }
				}
				
			}

		});
		mStickerGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				switch (action) {
				// Records where and when the gesture began so each later MOVE measures its offset
				// from this point.
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					isDrag = false;
					isMove = false;
					downTime = System.currentTimeMillis();
					break;
				// Clears all gesture state so the next gesture starts fresh.
				case MotionEvent.ACTION_UP:
					downTime = 0;
					moveTime = 0;
					downX = 0;
					downY = 0;
					isDrag = false;
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("StickerGrid", "dx:" + Math.abs(downX - event.getX()) + ", dy:" + Math.abs(downY - event.getY()));
					moveTime = System.currentTimeMillis();
					// a mostly vertical move starts dragging the sticker under the finger
					if (Math.abs(downX - event.getX()) < Math.abs(downY - event.getY())) {
						isMove = true;
						isDrag = true;
						float currentXPosition = event.getX();
						float currentYPosition = event.getY();
						// pointToPosition returns INVALID_POSITION (-1) when the finger is over no
						// item, for which getChildAt gives null and the else branch returns false.
						int position = mStickerGrid.pointToPosition((int) currentXPosition, (int) currentYPosition);
						View stickerView = mStickerGrid.getChildAt(position);
						int[] location = new int[2];
						if (stickerView != null) {
							stickerView.getLocationOnScreen(location);
							// The drawing cache supplies a bitmap of the cell as drawn, which is
							// scaled to the view's own size and made partly transparent (alpha 190
							// of 255) for the drag shadow.
							stickerView.setDrawingCacheEnabled(true);
							Drawable dragDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(
									stickerView.getDrawingCache(), stickerView.getWidth(), stickerView.getHeight(),
									true));
							dragDrawable.setAlpha(190);
							Bundle stickerData = new Bundle();
							// The sticker's tag holds its id, which is passed to the drop
							// target under the key "number".
							stickerData.putCharSequence("number", stickerView.getTag().toString());
							// The shadow's touch point is the cell's centre, e.g. (131, 131) for a
							// 262-pixel cell.
							MainTrueStickerFragment.dragArea.startDrag(stickerData, new DrawableDragShadowBuilder(
									stickerView, dragDrawable, new Point(stickerView.getWidth() / 2, stickerView
											.getHeight() / 2)));
						} else {
							isDrag = false;
							return false;
						}
						// Returning true consumes this move so the grid does not also scroll;
						// moves that are mostly horizontal fall through to false and the grid
						// handles them.
						return true;
					} else {
						isMove = true;
						isDrag = false;
					}
					break;
				}
				return false;
			}
		});

		addView(mStickerGrid);
	}

	/**
	 * Scales by the display density, so 8 dp becomes 16 pixels at density 2.0.
	 */
	public static float dpToPixel(Context context, float dp) {
		// Convert the dps to pixels
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Feeds vData to the grid, using each item's position as its id.
	 */
	class StickerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vData.size();
		}

		@Override
		public String getItem(int position) {
			return vData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			GifMovieView gif = null;
			String stickerId = getItem(position);
			if (convertView == null) {
				int padding = (int) dpToPixel(mContext, 8);
				// Cells are square at the column width less 8 raw pixels, e.g. 262 by 262 for a
				// 270-pixel column, with 8 dp of padding inside.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(width - 8, width - 8);
				gif = new GifMovieView(mContext, stickerId);
				gif.setPadding(padding, padding, padding, padding);
				gif.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
				gif.setTag(stickerId);
				gif.setLayoutParams(param);

				convertView = gif;
			} else {
				// A recycled cell reloads the gif for its new id and takes the new tag, because
				// the drag code reads the sticker id from the tag.
				gif = (GifMovieView) convertView;
				gif.onLoadGif(mContext, stickerId);
				gif.setTag(stickerId);
			}

			return convertView;
		}
	}
}
