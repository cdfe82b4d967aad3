// Stand-in for Tencent's statistics SDK (not served): the device facts DeviceInfo and the events
// read, taken from Android's own APIs.
package com.tencent.stat.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
	private static final long MB = 1024L * 1024L;

	/** Puts the value only when it is non-empty, so absent facts leave no key. */
	public static void jsonPut(JSONObject json, String key, String value) throws JSONException {
		if (value != null && value.length() > 0) {
			json.put(key, value);
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** The app's version name, e.g. "2.8.2". */
	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	/** The network operator's MCC+MNC code, e.g. "46000". */
	public static String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperator();
	}

	/** The network operator's name, e.g. "China Mobile". */
	public static String getCarrierName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperatorName();
	}

	/** 1 when an su binary is on the PATH (a rooted device), else 0. */
	public static int getRootStatus(Context context) {
		String path = System.getenv("PATH");
		for (String dir : (path == null ? "/sbin:/system/bin:/system/xbin" : path).split(":")) {
			if (new File(dir, "su").exists()) {
				return 1;
			}
		}
		return 0;
	}

	/** External storage (SD card) as "availableMB/totalMB", or null when none is mounted. */
	public static String getStorageInfo(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return spaceOf(Environment.getExternalStorageDirectory());
	}

	/** Internal storage (the data partition) as "availableMB/totalMB". */
	public static String getRomInfo() {
		return spaceOf(Environment.getDataDirectory());
	}

	/** The device's sensor types, comma-separated. */
	public static String getSensorInfo(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(sensor.getType());
		}
		return sb.toString();
	}

	/** Core count ("n") and instruction set ("abi"). */
	public static JSONObject getCpuInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("n", Runtime.getRuntime().availableProcessors());
			jsonPut(json, "abi", Build.CPU_ABI);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** Memory as "availableMB/totalMB". */
	public static String getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem / MB + "/" + info.totalMem / MB;
	}

	public static boolean isWifiNet(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (SecurityException e) {
			return false;
		}
	}

	public static String getWifiBssid(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? null : info.getBSSID();
	}

	/** The SSID without the quotes Android puts around it. */
	public static String getWifiSsid(Context context) {
		WifiInfo info = getWifiInfo(context);
		String ssid = info == null ? null : info.getSSID();
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The next number in the device's event sequence, kept across runs. */
	public static synchronized int getSequenceIndex(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tencent_stat_device", Context.MODE_PRIVATE);
		int index = sp.getInt("idx", 0) + 1;
		sp.edit().putInt("idx", index).commit();
		return index;
	}

	/** 1 for a fresh install (never updated), 0 once the app has been updated. */
	public static int getActivationFlag(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.firstInstallTime == info.lastUpdateTime ? 1 : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static WifiInfo getWifiInfo(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm == null ? null : wm.getConnectionInfo();
		} catch (SecurityException e) {
			return null;
		}
	}

	private static String spaceOf(File dir) {
		try {
			StatFs statFs = new StatFs(dir.getPath());
			return statFs.getAvailableBytes() / MB + "/" + statFs.getTotalBytes() / MB;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
