/*
 * Holds drawing settings for a circular image in public fields that callers set directly after
 * construction.
 */
package com.dalrimex.tools.image;

import android.content.Context;

public class CircleImageOptions {
	
	private Context mContext;
	
	public boolean gradientEnable ; 
	public int width;
	
	public float strokeWidth = 0;
	public int strokeColor;
	
	public int startGradientColor;
	public int endGradientColor;
	
	
	public CircleImageOptions(Context context) {
		mContext = context;
		gradientEnable = false;
		width = 0;
	
		strokeWidth = 0;
		// Default ARGB stroke is opaque dark grey, drawn only if strokeWidth is raised above 0.
		strokeColor = 0XFF444444;
		
		// Default gradient runs from fully transparent white to opaque black.
		startGradientColor = 0X00FFFFFF;
		endGradientColor =0xFF000000;
		
		
	}
	
	

}
