/*
 * Holds, in static fields shared by the whole process, the values that logs carry and where they
 * go. init copies the ids, endpoint and project it is given, then reads the package name, device
 * ids, model, system version, brand and locale country from the activity and DeviceInfo. The push
 * id and advertising id have their own setters, so they can change after init. A field stays null
 * (false for Issimulator) until init or its setter runs, and a later init overwrites what an
 * earlier one stored.
 */
package com.almevia.jedidata;

import android.app.Activity;

import com.almevia.DeviceInfo;

import java.util.Locale;

/**
 * The fields that every log carries, and the log destination, filled by init.
 */
public class JediDataParams {
	public static String appId;
	public static String channelId;
	public static String deviceId;
	public static String imei;
	public static boolean Issimulator;
	public static String deviceName;
	public static String os;
	public static String deviceInfo;
	public static String packageName;
	public static String area;
	public static String endpoint;
	public static String project;
	private static String pushId;
	private static String deviceADID;

	public static void init(Activity activity, String accountId, String gameId,
			String endpoint, String projectname) {
		appId = accountId;
		channelId = gameId;
		// The parameter hides the field of the same name, so the class name is needed to assign
		// it.
		JediDataParams.endpoint = endpoint;
		project = projectname;
		// A null activity throws here, before any device value is read, and leaves the fields
		// assigned above already changed.
		packageName = activity.getPackageName();
		deviceId = DeviceInfo.getDeviceId(activity);
		imei = DeviceInfo.getIMEI(activity);
		Issimulator = DeviceInfo.Issimulator(activity);
		deviceName = DeviceInfo.getSystemModel();
		os = DeviceInfo.getSystemVersion();
		deviceInfo = DeviceInfo.getDeviceBrand();
		// This is the default locale's country code, for example "US". It can be an empty string
		// when the locale has no country.
		area = Locale.getDefault().getCountry();
	}

	public static void setPushId(String pushid) {
		pushId = pushid;
	}

	public static String getPushId() {
		return pushId;
	}

	public static void setADID(String adid) {
		deviceADID = adid;
	}

	public static String getDeviceADID() {
		return deviceADID;
	}
}
