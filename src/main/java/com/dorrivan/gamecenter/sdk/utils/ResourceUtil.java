/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * which returns 0 for unknown names. init must run first, because it stores the application
 * context that every single-argument lookup uses.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

public class ResourceUtil {

	private static Context appContext;

	/**
	 * Only the first call takes effect and later contexts are ignored. Keeping the application
	 * context means no activity is held in the static field.
	 */
	public static void init(Context context) {
		if (appContext == null)
			appContext = context.getApplicationContext();
	}

	public static int getlayout(String str) {
		return appContext.getResources().getIdentifier(str, "layout", appContext.getPackageName());
	}

	/**
	 * Uses the given context's resources and package instead of the stored one, and returns 0 for
	 * a null context.
	 */
	public static int getlayout(String str, Context context) {
		return context == null ? 0 : context.getResources().getIdentifier(str, "layout", context.getPackageName());
	}

	public static int getstring(String str) {
		return appContext.getResources().getIdentifier(str, "string", appContext.getPackageName());
	}

	public static int getInt(String str) {
		return appContext.getResources().getIdentifier(str, "integer", appContext.getPackageName());
	}

	public static int getdrawable(String str) {
		return appContext.getResources().getIdentifier(str, "drawable", appContext.getPackageName());
	}

	public static int getMipmap(String str) {
		return appContext.getResources().getIdentifier(str, "mipmap", appContext.getPackageName());
	}

	public static int getstyle(String str) {
		return appContext.getResources().getIdentifier(str, "style", appContext.getPackageName());
	}

	public static int getid(String str) {
		return appContext.getResources().getIdentifier(str, "id", appContext.getPackageName());
	}

	public static int getcolor(String str) {
		return appContext.getResources().getIdentifier(str, "color", appContext.getPackageName());
	}

	public static int getarray(String str) {
		return appContext.getResources().getIdentifier(str, "array", appContext.getPackageName());
	}
}
