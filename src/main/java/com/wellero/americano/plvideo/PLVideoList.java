/*
 * Serializable ordered list of PLVideo items together with an album name. setVideoHolder appends
 * rather than replaces, and getVideoListsHolder returns the backing list itself, so changes made
 * through it show up in this holder.
 */
package com.wellero.americano.plvideo;

import java.io.Serializable;
import java.util.ArrayList;

public class PLVideoList implements Serializable {

	private ArrayList<PLVideo> videoHolder = new ArrayList<PLVideo>();
	private String mAlbumName;
	
	private static final long serialVersionUID = 6725948648545882773L;
	public PLVideoList()
	{
		
	}
	
	public void setVideoAlbumName( String name)
	{
		mAlbumName = name;
	}
	public String getVideoAlbumName()
	{
		return mAlbumName;
	}
	public void setVideoHolder( PLVideo video )
	{
		videoHolder.add(video);
	}
	public PLVideo getVideoHolder( int position )
	{
		return videoHolder.get( position );
	}
	public ArrayList<PLVideo> getVideoListsHolder()
	{
		return videoHolder;
	}
	public int getVideoListsHolderSize()
	{
		return videoHolder.size();
	}	
	
}
