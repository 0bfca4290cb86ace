/*
 * Saves and reads the app's login, profile, push and tutorial settings as key/value pairs in the
 * app's default shared preferences. Every setter gets the store through getSharedPreferences and
 * writes one key with a synchronous commit(). Every getter reads that key back with a fixed
 * default. The class holds no state of its own, so all callers share one store. Each key is
 * written and read with a single type; reading a key with a different type from the one stored
 * throws ClassCastException.
 */
package com.wellero.truehr.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TrueHrPreference {
	
	/**
	 * These strings are the stored key names; renaming one makes values saved under the old name
	 * unreachable, so its getter returns the default.
	 */
	public static final String PREFS_MY_PROFILE = "my_profile";
	public static final String PREFS_LOGIN_TIME = "login_time";
	public static final String PREFS_VERSION = "version";
	public static final String PREFS_USERNAME_TMP = "username_tmp";
	public static final String PREFS_PASSWORD_TMP = "password_tmp_v12";
	public static final String PREFS_TOKEN = "token";
	public static final String PREFS_DEVICE_ID = "device_id";
	public static final String PREFS_CC_EMAIL = "cc_email";
	public static final String PREFS_PUSHTOKEN = "pushtoken";
	public static final String PREFS_LASTMODIFIED = "lastmodified";

	public static final String PREFS_TUT_NEW = "tut_new";
	public static final String PREFS_TUT_BOOKMARK = "tut_bookmark";
	public static final String PREFS_TUT_ADDCONTACT = "tut_addcontact";
	public static final String PREFS_TUT_URGENT = "tut_urgent";
	public static final String PREFS_TUT_MANAGER = "tut_manager";
	public static final String PREFS_TUT_ABREQUEST = "tut_abrequest";
	
	public static final String PREFS_REGISPUSH = "regispush";
	public static final String SETTING_REMEMBER_ME = "setting_remember_me";
	private static final String PREFS_NAME = "truehr";
	
	
	public static void setPrefsDeviceId(Context context, String deviceid) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// commit() writes to disk before returning, so a value set here is visible to any later
    	// getter, even in a new process.
    	prefs.edit().putString(PREFS_DEVICE_ID, deviceid).commit();
    }
	
	public static String getPrefsDeviceId(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// Returns null until a device id has been saved.
    	return prefs.getString(PREFS_DEVICE_ID, null);
    }
	
	public static void setMyProfile(Context context, String data) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putString(PREFS_MY_PROFILE, data).commit();
    }
	
	public static void setLoginTime(Context context, long login_time) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putLong(PREFS_LOGIN_TIME, login_time).commit();
    }
	public static long getLoginTime(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// 0 means no login time has been stored, so a stored 0 can't be told apart from none.
    	return prefs.getLong(PREFS_LOGIN_TIME, 0);
    }
	
	public static void setVersion(Context context, int version) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putInt(PREFS_VERSION, version).commit();
    }
	public static int getVersion(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// Defaults to 0 when no version has been stored.
    	return prefs.getInt(PREFS_VERSION, 0);
    }
	
	public static void setUsernameTmp(Context context, String username) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putString(PREFS_USERNAME_TMP, username).commit();
    }
	public static String getUsernameTmp(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	return prefs.getString(PREFS_USERNAME_TMP, null);
    }
	public static void setPasswordTmp(Context context, String password) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putString(PREFS_PASSWORD_TMP, password).commit();
    }
	public static String getPasswordTmp(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	return prefs.getString(PREFS_PASSWORD_TMP, null);
    }
	public static void setRememberMe(Context context, boolean remember_me) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putBoolean(SETTING_REMEMBER_ME, remember_me).commit();
    }
	public static boolean getRememberMe(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// Defaults to true, so remember-me counts as on until it is explicitly set to false.
    	return prefs.getBoolean(SETTING_REMEMBER_ME, true);
    }
	
	public static String getMyProfile(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	return prefs.getString(PREFS_MY_PROFILE, null);
    }
	
	
	public static void setToken(Context context, String token) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putString(PREFS_TOKEN, token).commit();
    }
	public static String getToken(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	return prefs.getString(PREFS_TOKEN, null);
    }	
	
	public static void setCcEmail(Context context, String ccemail) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putString(PREFS_CC_EMAIL, ccemail).commit();
    }
	public static String getCcEmail(Context context) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	return prefs.getString(PREFS_CC_EMAIL, null);
    }
	
	/**
	 * PREFS_KEY may be any key, meant for the PREFS_TUT_ constants; because the store is shared,
	 * passing another constant such as SETTING_REMEMBER_ME overwrites that setting.
	 */
	public static void setTuturial(Context context, String PREFS_KEY, boolean read) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	prefs.edit().putBoolean(PREFS_KEY, read).commit();
    }
	public static boolean getTuturial(Context context, String PREFS_KEY) {
    	SharedPreferences prefs = getSharedPreferences(context);
    	// A tutorial counts as not yet read (false) until its key has been set.
    	return prefs.getBoolean(PREFS_KEY, false);
    }
	
	/**
	 * Each accessor goes through here, so all keys live in the context package's default
	 * preferences file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context);
    }

	public static void setRegisterPush(Context context, boolean registered) {
		SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putBoolean(PREFS_REGISPUSH, registered).commit();
		
	}
	public static boolean getRegisterPush(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		// False until a registration has been recorded with setRegisterPush.
		return pref.getBoolean(PREFS_REGISPUSH, false);
	}
	
	public static void setPushToken(Context context, String token) {
		SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFS_PUSHTOKEN, token).commit();
		
	}
	public static String getPushToken(Context context){
		SharedPreferences pref = getSharedPreferences(context);
		return pref.getString(PREFS_PUSHTOKEN, null);
	}
	
	public static String getLastModified(Context context) {
		SharedPreferences pref = getSharedPreferences(context);
		// Returned as the same string that was saved, or null when none was saved.
		return pref.getString(PREFS_LASTMODIFIED, null);
	}
	
	public static void setLastModified(Context context, String lastModified) {
		SharedPreferences pref = getSharedPreferences(context);
		pref.edit().putString(PREFS_LASTMODIFIED, lastModified).commit();
	}

}
