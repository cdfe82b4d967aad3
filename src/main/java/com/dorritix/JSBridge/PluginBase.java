package com.dorritix.JSBridge;

import org.json.JSONException;

/**
 * A native plugin the page can call. JSBridge creates one per call from the class named in the plugin config.
 */
public abstract class PluginBase {

    /**
     * Runs one action; answers through callbackContext (now or later).
     *
     * @return false if this plugin has no such action
     */
    public abstract boolean execute(String action, JSBridgeParams args, CallbackContext callbackContext) throws JSONException;
}
