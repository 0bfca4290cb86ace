/*
 * Wraps the one picture from the intent in a list for a GalleryFragment to page, and builds a
 * filter strip from a PreviewAdapter in onStart. A tap on a strip item stores the filter on the
 * shared PLImage, reloads the current page with it and notifies the adapter, whose observer
 * rebuilds the strip. mImages holds that same PLImage, so OK returns the filter last chosen.
 */
package com.wellero.americano.plimagepreview;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.americano.photolibrary.R;
import com.wellero.americano.plimage.PLImage;
import com.wellero.americano.plimagepreview.GalleryWidget.GalleryViewPager;
import com.wellero.americano.plimagepreview.adapter.PreviewAdapter;
import com.wellero.americano.plimagepreview.fragment.GalleryFragment;
import com.wellero.americano.plimagepreview.touchgallery.TouchView.FileTouchImageView;

import java.util.ArrayList;

/**
 * Shows the picture of the "plimage" extra full screen, with a strip of filters under it when
 * "show_bottom_bar" is set. OK returns the picture, with the chosen filter, as a one-item
 * "image_lists"; Cancel or back returns nothing.
 */
public class PLImagePreviewActivity extends FragmentActivity {

	/**
	 * Static and shared; PhotoLibraryActivity initialises this same loader when it is not yet
	 * initialised.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	private PLImage mPLImage;
	private ArrayList<PLImage> mImages = new ArrayList<PLImage>();
	private PreviewAdapter mPreviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plimage_preview);
		Bundle extras = getIntent().getExtras();
		mPLImage = (PLImage) extras.getSerializable("plimage");
		mImages.add(mPLImage);
		// After a restore, the fragment manager brings back the earlier fragment, so adding one
		// again would stack a second.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putSerializable(GalleryFragment.KEY_IMAGELISTS, mImages);
			args.putBoolean(GalleryFragment.KEY_SHOW_BOTTOM_BAR, extras.getBoolean(GalleryFragment.KEY_SHOW_BOTTOM_BAR, false));
			GalleryFragment fragment = new GalleryFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.preview_container, fragment).commit();
		}
	}

	/**
	 * The fragment's view, which holds the bottom bar, exists from here on.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after every stop, but the strip and buttons are set up only the first time.
		if (mPreviewAdapter != null) {
			return;
		}
		final LinearLayout strip = (LinearLayout) findViewById(R.id.preview_filter_strip);
		mPreviewAdapter = new PreviewAdapter(this, mPLImage);
		// On every change the adapter reports, the whole strip is rebuilt from its views.
		mPreviewAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fillFilterStrip(strip);
			}
		});
		mPreviewAdapter.setImageChange(mPLImage);
		findViewById(R.id.preview_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("image_lists", mImages));
				finish();
			}
		});
		findViewById(R.id.preview_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void fillFilterStrip(LinearLayout strip) {
		strip.removeAllViews();
		for (int i = 0; i < mPreviewAdapter.getCount(); i++) {
			// Each item keeps its own filter value for its click.
			final int filter = mPreviewAdapter.getItem(i);
			View item = mPreviewAdapter.getView(i, null, strip);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFilterSelected(filter);
				}
			});
			strip.addView(item);
		}
	}

	private void onFilterSelected(int filter) {
		mPLImage.setFilter(filter);
		GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.activity_image_filter_viewpager);
		// Pages are tagged with their position, so this finds the page on screen. If none has that
		// tag, only the filter is stored.
		FileTouchImageView page = (FileTouchImageView) pager.findViewWithTag(pager.getCurrentItem());
		if (page != null) {
			page.onLoadFilter(mPLImage);
		}
		// This also rebuilds the strip through the observer set in onStart.
		mPreviewAdapter.notifyDataSetChanged();
	}
}
