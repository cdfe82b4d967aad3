// Stand-in for the QQ connect SDK (not served). A share is kept (getLastShareMethod,
// getLastShareParams) and handed to QQ (package com.tencent.mobileqq) as an ACTION_SEND intent
// with the params as extras, started for result with REQUEST_SHARE. QQ's result comes back through
// onActivityResultData: RESULT_OK completes (with the result's extras), RESULT_CANCELED cancels,
// any other code is an error with that code and the result's "error_message" extra.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final int REQUEST_SHARE = 7101;

    private static volatile String lastShareMethod;
    private static volatile Bundle lastShareParams;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // The context is ignored in this stub, unlike the real SDK, which keeps the application
        // context.
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "publishToQzone", params, listener);
    }

    /** Handles QQ's result of a share; false for any other request code. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, data == null ? null : data.getStringExtra("error_message")));
        }
        return true;
    }

    /** The method of the last share ("shareToQQ", "shareToQzone", "publishToQzone"), or null. */
    public static String getLastShareMethod() {
        return lastShareMethod;
    }

    public static Bundle getLastShareParams() {
        return lastShareParams;
    }

    private void share(Activity activity, String method, Bundle params, IUiListener listener) {
        lastShareMethod = method;
        lastShareParams = new Bundle(params);
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
                .putExtras(params).putExtra("share_method", method).putExtra("app_id", appId);
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ cannot take the share"));
        }
    }
}
