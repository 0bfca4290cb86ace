/*
 * Builds the album list from the device's external video MediaStore. The constructor runs one
 * query grouped by bucket name, giving one row per album. For each row it runs a second query for
 * every video in that bucket, newest first, and wraps the result in a PLVideoAlbumHolder.
 * Instances are cached in a static field: getInstance builds one once and reuses it, and
 * newInstance always rescans. The selection methods walk every album and its videos to count or
 * collect the entries marked selected.
 */
package com.wellero.americano.plvideo;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellero.americano.plimage.PLImage;

import java.util.ArrayList;

public class PLVideoAlbumList {

	private Cursor mCursor;
	private ArrayList<PLVideoAlbumHolder> mVideoAlbumLists;
	/**
	 * Shared instance; the Activity passed in is used only during construction, to reach its
	 * ContentResolver.
	 */
	private static PLVideoAlbumList self = null;
	
	public static PLVideoAlbumList getInstance(Activity a)
	{
		if (self == null) {
			// Create the instance
			self = new PLVideoAlbumList(a);
		}
		// Return the instance
		return self;
	}
	
	/**
	 * Replaces the cached instance and reruns both queries, so the next getInstance returns the
	 * fresh scan.
	 */
	public static void newInstance(Activity a)
	{
		self = new PLVideoAlbumList(a);
	}
	
	public PLVideoAlbumList( Activity a )
	{
		mVideoAlbumLists = new ArrayList<PLVideoAlbumHolder>();
		String[] proj = { 
    			MediaStore.Video.Media._ID,
                PLVideoAlbumHolder.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
    			MediaStore.Video.Media.MINI_THUMB_MAGIC,
    			MediaStore.Video.Media.DURATION};
        // Closes the provider's WHERE clause early to group rows by album
        String selection = "1" + ") GROUP BY (" + PLVideoAlbumHolder.BUCKET_DISPLAY_NAME;
        // A null sort order leaves the album order to the provider.
        String sortOrder = null;
    	
		Uri u = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		mCursor = a.getContentResolver().query(u, proj, selection, null, sortOrder);
		
		int display_name, date_taken, id, thumb, duration;
		// When the grouped query returns no rows, mVideoAlbumLists stays empty.
		if( mCursor.moveToFirst() )
		{
			// Column indexes are looked up once, before the loop, because they are the same for
			// every row.
			display_name = mCursor.getColumnIndex( PLVideoAlbumHolder.BUCKET_DISPLAY_NAME );
			date_taken = mCursor.getColumnIndex( MediaStore.Video.Media.DATE_TAKEN );
			id = mCursor.getColumnIndex( MediaStore.Video.Media._ID );
			thumb = mCursor.getColumnIndex( MediaStore.Video.Media.MINI_THUMB_MAGIC );
			duration = mCursor.getColumnIndex( MediaStore.Video.Media.DURATION );
			
			do{
				String display_name_label = "";
				String date_taken_label = "";
				String thumb_id = "";
				
				String thumb_label = "";

				PLVideoAlbumHolder videoAlbumHolder = new PLVideoAlbumHolder();
				display_name_label = mCursor.getString( display_name );
				date_taken_label = mCursor.getString( date_taken );
				thumb_id = mCursor.getString( id );
				thumb_label = mCursor.getString( thumb );
				String duration_label = mCursor.getString( duration );
				
				// One extra query per album row, so a device with 5 albums costs 6 queries in all.
				PLVideoList videoListsHolder = getVideoLists(a, display_name_label);
				videoListsHolder.setVideoAlbumName( display_name_label );
				
				videoAlbumHolder.setDisplayName( display_name_label );
				// Stored as text; an album holding 12 videos gets "12".
				videoAlbumHolder.setDisplayCount( String.valueOf( videoListsHolder.getVideoListsHolderSize() ) );
				videoAlbumHolder.setThumb( videoListsHolder.getVideoHolder( 0 ).getRealPath() );
				videoAlbumHolder.setVideoListsHolder( videoListsHolder );
				mVideoAlbumLists.add( videoAlbumHolder );
			
			} while( mCursor.moveToNext() );
			mCursor.close();
		}
	}

	public ArrayList<PLVideoAlbumHolder> getVideoAlbumLists()
	{
		return mVideoAlbumLists;
	}
	
	public PLVideoAlbumHolder getVideoAlbum( int position )
	{
		return mVideoAlbumLists.get( position );
	}
	
	/**
	 * Sums the per-album counts; albums with 2 and 3 selected videos give 5.
	 */
	public int getAllVideoSelectedCount()
	{
		int count = 0;
		for( int i = 0; i < mVideoAlbumLists.size(); i++)
		{
			PLVideoAlbumHolder videoAlbumHolder = mVideoAlbumLists.get(i);
			count += videoAlbumHolder.getSelectedCount();
		}
		return count;
	}
	/**
	 * Returns the selected PLVideo objects themselves, in album order and then in each album's
	 * newest-first order.
	 */
	public ArrayList<PLVideo> getAllVideoSelected()
	{
		ArrayList<PLVideo> videoListsHolder = new ArrayList<PLVideo>();
		for( int i = 0; i < mVideoAlbumLists.size(); i++)
		{
			PLVideoAlbumHolder videoAlbumHolder = mVideoAlbumLists.get(i);
			PLVideoList videoListHolder = videoAlbumHolder.getVideoListsHolder();
	
			for( int j = 0; j < videoListHolder.getVideoListsHolderSize(); j++ ){	
				if( videoListHolder.getVideoHolder( j ).getSelected() ){
					videoListsHolder.add( videoListHolder.getVideoHolder( j ) );
				}
			}
		}
		return videoListsHolder;
	}
	
	
	public void checkPLImageLists( ArrayList<PLImage> imageLists )
	{
	}
	
	private PLVideoList getVideoLists( Activity a, String display_name )
	{
		String[] proj = { MediaStore.Images.Media.DATA, 
    			MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
    			MediaStore.Video.Media.DURATION};
		// The name is bound as an argument instead of being concatenated into the SQL; a video
		// with no bucket name is matched by IS NULL.
		String selection = PLVideoAlbumHolder.BUCKET_DISPLAY_NAME + ( display_name == null ? " IS NULL" : " = ?" );
		String[] selectionArgs = display_name == null ? null : new String[] {
			display_name
		};
		// Sorting by date taken, descending, puts the newest video at index 0, which the
		// constructor uses as the thumbnail.
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		Uri u = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = a.getContentResolver().query(u, proj, selection, selectionArgs, sortOrder);
		
		PLVideoList videoListsHolder = new PLVideoList();
		int display_name_column, id_column, date_taken_column, real_path_column, duration_column;
		if( cursor.moveToFirst() )
		{
			display_name_column = cursor.getColumnIndex( MediaStore.Images.Media.DISPLAY_NAME );
			date_taken_column = cursor.getColumnIndex( MediaStore.Images.Media.DATE_TAKEN );
			id_column = cursor.getColumnIndex( MediaStore.Images.Media._ID );
			real_path_column = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
			duration_column = mCursor.getColumnIndex( MediaStore.Video.Media.DURATION );
			
			do{
				String display_name_label = cursor.getString( display_name_column );
				String date_taken_label = cursor.getString( date_taken_column );
				String id = cursor.getString( id_column );
				
				String real_path = "file://"+cursor.getString( real_path_column );
				String duration_label = cursor.getString( duration_column );
				
				PLVideo videoHolder = new PLVideo();
				videoHolder.setDateTaken( date_taken_label );
				videoHolder.setDisplayName( display_name_label );
				videoHolder.setId( id );
				videoHolder.setRealPath( real_path );
				videoHolder.setDuration(duration_label);

				// setVideoHolder appends, so the list keeps the cursor's newest-first order.
				videoListsHolder.setVideoHolder( videoHolder );
			}while( cursor.moveToNext() );
			
			cursor.close();
		}
		
		return videoListsHolder;
	}
	

}
