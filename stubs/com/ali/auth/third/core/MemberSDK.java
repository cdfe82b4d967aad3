// Stand-in for the Taobao login SDK (not served): keeps the application context and hands out the
// login service. There is no Taobao sign-in here (see LoginService).
package com.ali.auth.third.core;

import android.content.Context;

import com.ali.auth.third.core.callback.InitResultCallback;
import com.ali.auth.third.core.context.KernelContext;
import com.ali.auth.third.login.LoginService;

public class MemberSDK {

    private static final LoginService loginService = new LoginService();

    public static void init(Context context, InitResultCallback callback) {
        KernelContext.context = context.getApplicationContext();
        callback.onSuccess();
    }

    /** The login service for LoginService.class; null for any other service. */
    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass == LoginService.class ? serviceClass.cast(loginService) : null;
    }
}
