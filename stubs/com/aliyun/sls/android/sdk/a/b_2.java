// Stand-in for the Aliyun SLS log group (not served): topic, source and the logs posted together.
package com.aliyun.sls.android.sdk.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private final String topic;
    private final String source;
    private final JSONArray logs = new JSONArray();

    public b_2(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void a(a_2 item) {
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
