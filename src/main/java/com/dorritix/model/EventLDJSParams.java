/*
 * Pairs JS bridge arguments with a CallbackContext in public fields, so they travel as one object.
 */
package com.dorritix.model;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;

public class EventLDJSParams {
    public CallbackContext callbackContext;
    public JSBridgeParams args;
}
