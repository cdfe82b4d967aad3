// Stand-in for the Weibo share SDK (not served). Installed means the package com.sina.weibo is
// installed. A sent request is kept (getLastRequest); Weibo's answer comes back as an intent to the
// app with the extras "weibo_resp_errcode" (int) and "weibo_resp_errmsg", which
// handleWeiboResponse hands to the response handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {

    private static volatile SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context.getApplicationContext(), appKey);
    }

    /** The last request sent, or null. */
    public static SendMultiMessageToWeiboRequest getLastRequest() {
        return lastRequest;
    }

    private static class ShareApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = appKey != null && !appKey.isEmpty();
            return registered;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!registered || activity == null || request == null || request.multiMessage == null
                    || !isWeiboAppInstalled()) {
                return false;
            }
            // Unlike the real SDK, which opens Weibo to post, this stub only keeps the request for
            // getLastRequest and reports it as sent.
            lastRequest = request;
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || !intent.hasExtra("weibo_resp_errcode")) {
                return false;
            }
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.errCode = intent.getIntExtra("weibo_resp_errcode", 2);
            baseResponse.errMsg = intent.getStringExtra("weibo_resp_errmsg");
            response.onResponse(baseResponse);
            return true;
        }
    }
}
