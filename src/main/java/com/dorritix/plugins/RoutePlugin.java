/*
 * Handles in-app navigation requests. Only toHomePage does any work, by posting event_back_home
 * with the page's arguments and callback for a subscriber to act on and answer.
 */
package com.dorritix.plugins;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.EventLDJSParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 路由跳转
 */

public class RoutePlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("openAppPage")) {
            // openAppPage is accepted and returns true, but posts nothing and never calls back.
            return true;
        } else if (action.equals("toHomePage")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_back_home", eventparams));
        } else {
            return false;
        }
        return true;
    }
}
