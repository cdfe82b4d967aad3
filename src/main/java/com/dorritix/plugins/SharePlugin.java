/*
 * Forwards share requests to EventBus subscribers and answers toMark itself. Both share actions
 * post the same event with an EventShareParams, so the subscriber alone answers them.
 */
package com.dorritix.plugins;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.EventLDJSParams;
import com.dorritix.model.EventShareParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */

public class SharePlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException{
        if ("share".equals(action)) {
            EventShareParams eventparams = new EventShareParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_share", eventparams));
        } else if ("shareBigImg".equals(action)) {
            // shareBigImg is handled the same way as share, posting the same event_share event.
            EventShareParams eventparams = new EventShareParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_share", eventparams));
        } else if ("toMark".equals(action)) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_to_mark", eventparams));
            // toMark replies retCode 0 right after posting, without waiting for the event_to_mark
            // subscriber.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode",0);
            jsonObject.put("errMsg","");
            callbackContext.success(jsonObject);
        } else {
            return false;
        }
        return true;
    }
}
