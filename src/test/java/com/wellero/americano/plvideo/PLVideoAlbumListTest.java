package com.wellero.americano.plvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PLVideoAlbumListTest {

	/** The media store's video table, queried as the platform provider does (selection in brackets). */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT,"
					+ " datetaken INTEGER, mini_thumb_magic INTEGER, duration INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("video", projection, "(" + selection + ")", args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("video", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void insert(Activity activity, String path, String bucket, long taken) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		values.put("bucket_display_name", bucket);
		values.put("datetaken", taken);
		values.put("duration", 1000);
		activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void albumsListTheStoredVideosNewestFirstAndCountSelections() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		insert(activity, "/sdcard/DCIM/a.mp4", "Camera", 100);
		insert(activity, "/sdcard/Movies/m.mp4", "Movies", 300);
		insert(activity, "/sdcard/DCIM/b.mp4", "Camera", 200);

		PLVideoAlbumList albums = new PLVideoAlbumList(activity);

		assertEquals(2, albums.getVideoAlbumLists().size());
		PLVideoAlbumHolder camera = albums.getVideoAlbum(0);
		assertEquals("Camera", camera.getDisplayName());
		assertEquals("2", camera.getDisplayCount());
		assertEquals("file:///sdcard/DCIM/b.mp4", camera.getThumb());
		assertEquals("a.mp4", camera.getVideoListsHolder().getVideoHolder(1).getDisplayName());
		assertEquals("Movies", albums.getVideoAlbum(1).getDisplayName());

		camera.getVideoListsHolder().getVideoHolder(1).setSelected(true);
		assertEquals(1, albums.getAllVideoSelectedCount());
		assertEquals("file:///sdcard/DCIM/a.mp4", albums.getAllVideoSelected().get(0).getRealPath());
	}
}
