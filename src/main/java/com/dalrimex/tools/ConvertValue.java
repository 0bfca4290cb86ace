/*
 * Holds two conversions: density-independent pixels to screen pixels using the context's display
 * metrics, and bytes to Base64 text.
 */
package com.dalrimex.tools;

import android.content.Context;
import android.util.Base64;
import android.util.TypedValue;

public class ConvertValue {
	
	static public float dpToPixel(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	
	public static String byteArrayToBase64(byte[] data) {
	    // DEFAULT flags wrap the output into lines and end it with a newline.
	    return Base64.encodeToString(data,Base64.DEFAULT);
	}
	
	

}
