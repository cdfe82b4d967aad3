// Stand-in for the Aliyun SLS log group (not served): topic, source and the logs posted together.
package com.aliyun.sls.android.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGroup {
    private final String topic;
    private final String source;
    private final JSONArray logs = new JSONArray();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log item) {
        logs.put(item.toJson());
    }

    /** The body posted: {"__topic__", "__source__", "__logs__": [{key: value}]}. */
    public String toJsonString() {
        try {
            return new JSONObject().put("__topic__", topic).put("__source__", source).put("__logs__", logs).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
