/*
 * Forwards the three goods actions as EventBus events, each carrying the page's arguments and
 * callback in an EventLDJSParams. Nothing is answered here, so the subscriber for each event name
 * must call back.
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
 * 商品模块
 */

public class GoodsPlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("getTBKAuth")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_get_tb_auto", eventparams));
        } else if (action.equals("getTBGoodsId")) {
                EventLDJSParams eventparams = new EventLDJSParams();
                eventparams.args = args;
                eventparams.callbackContext = callbackContext;
                EventBus.getDefault().post(new BaseEvent("event_get_tb_goodid", eventparams));
        }
        else if (action.equals("getTBGoodsUrl")) {
                EventLDJSParams eventparams = new EventLDJSParams();
                eventparams.args = args;
                eventparams.callbackContext = callbackContext;
                EventBus.getDefault().post(new BaseEvent("event_get_tb_url", eventparams));
        }
         else {
            // Any other action returns false, which leaves it unhandled by this plugin.
            return false;
        }
        return true;
    }
}
