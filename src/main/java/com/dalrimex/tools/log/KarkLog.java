/*
 * Wraps debug logging behind a static switch and a shared tag, both changeable at run time.
 */
package com.dalrimex.tools.log;

import android.util.Log;

public class KarkLog {

	private static String TAG = "Karktools";
	/**
	 * Off by default, so d and xy write nothing until setEnabled(true) is called.
	 */
	public static boolean ENABLED = false;
	
	
	public static void setTag(String TAG) {
		// Changes the tag for every later log call in the process.
		KarkLog.TAG = TAG;
	}
	
	public static void setEnabled(boolean enabled) {
		KarkLog.ENABLED = enabled;
	}
    
	public static void d(String message) {
		if (ENABLED) {
			Log.d(TAG,message);
		}
	}

	public static void xy(float x, float y) {
		if (ENABLED) {
			Log.d(TAG,"x = "+x+", y = "+y);
		}
	}
	
	
}
