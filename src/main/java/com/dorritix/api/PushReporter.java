/*
 * Reports push-related identifiers to the API access point and keeps retrying until the server
 * accepts them. registerAlias sends the stored token with a push registration id, and pushCallback
 * sends the token with a message number. Both post through MainApplication's shared Volley queue.
 * A non-zero retCode or any Volley error calls a retry helper, which sleeps
 * SystemConfig.reConnectTime on an AsyncExecutors worker and then calls the public method again.
 * No attempt counter exists: the loop stops on retCode 0, on a reply without a numeric retCode, on
 * an interrupt during the sleep, or when a precondition check returns early.
 */
package com.dorritix.api;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;
import com.dorritix.model.SystemConfig;
import com.dorritix.util.LogUploader;
import com.dorritix.util.UserPrefs;
import com.dorritix.util.executor.AsyncExecutors;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReporter {


    /**
     * 绑定别名
     * @param registrationId
     */
    public static void registerAlias(String registrationId) {
        // Both the id and a stored login token are required. With either empty, the call returns
        // without sending or scheduling a retry, which is also how a retry loop ends once the
        // token is cleared.
        if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(UserPrefs.getToken())) {
            return;
        }
        // An empty apiAccessPoint also ends the call silently and without a retry, because the URL is
        // built from it.
        if (!TextUtils.isEmpty(MainApplication.apiAccessPoint)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The token is read from UserPrefs on each attempt, so a retry sends the token
                // stored when it runs, not the one present at the first call.
                jsonObject.put("token", UserPrefs.getToken());
                jsonObject.put("registrationId", registrationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = MainApplication.apiAccessPoint + "/mossapi/mossp.UserManager/registerIDUpload";
            FileLogger.debug("绑定请求参数：" + jsonObject.toString());
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            FileLogger.debug("绑定回调：" + jsonObject.toString());
                            try {
                                // A reply without a numeric retCode throws here and is only
                                // printed, so it neither counts as success nor triggers a retry.
                                int retCode = jsonObject.getInt("retCode");
                                if (retCode != 0) {
                                    LogUploader.getInstance().uploadEvent("registerAliasName返回的响应包数据中retCode为不成功");
                                    // Any non-zero retCode schedules another full attempt. A
                                    // server that keeps refusing therefore receives a request
                                    // every reConnectTime for as long as the preconditions hold.
                                    retryRegisterAlias(registrationId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Without a networkResponse, as with no connection at all, no event is
                    // uploaded, but the retry below still runs.
                    if (volleyError.networkResponse != null) {
                        if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            LogUploader.getInstance().uploadEvent("registerAliasName请求超时");
                        } else {
                            LogUploader.getInstance().uploadEvent("registerAliasName返回非200的错误");
                        }
                    }
                    FileLogger.debug("绑定错误：" + volleyError.toString());
                    retryRegisterAlias(registrationId);
                }
            }) {
                // These are the same headers as the update request. The same fixed version string
                // goes in both mossctx headers.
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

            // The request is only queued here, and registerAlias returns immediately. The outcome
            // arrives later in the listeners above.
            MainApplication.getRequestQueue().add(jr);
        }
    }

    /**
     * Runs the retry on an AsyncExecutors worker so the sleep does not block the Volley callback
     * thread. After reConnectTime milliseconds it calls registerAlias afresh, which rechecks the
     * id, token and access point before sending.
     */
    private static void retryRegisterAlias(final String registrationId) {
        AsyncExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SystemConfig.reConnectTime);
                    registerAlias(registrationId);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep drops this retry for good, and nothing
                    // reschedules it.
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 推送上报
     * @param msgNo
     */
    public static void pushCallback(String msgNo) {
        // Unlike registerAlias, only the access point is checked. An empty token or msgNo is still
        // sent and, if rejected, retried.
        if (!TextUtils.isEmpty(MainApplication.apiAccessPoint)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", UserPrefs.getToken());
                jsonObject.put("msgNo", msgNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = MainApplication.apiAccessPoint + "/mossapi/mossp.MsgManager/pushCallback";
            FileLogger.debug("推送上报请求参数：" + jsonObject.toString());
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            FileLogger.debug("推送上报回调：" + jsonObject.toString());
                            try {
                                int retCode = jsonObject.getInt("retCode");
                                if (retCode != 0) {
                                    LogUploader.getInstance().uploadEvent("pushCallback返回的响应包数据中retCode为不成功");
                                    // Each failure for this msgNo schedules one more report after
                                    // reConnectTime, with no limit on the number of attempts.
                                    retryPushCallback(msgNo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null) {
                        if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            LogUploader.getInstance().uploadEvent("pushCallback请求超时");
                        } else {
                            LogUploader.getInstance().uploadEvent("pushCallback返回非200的错误");
                        }
                    }
                    FileLogger.debug("推送上报错误：" + volleyError.toString());
                    retryPushCallback(msgNo);
                }
            }) {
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

            MainApplication.getRequestQueue().add(jr);
        }
    }

    /**
     * Mirrors retryRegisterAlias: it waits reConnectTime on a worker thread, then calls
     * pushCallback again with the same msgNo. Because pushCallback reads the token afresh, a retry
     * may report with a newer token.
     */
    private static void retryPushCallback(final String msgNo) {
        AsyncExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SystemConfig.reConnectTime);
                    pushCallback(msgNo);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep drops this report's retry for good.
                    e.printStackTrace();
                }

            }
        });
    }
}
