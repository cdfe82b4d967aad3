/*
 * Holds JS bridge args, a CallbackContext and a realMethod string as public fields, all null until
 * assigned.
 */
package com.dorritix.model;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;

public class EventShareParams {
    public String realMethod;
    public CallbackContext callbackContext;
    public JSBridgeParams args;
}
