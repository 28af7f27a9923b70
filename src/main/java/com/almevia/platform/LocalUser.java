/*
 * Stores the account, password, channel, device id and first-register mark as strings in one
 * private preferences file. init must run first, because every read and save uses the preferences
 * it opens; JediPlatform.init makes that call. Saves commit synchronously, so a read made right
 * after a save sees the new value. getDeviceUUID does not touch the store and asks DeviceInfo each
 * time it is called.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.almevia.DeviceInfo;

/**
 * The saved account, password, login channel, device id and first-register mark; null when unset.
 */
public class LocalUser {
	private static SharedPreferences preferences;

	/**
	 * Package-private, so only code in this package can open the store; until it runs, every other
	 * method throws on the null preferences.
	 */
	static void init(Context context) {
		preferences = context.getSharedPreferences("jedi_platform_user", Context.MODE_PRIVATE);
	}

	public static String readAccount() {
		return preferences.getString("account", null);
	}

	public static void saveAccount(String account) {
		save("account", account);
	}

	public static String readPassword() {
		return preferences.getString("password", null);
	}

	public static void savePassword(String password) {
		save("password", password);
	}

	public static String readChannel() {
		return preferences.getString("channel", null);
	}

	public static void saveChannel(String channel) {
		save("channel", channel);
	}

	public static String readDeviceId() {
		return preferences.getString("device_id", null);
	}

	public static void saveDeviceId(String deviceId) {
		save("device_id", deviceId);
	}

	public static String readFirstRegist() {
		return preferences.getString("first_regist", null);
	}

	public static void saveFirstRegist(String firstRegist) {
		save("first_regist", firstRegist);
	}

	public static String getDeviceUUID(Activity activity) {
		return DeviceInfo.getDeviceId(activity);
	}

	private static void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
