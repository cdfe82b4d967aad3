/*
 * Wraps a call's parsed JSON args so plugins can read values by key, with a default.
 */
package com.dorritix.JSBridge;

import org.json.JSONObject;

/**
 * The arguments of one page call, as parsed from its JSON: String, Integer/Long/Double, Boolean,
 * JSONArray or JSONObject values.
 */
public class JSBridgeParams {

    private final JSONObject args;

    public JSBridgeParams(JSONObject args) {
        this.args = args != null ? args : new JSONObject();
    }

    /**
     * The value of key, or null when it is missing or JSON null.
     */
    public Object get(String key) {
        return get(key, null);
    }

    public Object get(String key, Object defaultValue) {
        // isNull is true both for a missing key and for JSON null, so either one yields
        // defaultValue.
        return args.isNull(key) ? defaultValue : args.opt(key);
    }
}
