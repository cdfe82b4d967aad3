/*
 * Pairs one call's callbackId with its JSBridge: success and sendResult serialise the result and
 * pass it to JSBridge.callback, which runs the page's matching callback.
 */
package com.dorritix.JSBridge;

import org.json.JSONObject;

/**
 * Answers one page call: the JSON result goes back to the page's callback with the call's id.
 */
public class CallbackContext {

    private final JSBridge bridge;
    private final String callbackId;

    /**
     * Package-private, so only code in this package, such as JSBridge.interceptUrl, creates these.
     */
    CallbackContext(JSBridge bridge, String callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    public void success(JSONObject result) {
        sendResult(result);
    }

    /**
     * For plugins that build their result with fastjson.
     */
    public void success(com.alibaba.fastjson.JSONObject result) {
        bridge.callback(callbackId, result.toJSONString());
    }

    public void sendResult(JSONObject result) {
        bridge.callback(callbackId, result.toString());
    }
}
