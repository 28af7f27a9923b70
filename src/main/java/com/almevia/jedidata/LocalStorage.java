/*
 * Reads and writes strings in one private preferences file. A key that was never saved reads as
 * null, and setString commits synchronously, so the value is stored before the call returns.
 */
package com.almevia.jedidata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's private preferences; null when unset.
 */
public class LocalStorage {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("jedidata", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
