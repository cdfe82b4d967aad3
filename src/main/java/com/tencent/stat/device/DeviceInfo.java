/*
 * Snapshots device and app attributes once at construction, through DeviceUtil and StatConfig,
 * then writes them into an outgoing JSON object under short keys. fillDeviceInfo copies the stored
 * values; only the Wi-Fi state is checked at fill time, adding the network's BSSID and SSID when
 * it is on Wi-Fi.
 */
package com.tencent.stat.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.stat.StatConfig;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
	String sdkVersion = "1.6.2";

	String platform;

	/**
	 * Read at construction; it gates sensor collection and is reported as "ov".
	 */
	int apiLevel = Build.VERSION.SDK_INT;

	String language;

	DisplayMetrics displayMetrics;

	/**
	 * Stays null below API 14, where sensor info is not collected.
	 */
	private String sensorInfo = null;

	private String cpuInfo = null;

	private String memoryInfo = null;

	private String romInfo = null;
	String timeZone;

	int rootStatus = 0;

	String storageInfo;

	String appVersion;

	String deviceModel = Build.MODEL;

	String deviceManufacturer = Build.MANUFACTURER;

	String channel;

	String packageName = null;

	/**
	 * Kept so fillDeviceInfo can query the Wi-Fi state when it runs rather than when the object
	 * was built.
	 */
	Context context = null;

	DeviceInfo(Context context) {
		this.language = Locale.getDefault().getLanguage();
		this.context = context;
		this.displayMetrics = DeviceUtil.getDisplayMetrics(context);
		this.appVersion = DeviceUtil.getAppVersion(context);
		this.channel = StatConfig.getChannel(context);
		this.platform = DeviceUtil.getOperatorName(context);
		this.timeZone = TimeZone.getDefault().getID();
		this.rootStatus = DeviceUtil.getRootStatus(context);
		this.storageInfo = DeviceUtil.getStorageInfo(context);
		this.packageName = context.getPackageName();
		if (this.apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.sensorInfo = DeviceUtil.getSensorInfo(context);
		}
		this.cpuInfo = DeviceUtil.getCpuInfo(context).toString();
		this.memoryInfo = DeviceUtil.getMemoryInfo(context);

		this.romInfo = DeviceUtil.getRomInfo();
	}

	void fillDeviceInfo(JSONObject json) throws JSONException {
		// Screen size as width*height; for example 1080 by 1920 pixels gives "1080*1920".
		// displayMetrics must be non-null here.
		json.put("sr",
				this.displayMetrics.widthPixels + "*" + this.displayMetrics.heightPixels);

		DeviceUtil.jsonPut(json, "av", this.appVersion);
		DeviceUtil.jsonPut(json, "ch", this.channel);
		DeviceUtil.jsonPut(json, "mf", this.deviceManufacturer);

		DeviceUtil.jsonPut(json, "sv", this.sdkVersion);
		DeviceUtil.jsonPut(json, "ov", Integer.toString(this.apiLevel));

		json.put("os", 1);
		DeviceUtil.jsonPut(json, "op", this.platform);

		DeviceUtil.jsonPut(json, "lg", this.language);
		DeviceUtil.jsonPut(json, "md", this.deviceModel);
		DeviceUtil.jsonPut(json, "tz", this.timeZone);
		// A root status of 0 leaves "jb" out entirely.
		if (this.rootStatus != 0) {
			json.put("jb", this.rootStatus);
		}
		DeviceUtil.jsonPut(json, "sd", this.storageInfo);
		DeviceUtil.jsonPut(json, "apn", this.packageName);
		if (DeviceUtil.isWifiNet(this.context)) {
			JSONObject wifiJson = new JSONObject();
			DeviceUtil.jsonPut(wifiJson, "bs", DeviceUtil.getWifiBssid(this.context));

			DeviceUtil.jsonPut(wifiJson, "ss", DeviceUtil.getWifiSsid(this.context));

			// The nested object goes in as a string under "wf" only if at least one of "bs" or
			// "ss" was written.
			if (wifiJson.length() > 0) {
				DeviceUtil.jsonPut(json, "wf", wifiJson.toString());
			}
		}
		DeviceUtil.jsonPut(json, "sen", this.sensorInfo);
		DeviceUtil.jsonPut(json, "cpu", this.cpuInfo);
		DeviceUtil.jsonPut(json, "ram", this.memoryInfo);
		DeviceUtil.jsonPut(json, "rom", this.romInfo);
	}
}
