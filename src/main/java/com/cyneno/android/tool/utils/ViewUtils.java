package com.cyneno.android.tool.utils;

import android.content.Context;

public class ViewUtils {

	/**
	 * The id of the app's resource of that name and type, 0 when there is none.
	 */
	public static int getIdentifier(Context c, String name, String defType) {
		// Looked up by name at run time, so a renamed resource gives 0, not a build error.
		return c.getResources().getIdentifier(name, defType, c.getPackageName());
	}
}
