package com.wellero.americano.plvideo;

import com.wellero.americano.plimage.PLImage;

/**
 * One video of the media store: a PLImage with its duration.
 */
public class PLVideo extends PLImage {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given, with no parsing or check.
	 */
	private String duration;

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
