/*
 * Asks the update server whether a newer app build exists and reports the answer to a caller's
 * Handler. requestAppUpdate builds a JSON body from the channel and fixed version fields and posts
 * it through MainApplication's shared Volley queue. The success or error listener turns the reply
 * into CHECK_APP_UPDATE_SUCC, carrying the "data" object, or into CHECK_APP_UPDATE_FAIL. Failures
 * are also uploaded as events through LogUploader. Nothing is sent when
 * MainApplication.serverAddress is empty or null.
 */
package com.dorritix.api;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;
import com.dorritix.model.ActivityMessageType;
import com.dorritix.util.LogUploader;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService {


    /**
     * 获取更新
     * @param channel
     */
    public static void requestAppUpdate(int channel, Handler handler) {
        // With an empty or null serverAddress the whole request is skipped, so the handler
        // receives neither a success nor a failure message.
        if (!TextUtils.isEmpty(MainApplication.serverAddress)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("osType", "ARD");
                // The "osType" field is always "ARD".
                jsonObject.put("channel", channel);
                jsonObject.put("appVersion", "2080201");
                jsonObject.put("webVersion", "2080201");
            } catch (JSONException e) {
                // A failed put is only printed, and the request still goes out with whatever
                // fields were set.
                e.printStackTrace();
            }

            String url = MainApplication.serverAddress + "/mossapi/mossp.AppVersionManager/appVersionGet";
            FileLogger.debug("更新请求参数：" + jsonObject.toString());
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                FileLogger.debug("更新回调：" + jsonObject.toString());
                                // getInt throws when retCode is missing or not numeric. The catch
                                // below then sends nothing, so such a reply yields neither success
                                // nor failure on the handler.
                                int retCode = jsonObject.getInt("retCode");// 返回成功才会接受数据
                                if (retCode == 0) {
                                    // optJSONObject returns null when "data" is absent or not an
                                    // object, so message CHECK_APP_UPDATE_SUCC may carry a null obj.
                                    JSONObject updateInfo = jsonObject.optJSONObject("data");
                                    Message message = new Message();
                                    message.what = ActivityMessageType.CHECK_APP_UPDATE_SUCC;
                                    message.obj = updateInfo;
                                    handler.sendMessage(message);
                                } else {
                                    LogUploader.getInstance().uploadEvent("getAppUpInfo返回的响应包数据中retCode为不成功");
                                    handler.sendEmptyMessage(ActivityMessageType.CHECK_APP_UPDATE_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // An event is uploaded only when there is a network response, but every error
                    // path still ends with message CHECK_APP_UPDATE_FAIL.
                    if (volleyError.networkResponse != null) {
                        // Only a response with status 408 is logged as a timeout. Any other status
                        // is logged as a non-200 error.
                        if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            LogUploader.getInstance().uploadEvent("getAppUpInfo请求超时");

                        } else {
                            LogUploader.getInstance().uploadEvent("getAppUpInfo返回非200的错误");

                        }
                    }
                    FileLogger.debug("更新错误：" + volleyError.toString());
                    handler.sendEmptyMessage(ActivityMessageType.CHECK_APP_UPDATE_FAIL);
                }
            }) {
                // Volley calls getHeaders when it sends the request. Both mossctx headers carry
                // the same fixed version string as the appVersion and webVersion body fields.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json;charset=utf-8");
                    params.put("Accept", "application/json;charset=utf-8");
                    params.put("mossctx-AppVersion", "2080201");
                    params.put("mossctx-WebAppVersion", "2080201");

                    return params;
                }

            };

            // The request runs asynchronously, so requestAppUpdate returns at once. The handler
            // hears back only through the listeners above, which Volley calls on the main thread
            // by default.
            MainApplication.getRequestQueue().add(jr);
        }
    }
}
