/*
 * Exposes basic app actions to the web page through the JS bridge, each chosen by the action
 * string in execute. The image actions answer themselves: downLoadImg fetches a picture on a
 * background task and names it with a fresh UUID, and deleteImg later takes that UUID back to
 * remove the file. The page, settings and save-image actions do no work here. They wrap the
 * arguments and callback in an EventLDJSParams and post it on the default EventBus, so whichever
 * subscriber handles that event must answer the page.
 */
package com.dorritix.plugins;

import android.os.AsyncTask;

import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.MainApplication;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.ContentDir;
import com.dorritix.model.EventLDJSParams;
import com.dorritix.util.FileUtil;
import com.dorritix.util.ImageDownloader;
import com.dorritix.util.NotificationUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App基本功能
 */

public class AppPlugin extends PluginBase {
    /**
     * Returns false for an unknown action so the bridge can report it as unhandled, and true for
     * every action it accepts. The return value does not say whether the work succeeded.
     */
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException{
        JSONObject returnData = new JSONObject();
        if (action.equals("downLoadImg")) {
            final String url = (String) args.get("url");
            // The UUID is both the file name used by ImageDownloader and the id sent back to the
            // page. The same value is what deleteImg expects later, so the page must keep it.
            final String uuid = UUID.randomUUID().toString();
            AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object>() {
                // Runs off the main thread and only fills returnData. If a put throws, the
                // exception is printed and the callback still fires with whatever fields were
                // already written.
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        if (ImageDownloader.downloadPic(url, uuid)) {
                            returnData.put("retCode", 0);
                            returnData.put("errMsg", "");
                            returnData.put("id", uuid);
                            returnData.put("localUrl", ContentDir.getPicPathUrl(uuid));
                        } else {
                            returnData.put("retCode", -1);
                            returnData.put("errMsg", "下载失败");
                            returnData.put("id", "");
                            returnData.put("localUrl", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Runs on the main thread after doInBackground finishes, so the page is answered
                // only once returnData is complete.
                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    callbackContext.success(returnData);
                }
            };
            // The task starts here and execute returns true at once. The page's callback arrives
            // later from onPostExecute.
            task.execute();
        } else if (action.equals("deleteImg")) {
            String id = (String) args.get("id");
            // The && short-circuits, so deletePath is never called for an id that fails
            // isPlainFileName. A missing file and a rejected id both produce retCode -1.
            if (isPlainFileName(id) && FileUtil.deletePath(ContentDir.getPicPath(id))) {
                returnData.put("retCode", 0);
                returnData.put("errMsg", "删除成功");
            } else {
                returnData.put("retCode", -1);
                returnData.put("errMsg", "删除失败");
            }
            callbackContext.success(returnData);
        } else if (action.equals("openWebview")) {
            // Only the callback reference travels with the event, and this method never answers
            // it; the subscriber for event_open_web_url does.
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_open_web_url", eventparams));
        } else if (action.equals("closeWebview")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_close_routerprx", eventparams));
        }
        else if (action.equals("closeApp")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_finish_web", eventparams));
        }
        else if (action.equals("backweb")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_back_web", eventparams));
        }
        else if (action.equals("openService")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_open_service", eventparams));
        } else if (action.equals("saveImg")) {
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_save_img", eventparams));
        } else if (action.equals("saveBigImg")) {
            // saveBigImg posts the same event_save_img event as saveImg, so both are handled the
            // same way downstream.
            EventLDJSParams eventparams = new EventLDJSParams();
            eventparams.args = args;
            eventparams.callbackContext = callbackContext;
            EventBus.getDefault().post(new BaseEvent("event_save_img", eventparams));
        }else if(action.equals("openSetting")){
            // Opens the notification settings and reports retCode 0 right away, without knowing
            // what the user changes there.
            NotificationUtils.openNotificationSettings(MainApplication.getInstance());
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Accepts only a single non-empty path component: ".", "..", either slash and the NUL
     * character are refused. For example "a1b2" passes, while "../x" and "a/b" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }
}
