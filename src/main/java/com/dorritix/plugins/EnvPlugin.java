/*
 * Answers getHost with the server address held in MainApplication, always labelled as type
 * "release". The reply carries no retCode.
 */
package com.dorritix.plugins;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * env get
 */

public class EnvPlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException {
        JSONObject returnData = new JSONObject();
        // This line logs on every call to this plugin, including calls with unknown actions.
        FileLogger.error("=================进入拿取负载均衡");
        if (action.equals("getHost")) {
            returnData.put("type", "release");
            returnData.put("host", MainApplication.serverAddress);
            callbackContext.success(returnData);
        } else {
            return false;
        }
        return true;
    }
}
