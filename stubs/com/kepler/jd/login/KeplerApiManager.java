// Stand-in for the JD Kepler SDK (not served): init checks it was given an app key and secret; a
// page is opened in the JD app with an ACTION_VIEW intent.
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {

    private static final KeplerApiManager webViewService = new KeplerApiManager();

    public static void asyncInitSdk(Application application, final String appKey, final String appSecret,
                                    final AsyncInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                    listener.onFailure();
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public static KeplerApiManager getWebViewService() {
        return webViewService;
    }

    public void openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter, OpenAppAction action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.jingdong.app.mall");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            action.onStatus(-1, "no app can open " + url);
            return;
        }
        action.onStatus(0, url);
    }
}
