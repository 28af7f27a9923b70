package com.almevia.platform;

import android.content.Context;

/**
 * Looks the platform's resources up by name in the app that holds them.
 */
public class ResourcesManager {
	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
