/*
 * Reads image rows from MediaStore into mImages and shows them in a grid of square cells, each a
 * third of the screen wide. A tap toggles a PLImage's selected flag and its place in mSelected, up
 * to mMax, and the adapter paints selected cells red. When the read permission is not held,
 * loading waits for onRequestPermissionsResult.
 */
package com.wellero.americano.photolibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wellero.americano.plimage.PLImage;
import com.wellero.americano.plimagepreview.PLImagePreviewActivity;

import java.util.ArrayList;

/**
 * A grid of the device's pictures, newest first, from which up to "max_image_request" can be
 * chosen (a tap chooses or drops one). OK returns the chosen pictures, in the order they were
 * chosen, as "image_lists". The pictures are read once the user allows it.
 */
public class PhotoLibraryActivity extends Activity {

	/**
	 * From Android 13 media access is split by type, so images need READ_MEDIA_IMAGES there; older
	 * releases use READ_EXTERNAL_STORAGE.
	 */
	private static final String READ_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

	private final ArrayList<PLImage> mImages = new ArrayList<PLImage>();
	/**
	 * Holds the same objects as mImages, in tap order, and is what OK returns.
	 */
	private final ArrayList<PLImage> mSelected = new ArrayList<PLImage>();
	private int mMax;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_library);
		// Without the extra, only one picture may be chosen.
		mMax = getIntent().getIntExtra("max_image_request", 1);
		// This is the static loader of PLImagePreviewActivity; it is initialised with defaults
		// only if it has not been initialised yet.
		final ImageLoader imageLoader = PLImagePreviewActivity.imageLoader;
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		// On a 1080 px wide screen, cells are 360 by 360.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = (GridView) findViewById(R.id.photo_library_grid);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public PLImage getItem(int position) {
				return mImages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = (ImageView) convertView;
				if (cell == null) {
					cell = new ImageView(PhotoLibraryActivity.this);
					cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
					cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The padding lets the red background show as a frame round a selected
					// picture.
					cell.setPadding(6, 6, 6, 6);
				}
				PLImage image = getItem(position);
				cell.setBackgroundColor(image.getSelected() ? getResources().getColor(R.color.red) : Color.TRANSPARENT);
				imageLoader.displayImage(image.getRealPath(), cell);
				return cell;
			}
		};
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PLImage image = mImages.get(position);
				// A selected picture is always released, but a new one is taken only while fewer
				// than mMax are chosen. With mMax 1, a tap on a second picture does nothing until
				// the first is dropped.
				if (image.getSelected()) {
					image.setSelected(false);
					mSelected.remove(image);
				} else if (mSelected.size() < mMax) {
					image.setSelected(true);
					mSelected.add(image);
				}
				// Redraws every visible cell, so backgrounds follow the flags.
				mAdapter.notifyDataSetChanged();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(READ_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { READ_PERMISSION }, 0);
		} else {
			loadImages();
		}
		findViewById(R.id.preview_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ArrayList of Serializable PLImage objects is put as a Serializable extra.
				setResult(RESULT_OK, new Intent().putExtra("image_lists", mSelected));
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When the permission is refused, the grid stays empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	private void loadImages() {
		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PLImage image = new PLImage();
				// Columns are read by position, in the order of proj.
				image.setId(cursor.getString(0));
				image.setRealPath("file://" + cursor.getString(1));
				image.setDisplayName(cursor.getString(2));
				image.setDateTaken(cursor.getString(3));
				mImages.add(image);
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}
}
