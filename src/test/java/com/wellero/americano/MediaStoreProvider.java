/*
 * An in-memory SQLite content provider for tests, registered under the "media" authority, so that
 * resolver calls to media store URIs land in one of two tables, images and video. install
 * registers it, onCreate builds both tables, media builds the values for one row, and query and
 * insert pick their table from the URI path. Delete and update change nothing and report zero
 * rows.
 */
package com.wellero.americano;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The media store's images and video tables for tests, queried as the platform provider does
 * (the selection in brackets).
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	public static ContentValues media(String path, String bucket, long taken) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		// The display name is the part after the last '/', so "/sdcard/DCIM/a.mp4" gives "a.mp4".
		// A path with no slash gives -1 + 1 = 0, which keeps the whole path.
		values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
		values.put("bucket_display_name", bucket);
		values.put("datetaken", taken);
		return values;
	}

	private static String table(Uri uri) {
		// A URI with any path segment equal to "video" goes to the video table, and every other
		// URI goes to images.
		return uri.getPathSegments().contains("video") ? "video" : "images";
	}

	@Override
	public boolean onCreate() {
		// A null path gives a database held in memory only, so the rows live no longer than this
		// provider instance.
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" }) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
					+ " bucket_display_name TEXT, datetaken INTEGER, mini_thumb_magic INTEGER, duration INTEGER)");
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, selection == null ? null : "(" + selection + ")", args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the URI, so "-1" is appended when SQLite rejects the
		// insert.
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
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
