/*
 * Holds one video album: its bucket name, a display count string, a thumbnail path and the
 * PLVideoList of its videos. getSelectedCount scans that list on each call and counts the entries
 * whose getSelected() is true. The class is Serializable, so the album and its list can be passed
 * whole.
 */
package com.wellero.americano.plvideo;

import android.provider.MediaStore;

import java.io.Serializable;

public class PLVideoAlbumHolder implements Serializable 
{	
	private String display_name = "";
	private String display_count = "";
	private PLVideoList video_lists_holder;
	private String thumb;
	private int count;
	
	private static final long serialVersionUID = 4851460247432138801L;
	
	public final static String BUCKET_DISPLAY_NAME = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
	public final static String BUCKET_DISPLAY_COUNT = "bucket_display_count";
	
	public PLVideoAlbumHolder()
	{
		// Starts with an empty list so that getSelectedCount returns 0 before a real list is set.
		video_lists_holder = new PLVideoList();
	}
	
	public void setDisplayName( String displayName)
	{
		display_name = displayName;
	}
	public String getDisplayName()
	{
		return display_name;
	}
	public void setDisplayCount( String displayCount )
	{
		display_count = displayCount;
	}
	public String getDisplayCount()
	{
		return display_count;
	}
	public void setVideoListsHolder( PLVideoList videoListHolder )
	{
		video_lists_holder = videoListHolder;
	}
	public PLVideoList getVideoListsHolder()
	{
		return video_lists_holder;
	}
	public void setThumb( String real_path )
	{
		thumb = real_path;
	}
	public String getThumb()
	{
		return thumb;
	}
	/**
	 * Not cached: the list is walked by index on every call, so the result follows later changes
	 * to the selection flags.
	 */
	public int getSelectedCount()
	{
		int count = 0;
		for( int i = 0; i < video_lists_holder.getVideoListsHolderSize(); i++ )
		{
			if( video_lists_holder.getVideoHolder( i ).getSelected() )
				count++;
		}
		return count;
	}
}
