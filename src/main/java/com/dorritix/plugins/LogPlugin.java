/*
 * Writes log entries sent by the web page. setLog goes to the file logger and is the only action
 * that calls back. debug, info and error go to ExceptionLog, and reportAliYunLog goes to
 * AliyunLogger. None of these four answer the page, though they return true.
 */
package com.dorritix.plugins;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.app.FileLogger;
import com.dorritix.util.AliyunLogger;
import com.dorritix.util.ExceptionLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志
 */

public class LogPlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException{
        if (action.equals("setLog")) {
            String content = (String) args.get("content");
            FileLogger.debug("webLog", content);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode", 0);
            jsonObject.put("errMsg", "");
            callbackContext.success(jsonObject);
        } else if(action.equals("debug")){
            String message = (String) args.get("message");
            // The page's stack comes as text, logged after the message.
            Object stack = args.get("stack", "");
            ExceptionLog.debugException(message + "\n" + stack, null);
        } else if(action.equals("info")){
            String message = (String) args.get("message");
            Object stack = args.get("stack", "");
            ExceptionLog.infoException(message + "\n" + stack, null);
        } else if(action.equals("error")){
            String message = (String) args.get("message");
            Object stack = args.get("stack", "");
            ExceptionLog.errorException(message + "\n" + stack, null);
        }else if("reportAliYunLog".equals(action)){
            // String.valueOf accepts values of any type here, whereas the casts above require
            // strings.
            String project = String.valueOf(args.get("project"));
            String store = String.valueOf(args.get("store"));
            String content = String.valueOf(args.get("content"));
            AliyunLogger.getInstance().uploadLog(project, store, content);
        }else{
            return false;
        }
        return true;
    }
}
