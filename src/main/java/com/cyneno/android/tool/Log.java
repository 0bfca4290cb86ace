package com.cyneno.android.tool;

/**
 * The tool libraries' debug log: android.util.Log.e under one tag, silent while enabled is false.
 */
public class Log {

	private static final String TAG = "cyneno";

	/**
	 * Public and mutable: setting it false silences every e call.
	 */
	public static boolean enabled = true;

	public static void e(String msg) {
		if (enabled)
			android.util.Log.e(TAG, String.valueOf(msg));
	}
}
