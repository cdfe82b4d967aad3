// Stand-in for Tencent's statistics SDK (not served): the settings its events read, taken from the
// app's manifest and kept in the app's own preferences.
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class StatConfig {
	static final String PREFS_NAME = "tencent_stat";

	/** Longest error message kept when a caller passes no positive limit. */
	private static final int MAX_ERROR_LENGTH = 20480;

	/** The manifest's STAT_APPKEY meta-data; without one, the package name names the app. */
	public static String getAppKey(Context context) {
		String appKey = readMetaData(context, "STAT_APPKEY");
		return appKey != null ? appKey : context.getPackageName();
	}

	/** The app's channel: its UMENG_CHANNEL meta-data (an integer in the manifest) as text. */
	public static String getChannel(Context context) {
		return readMetaData(context, "UMENG_CHANNEL");
	}

	/** The app sets no custom user id (it calls no setter), so there is none. */
	public static String getCustomUserId(Context context) {
		// Always null in this stub, while the real StatConfig returns the id set through
		// setCustomUserId.
		return null;
	}

	public static int getMaxErrorLength() {
		return MAX_ERROR_LENGTH;
	}

	/** The device's id for statistics: made once, then kept in the preferences. */
	public static synchronized String getMid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String mid = sp.getString("mid", null);
		if (mid == null) {
			mid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("mid", mid).commit();
		}
		return mid;
	}

	private static String readMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
