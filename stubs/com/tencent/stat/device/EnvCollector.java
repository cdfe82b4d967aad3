// Stand-in for Tencent's statistics SDK (not served): fills a session's environment from DeviceInfo.
package com.tencent.stat.device;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvCollector {
	/** One device snapshot per process, taken at the first fill. */
	private static DeviceInfo deviceInfo;

	private final Context context;

	public EnvCollector(Context context) {
		this.context = context;
	}

	public void fillEnvInfo(JSONObject json) throws JSONException {
		DeviceInfo info;
		synchronized (EnvCollector.class) {
			if (deviceInfo == null) {
				deviceInfo = new DeviceInfo(context);
			}
			info = deviceInfo;
		}
		info.fillDeviceInfo(json);
	}
}
