/*
 * Holds orderInfo as JSBridgeParams next to a CallbackContext, both public and null until
 * assigned.
 */
package com.dorritix.model;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;

public class EventWechatPayParams {
    public JSBridgeParams orderInfo;
    public CallbackContext callbackContext;
}
