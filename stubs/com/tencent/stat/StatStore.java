// Stand-in for Tencent's statistics SDK (not served): keeps the device's statistics user in the
// app's preferences.
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

public class StatStore {
	private static StatStore instance;

	private UserInfo userInfo;

	private StatStore() {
	}

	public static synchronized StatStore getInstance(Context context) {
		if (instance == null) {
			instance = new StatStore();
		}
		return instance;
	}

	/** The user id is made on first use and kept; that run reports the user as new (type 0). */
	public synchronized UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			SharedPreferences sp = context.getSharedPreferences(StatConfig.PREFS_NAME, Context.MODE_PRIVATE);
			String userId = sp.getString("ui", null);
			int userType = 1;
			if (userId == null) {
				userId = UUID.randomUUID().toString().replace("-", "");
				userType = 0;
				sp.edit().putString("ui", userId).commit();
			}
			userInfo = new UserInfo(userId, readMac(context), userType);
		}
		return userInfo;
	}

	private static String readMac(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (SecurityException e) {
			return null;
		}
	}
}
