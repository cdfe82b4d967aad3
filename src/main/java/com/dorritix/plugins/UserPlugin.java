/*
 * Keeps the app's login state in step with the web page. userLogin stores the token and phone, and
 * can change the API address. userLogout clears them and signs out of the login SDK.
 * MainApplication.sdkReady links the two actions: it lets the push alias be set only once per
 * login, and only logout turns it back on.
 */
package com.dorritix.plugins;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.JSBridge.PluginBase;
import com.dorritix.MainApplication;
import com.dorritix.app.FileLogger;
import com.dorritix.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息管理
 */

public class UserPlugin extends PluginBase {
    @Override
    public boolean execute(final String action, final JSBridgeParams args, final CallbackContext callbackContext) throws JSONException {
        JSONObject returnData = new JSONObject();
        if (action.equals("userLogin")) {
            String authorization = (String) args.get("token");
            String phoneNumber = (String) args.get("phone");
            String apiAccessPoint= (String) args.get("apiAccessPoint");
            if(!TextUtils.isEmpty(apiAccessPoint)){
                MainApplication.apiAccessPoint="http://"+apiAccessPoint;
            }
            UserPrefs.setPhoneNumber(phoneNumber);
            UserPrefs.setToken(authorization);
            // The alias is set from the stored phone number only when sdkReady is true, and the
            // flag is then cleared. Repeated logins therefore set it once, until userLogout sets
            // the flag again.
            if (MainApplication.sdkReady) {
                JPushInterface.setAlias(MainApplication.getInstance().getApplicationContext(), MainApplication.umengChannel, UserPrefs.getPhoneNumber());//极光推送别名
                MainApplication.sdkReady = false;
            }

            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else if (action.equals("userLogout")) {
            // Setting sdkReady here lets the next userLogin register the push alias again. The
            // token and phone are cleared to empty strings, not removed.
            MainApplication.sdkReady = true;
            UserPrefs.setToken("");
            UserPrefs.setPhoneNumber("");
            LoginService loginService=MemberSDK.getService(LoginService.class);
            // The SDK logout runs asynchronously. A failure is only written to the log, and the
            // page has already been told success by then.
            loginService.logout(new LogoutCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    //百川退出登录失败
                    FileLogger.info("百川退出登录失败code:"+code+" msg:"+msg);
                }
                @Override
                public void onSuccess() {
                    //百川退出登录成功
                }
            });
            // The push alias is deleted on every logout, whether or not the SDK logout succeeds.
            JPushInterface.deleteAlias(MainApplication.getInstance().getApplicationContext(), MainApplication.umengChannel);//极光推送别名
            returnData.put("retCode", 0);
            returnData.put("errMsg", "");
            callbackContext.success(returnData);
        } else {
            return false;
        }
        return true;
    }
}
