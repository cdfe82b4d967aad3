/*
 * Routes jump, login and payment actions to EventBus subscribers by posting a BaseEvent with a
 * distinct event name for each. Almost all of them leave the reply to the subscriber. leapReview
 * is the exception: it answers success itself right after posting. wxPay uses its own parameter
 * type so the payment handler receives the arguments as orderInfo.
 */
package com.dorritix.plugins;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.EventLDJSParams;
import com.dorritix.model.EventWechatPayParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转、微信登录与支付
 */

public class LeapPlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException{
        if (action.equals("leapGoods")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_open_leap", eventparams));
        } else if (action.equals("leapReview")) {
            // leapReview posts event_to_mark, the same event SharePlugin posts for toMark, and
            // replies retCode 0 at once. The page is told success before any subscriber has
            // handled the event.
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_to_mark", eventparams));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode",0);
            jsonObject.put("errMsg","");
            callbackContext.success(jsonObject);
        } else if (action.equals("loginByWct")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_login_by_wechar", eventparams));
        } else if (action.equals("leapXcx")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_leap_by_wechar_mini_program", eventparams));
        } else if ("leapWx".equals(action)) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_leap_by_wechar", eventparams));
        } else if ("wxPay".equals(action)) {
            // The whole argument set is passed through unchanged as the order data. Any checking
            // of its fields happens in the event_weixin_pay subscriber.
            EventWechatPayParams eventparams = new EventWechatPayParams();
            eventparams.orderInfo = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_weixin_pay", eventparams));
        } else {
            return false;
        }
        return true;
    }
}
