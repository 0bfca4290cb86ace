/*
 * Gathers device and UI helpers: resolving a content URI to a file path, taking a file name from a
 * path, checking e-mail syntax, building a device id, hiding the keyboard, and checking whether
 * this app has a running task.
 */
package com.dalrimex.tools.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class KarkToolsUtils {
		

	/**
	 * When the resolver returns no cursor the URI's own path is used; otherwise the data column of
	 * the first row is returned.
	 */
	public static String getRealPathFromURI(Context context, Uri contentURI) {
		Cursor cursor = context.getContentResolver().query(contentURI, null,
				null, null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(idx);
			cursor.close();
			return path;
		}
	}

	public static String getFileNameFromPath(String path) {
		String result = "";
		String segments[] = path.split("/");
		// Split drops trailing empty strings, so "/" gives no segments and "" is returned, while
		// "/sdcard/a.jpg" gives "a.jpg".
		if (segments.length > 0) {
			result = segments[segments.length - 1];
		}
		return result;
	}

	public static boolean isValidEmail(String email) {
		if(email == null){
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Falls back in order: IMEI, then Wi-Fi MAC address, then the Android id.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = TelephonyMgr.getDeviceId();
		// The IMEI is rejected when missing, when its length is neither 15 nor 17, or when it is
		// all zeros of either length.
		if (imei == null || imei.length() == 0
				|| (imei.length() != 15 && imei.length() != 17)
				|| (imei.equals("000000000000000") || imei.equals("00000000000000000"))) {
		   // not valid imei try mac address

			 WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				  String mac = wm.getConnectionInfo().getMacAddress();
				  if(mac != null){
					  // Removing colons turns the 17-character "xx:xx:xx:xx:xx:xx" form into 12
					  // hex digits.
					  mac = mac.replace(":", "");
				  }
				  if(mac != null && mac.length() != 0){
					  imei = mac;
				  }else{
					// if mac address null get android id  
					  String android_id = Settings.Secure.getString(context.getContentResolver(),
                              Settings.Secure.ANDROID_ID); 
					    imei = android_id;
				  }
			  
		}
		
	   return imei;
		

	}
	
	
	public static void hideKeyboard(Activity activity) {
		 InputMethodManager imm = (InputMethodManager)  activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Without a focused view there is no window token to pass, so nothing is hidden.
		 if(activity.getCurrentFocus() != null){
		    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		 }
	 }
	
	public static boolean isRunning(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

	    // Returns true as soon as any task's base activity belongs to this app's package, compared
	    // without regard to case.
	    for (ActivityManager.RunningTaskInfo task : tasks) {
	        if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
	            return true;
	    }

	    return false;
	}

	

}
