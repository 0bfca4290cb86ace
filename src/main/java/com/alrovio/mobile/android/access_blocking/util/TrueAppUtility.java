package com.alrovio.mobile.android.access_blocking.util;

import android.content.Context;

import com.dalrimex.tools.util.KarkToolsUtils;

/**
 * Device data for the access check.
 */
public class TrueAppUtility {

	/**
	 * The device id that the access check sends (the IMEI, or the fallbacks of KarkToolsUtils).
	 */
	public static String getIMEI(Context context) {
		return KarkToolsUtils.getDeviceId(context);
	}
}
