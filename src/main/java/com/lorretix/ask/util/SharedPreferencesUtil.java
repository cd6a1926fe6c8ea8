/*
 * Wraps one private preferences file with typed getters and setters. Every call reopens the file
 * by name through getPrefs, and each setter commits before returning. The short getters pass a
 * fixed default to the longer overloads.
 */
package com.lorretix.ask.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储工具类. All keys live in one private preferences file.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "lorretix_ask";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 不存在时返回null
	 */
	public static String getStringValue(Context context, String key) {
		return getStringValue(context, key, null);
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * @return 不存在时返回-1
	 */
	public static int getIntValue(Context context, String key) {
		return getIntValue(context, key, -1);
	}

	public static int getIntValue(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	/**
	 * @return 不存在时返回0
	 */
	public static long getLongValue(Context context, String key) {
		// Unlike the String and int getters, there is no overload with a caller-chosen default.
		return getPrefs(context).getLong(key, 0L);
	}

	/**
	 * value为null时删除该项
	 */
	public static void setValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously, so a getter called right after this returns sees the new
		// value or the removal.
		editor.commit();
	}

	public static void setValue(Context context, String key, int value) {
		// Reading a key back with a getter of another type throws ClassCastException, so each key
		// must keep one type.
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void setValue(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}
}
