/*
 * Page view event reporting the page id, the referrer and an optional duration.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewEvent extends StatEvent {
	/**
	 * Boxed so that null can mean no duration; "du" is written only when it is set.
	 */
	Long duration = null;
	String referrer;
	String pageId;

	public PageViewEvent(Context context, String referrer,
			String pageId, int sessionId, Long duration) {
		super(context, sessionId);
		this.referrer = referrer;
		this.pageId = pageId;
		this.duration = duration;
	}

	public EventType getEventType() {
		return EventType.PAGE_VIEW;
	}

	public boolean fillParams(JSONObject json) throws JSONException {
		DeviceUtil.jsonPut(json, "pi", this.pageId);
		DeviceUtil.jsonPut(json, "rf", this.referrer);
		if (this.duration != null) {
			json.put("du", this.duration);
		}
		return true;
	}
}
