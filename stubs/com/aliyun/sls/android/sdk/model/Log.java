// Stand-in for the Aliyun SLS log item (not served): the key/value pairs of one log.
package com.aliyun.sls.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Log {
    private final JSONObject content = new JSONObject();

    /** Sets a field; a null value leaves it out. */
    public void PutContent(String key, String value) {
        try {
            content.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        return content;
    }
}
