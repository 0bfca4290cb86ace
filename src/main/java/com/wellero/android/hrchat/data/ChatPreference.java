package com.wellero.android.hrchat.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellero.android.hrchat.AgentChat;

/**
 * Each key is stored in its own SharedPreferences file, named after the key and holding that same
 * key. The getters and setters must use the same overload type per key, or the stored value will
 * not be found.
 */
public abstract class ChatPreference {

	/**
	 * These keys double as file names, so changing one orphans the values already saved under it.
	 */
	private static final String USER_ID = "200";
	private static final String USER_NAME = "201";
	private static final String USER_URL_AVATAR = "203";
	private static final String RESIGN_DATE = "204";

	public static String getUserId() {
		return getPreference(AgentChat.getContext(), USER_ID, "");
	}

	public static void setUserId(String user_id) {
		setPreference(AgentChat.getContext(), USER_ID, user_id);
	}

	public static String getUserName() {
		return getPreference(AgentChat.getContext(), USER_NAME, "");
	}

	public static void setUserName(String user_name) {
		setPreference(AgentChat.getContext(), USER_NAME, user_name);
	}

	public static String getUserAvatar() {
		return getPreference(AgentChat.getContext(), USER_URL_AVATAR, "");
	}

	public static void setUserAvatar(String url) {
		setPreference(AgentChat.getContext(), USER_URL_AVATAR, url);
	}

	public static String getResignDate() {
		// When no resign date has been stored, this fixed date string is returned instead of an
		// empty value.
		return getPreference(AgentChat.getContext(), RESIGN_DATE, "2014-06-01");
	}

	public static void setResignDate(String resign_date) {
		setPreference(AgentChat.getContext(), RESIGN_DATE, resign_date);
	}
	
	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name file type for get preferences
	 * @param pref
	 *            array of preference save
	 */
	private static void setPreferences(Context context, String type,
			String[] pref) {
		// Entries are keyed by index "0", "1" and so on. A shorter array writes fewer keys, but
		// older higher-index entries stay in the file.
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		for (int i = 0; i < pref.length; i++)
			editor.putString("" + i, pref[i]);

		// commit writes synchronously, so calling it on the main thread blocks until the disk
		// write finishes.
		editor.commit();

	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name file type for get preferences
	 * @param data
	 *            default value of each preference
	 * @param numbers
	 *            numbers of preferences want to get
	 * @return Array of String preference
	 */
	private static String[] getPreferences(Context context, String type,
			String data, int numbers) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		String[] values = new String[numbers];
		// Reading more entries than were stored fills the extra slots with the default value.
		for (int i = 0; i < numbers; i++)
			values[i] = settings.getString("" + i, data);
		return values;
	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param pref
	 *            int value save
	 */
	private static void setPreference(Context context, String type, int pref) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(type, pref);
		editor.commit();

	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param data
	 *            default int value
	 * @return int value from preference
	 */
	private static int getPreference(Context context, String type, int data) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		return settings.getInt(type, data);
	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param pref
	 *            long value save
	 */
	private static void setPreference(Context context, String type, long pref) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong(type, pref);
		editor.commit();

	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param data
	 *            default long value
	 * @return long value from preference
	 */
	private static long getPreference(Context context, String type, long data) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		return settings.getLong(type, data);
	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param pref
	 *            boolean value save
	 */
	private static void setPreference(Context context, String type,
			boolean pref) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(type, pref);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param data
	 *            default boolean value
	 * @return boolean value
	 */
	private static boolean getPreference(Context context, String type,
			boolean data) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		return settings.getBoolean(type, data);
	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param value
	 *            String value save
	 */
	private static void setPreference(Context context, String type, String value) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(type, value);
		editor.commit();
	}

	/**
	 * 
	 * @param context
	 *            : for get SharedPreferences
	 * @param type
	 *            Name of preferences
	 * @param data
	 *            default String value
	 * @return String value
	 */
	private static String getPreference(Context context, String type, String data) {
		SharedPreferences settings = context.getSharedPreferences(type, Context.MODE_PRIVATE);
		return settings.getString(type, data);
	}
}
