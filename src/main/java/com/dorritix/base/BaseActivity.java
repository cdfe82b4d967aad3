/*
 * Holds lifecycle plumbing shared by subclassing activities. On create, the activity is added to
 * MainApplication's activity list and, when useEventBus returns true, registered with EventBus;
 * onDestroy undoes both. Each lifecycle callback logs its name under the subclass's simple name.
 * onRestart clears notifications, and the WebView helpers close the soft keyboard and pause a
 * WebView.
 */
package com.dorritix.base;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.smtt.sdk.WebView;
import com.dorritix.MainApplication;
import com.dorritix.util.DebugLog;
import com.dorritix.util.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected String className;
    private IntentFilter intentFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.debugMode = true;
        // This is the simple name of the runtime subclass, so log tags name the concrete activity
        // rather than BaseActivity.
        className = this.getClass().getSimpleName();
        DebugLog.logDebugTagged(className, "onCreate");
        MainApplication.getInstance().addActivity(BaseActivity.this);
        // useEventBus is read again in onDestroy. A subclass must return the same value both
        // times, or the register and unregister calls will not pair up.
        if (useEventBus())
            EventBus.getDefault().register(this);

    }

    /**
     * 继承此方法控制是否注册EventBus
     *
     * @return 是否开启EventBus功能，默认false
     */
    protected boolean useEventBus() {
        return false;
    }


    @Override
    protected void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Removal from MainApplication's list happens after super.onDestroy has run.
        MainApplication.getInstance().removeActivity(BaseActivity.this);
        DebugLog.logDebugTagged(className, "onDestroy()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.logDebugTagged(className, "onStop()");

    }

    @Override
    protected void onStart() {
        DebugLog.logDebugTagged(className, "onStart()");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.logDebugTagged(className, "onRestart()");
        // Notifications are cleared each time the activity comes back from being stopped. This
        // does not happen on the first start, which goes through onCreate and onStart only.
        NotificationHelper.getInstance(BaseActivity.this).clearNotifications();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.logDebugTagged(className, "onRestoreInstanceState()");
    }

    @Override
    protected void onPause() {
        DebugLog.logDebugTagged(className, "onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebugTagged(className, "onResume()");

    }

    /**
     * Sets fontScale to 1 on the Configuration held by the Resources object before handing that
     * object back. This runs on every call.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        config.fontScale = 1;
        res.updateConfiguration(null, null);
        return res;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.logDebugTagged(className, "onSaveInstanceState()");
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard(WebView webView) {
        // A null WebView is ignored. Otherwise its window token tells InputMethodManager which
        // window's soft keyboard to close.
        if (webView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 暂停WebView
     */
    protected void pauseWebView(WebView webView) {
        if (webView != null) {
            // Hides the keyboard first, then pauses the WebView. A null WebView is ignored, as in
            // hideKeyboard.
            hideKeyboard(webView);
            webView.onPause();
        }
    }

    /**
     * Empty by default. Subclasses override it to handle clicks from views that use the activity
     * as their listener.
     */
    @Override
    public void onClick(View view) {

    }

}
