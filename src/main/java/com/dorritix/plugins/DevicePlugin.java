/*
 * Answers the page's queries about the device, display, network, clipboard and notification state,
 * and forwards update and location requests as EventBus events. Direct answers are built in a
 * fastjson JSONObject and passed to callbackContext.success before returning. Forwarded actions
 * hand the callback to the event's subscriber and do not answer it here. onNetworkStatusChange is
 * accepted and returns true but does nothing and never calls back.
 */
package com.dorritix.plugins;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;
import com.dorritix.global.Global;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.ErrorCode;
import com.dorritix.model.EventLDJSParams;
import com.dorritix.server.LocalWebServer;
import com.dorritix.util.Base64Util;
import com.dorritix.util.DeviceUtils;
import com.dorritix.util.LogUploader;
import com.dorritix.util.NotificationUtils;
import com.dorritix.util.UserPrefs;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Device device info
 */

public class DevicePlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException {
        // retCode 0 and an empty errMsg are filled in first, so every reply starts as a success.
        // Branches only overwrite these keys, as getNotify does.
        JSONObject returnData = new JSONObject();
        returnData.put("retCode", 0);
        returnData.put("errMsg", "");
        if (action.equals("getDeviceInfo")) {
            // The size fields below are sent as strings through String.valueOf. windowWidth is
            // read with getScreenWidth, so it always equals screenWidth.
            returnData.put("brand", DeviceUtils.getBrand());
            returnData.put("model", DeviceUtils.getModel());
            returnData.put("osVersion", DeviceUtils.getOsVersion());
            // ScreenType is the string "1" when Global.isNotchScreen is set and "0" otherwise.
            if(Global.isNotchScreen){
                returnData.put("ScreenType","1");
            }else{
                returnData.put("ScreenType","0");
            }

            // 设备像素比
            returnData.put("pixelRatio", String.valueOf(DeviceUtils.getPixelRatio(MainApplication.getInstance())));
            // 屏幕宽度
            returnData.put("screenWidth", String.valueOf(DeviceUtils.getScreenWidth(MainApplication.getInstance())));
            // 可使用窗口宽度
            returnData.put("windowWidth", String.valueOf(DeviceUtils.getScreenWidth(MainApplication.getInstance())));
            // 可使用窗口高度
            returnData.put("windowHeight", String.valueOf(DeviceUtils.getWindowHeight(MainApplication.getInstance())));
            // 状态栏的高度
            returnData.put("statusBarHeight", String.valueOf(DeviceUtils.getStatusBarHeight(MainApplication.getInstance())));
            // 用户字体大小设置
            returnData.put("fontSizeSetting", String.valueOf(DeviceUtils.getFontSizeSetting(MainApplication.getInstance())));

            // Each installed-app flag is read from a Global boolean and sent as "1" or "0", not as
            // a JSON boolean.
            returnData.put("hasTB", Global.isInstallTB ? "1" : "0");
            returnData.put("hasWX", Global.isInstallWX ? "1" : "0");
            returnData.put("hasPDD", Global.isInstallPDD ? "1" : "0");
            returnData.put("hasJD", Global.isInstallJD ? "1" : "0");
            returnData.put("hasMT", Global.isInstallMT ? "1" : "0");
            returnData.put("registrationID", UserPrefs.getRegistrationId());

            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("getLocalUrlInfo")) {
            returnData.put("localUrlBase", "http://127.0.0.1:" + LocalWebServer.getPort());
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("getClientType")) {
            returnData.put("clientType", "0");
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("getAppVersion")) {
            // appVersion is a fixed integer written into the code, not read from the package at
            // runtime.
            returnData.put("appVersion", 2080201);
            returnData.put("channel", MainApplication.umengChannel);
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("getNetworkInfo")) {
            returnData.put("networkType", MainApplication.networkType);
            // isConnected is false only when networkType is exactly "none". Any other value,
            // including null, reports true.
            returnData.put("isConnected", !"none".equals(MainApplication.networkType));
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("setUpdate")) {
            // setUpdate posts event_check_update, while checkUpdate below posts
            // event_start_check_update. The two actions reach different subscribers.
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_check_update", eventparams));
        } else if (action.equals("setClipboardData")) {
            String copyContent = (String) args.get("data");
            ClipboardManager clipboard = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is stored as plain text with no label, and the copied text is also written
            // to the file log.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, copyContent));
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            FileLogger.error("剪贴板测试——设置："+copyContent);
            callbackContext.success(returnData);
        } else if (action.equals("getClipboardData")) {
            try {
                ClipboardManager clipboard = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();
                // An empty clipboard, a clip with no items, and a first item with no text all
                // return data as an empty string.
                if (clipData != null && clipData.getItemCount() > 0) {
                    CharSequence text = clipData.getItemAt(0).getText();
                    if (text != null) {
                        // The text is turned into bytes with the default charset, which is UTF-8
                        // on Android, and then Base64-encoded. The page must decode it, e.g. "hi"
                        // arrives as "aGk=".
                        returnData.put("data", Base64Util.encode(text.toString().getBytes()));
                    } else {
                        returnData.put("data", "");
                    }
                } else {
                    returnData.put("data", "");
                }
            } catch (Exception e) {
                // Any failure still replies with retCode 0 and empty data, and the exception is
                // uploaded and logged instead of being passed to the page.
                returnData.put("data", "");
                LogUploader.getInstance().uploadEvent("剪贴板获取——异常");
                FileLogger.error("剪贴板获取——异常");
                FileLogger.error(e);
            }
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("onNetworkStatusChange")) {
        } else if (action.equals("checkUpdate")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_start_check_update", eventparams));
        } else if (action.equals("getNotify")) {
            // When notifications are off, only retCode changes to ErrorCode.MOSS_EC_NOTICY_FAIL.
            // errMsg stays empty and the reply still goes through success.
            boolean hasOpen = NotificationUtils.isNotificationEnabled(MainApplication.getInstance());
            if (!hasOpen) {
                returnData.put("retCode", ErrorCode.MOSS_EC_NOTICY_FAIL);
            } else {
                returnData.put("retCode", 0);
            }
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("getLocation")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_get_location", eventparams));
        } else {
            // Unknown actions return false without calling back.
            return false;
        }
        return true;
    }
}
