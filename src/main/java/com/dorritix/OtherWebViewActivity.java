/*
 * Shows a web page from the "mUrl" extra in a WebView created at runtime and wired to a JSBridge
 * that intercepts bridge URLs and is re-injected after each page load. The "type" extra decides
 * whether the title bar shows ("2") and whether the back key is handed to the page (any value but
 * "1" and "2"). Native events reach the page through pushToWeb, which stays silent until a page
 * whose URL contains index.html#/home has finished loading once. A timeout error swaps in an error
 * panel whose retry button reloads the original URL, and onDestroy tears the WebView down.
 */
package com.dorritix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.CustomMessage;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.dorritix.JSBridge.BridgeHost;
import com.dorritix.JSBridge.JSBridge;
import com.dorritix.app.FileLogger;
import com.dorritix.base.BaseActivity;
import com.dorritix.util.Base64Util;
import com.dorritix.util.DebugLog;
import com.dorritix.util.StatusBarUtil;
import com.dorritix.townmall.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview 一些开放的页面展示
 */

public class OtherWebViewActivity extends BaseActivity implements BridgeHost {


    /**
     * Page address from the "mUrl" extra, loaded at start and again on every retry.
     */
    private String url;
    /**
     * Layout mode from the "type" extra; the code only ever compares it with the strings "1" and
     * "2".
     */
    private String type;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.btn_retry)
    Button mBtnRetry;
    @BindView(R.id.ll_error_net)
    LinearLayout mLlErrorNet;
    /**
     * Built in onCreate rather than bound from the layout, and set to null in onDestroy, which is
     * why pushToWeb checks it before use.
     */
    private WebView webView;
    @BindView(R.id.iv_launcher)
    LinearLayout mIvLauncher;
    @BindView(R.id.ll)
    LinearLayout mLl;
    @BindView(R.id.iv_back_title)
    ImageView ivBackTitle;
    @BindView(R.id.ll_title)
    LinearLayout llTitle;

    /**
     * Set by onPageStarted and cleared at the end of every onPageFinished, so bridge injection
     * runs only for a finish that followed a start.
     */
    private boolean pageStarted;
    private JSBridge bridge;
    /**
     * Message what 1 carries a URL in obj; handling it hides the launcher overlay, reveals the
     * WebView and loads that URL on the main looper.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mIvLauncher.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    String url = (String) msg.obj;
                    webView.loadUrl(url);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both extra keys must match the ones onCreate reads; a missing extra arrives there as null.
     */
    public static void start(Context context, String url, String type) {
        Intent intent = new Intent(context, OtherWebViewActivity.class);
        intent.putExtra("mUrl", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = getIntent().getStringExtra("mUrl");
        this.type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_other_webview);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        ButterKnife.bind(this);

        // Only type "2" keeps the title bar with its own back button; hideErrorView repeats this
        // rule so the bar comes back after an error.
        if ("2".equals(type)) {
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.GONE);
        }
        // The WebView must exist before the JSBridge, whose constructor receives it, and
        // initWebView must run before the first loadUrl so the client and settings cover that
        // load.
        webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        mLl.addView(webView);
        // Created once per activity; the bridge receives the name of its plugin configuration
        // file.
        if (this.bridge == null) {
            this.bridge = new JSBridge(this.webView, this, "PluginConfig.json");
        }

        initWebView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces what later getIntent calls return.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set true in onStop and false in onRestart, so it tells whether the activity is currently
     * stopped.
     */
    private boolean stopped = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (stopped) {
            stopped = !stopped;
        }
        DebugLog.logInfo("onRestart");
    }

    @Override
    protected void onResume() {
        DebugLog.logInfo("onResume");
        super.onResume();
    }

    /**
     * Wraps the type and content into a JSON object such as {"pushType":"back","content":""},
     * Base64-encodes its bytes and passes that string to vue.pushCourierMsg in the page. Nothing
     * is sent while the WebView is gone or firstLoad is still set.
     */
    private void pushToWeb(String pushType, String content) {
        if (webView == null||firstLoad) {
            return;
        }
        String js = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pushType", pushType);
            jsonObject.put("content", content);
            byte[] bytes = jsonObject.toString().getBytes();
            js = String.format("vue.pushCourierMsg(\"%s\")", Base64Util.encode(bytes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // evaluateJavascript is used from KitKat on; older versions run the same call by loading
        // it as a javascript: URL.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            js = "javascript:" + js;
            webView.loadUrl(js);
        }
    }

    /**
     * The bridge host gets the application context, which outlives this activity.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({"JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView(WebView view) {
        com.tencent.smtt.sdk.WebSettings settings = view.getSettings();
        view.setHorizontalScrollBarEnabled(false);// 水平不显示
        view.setVerticalScrollBarEnabled(false); // 垂直不显示
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//适应屏幕
        settings.setBuiltInZoomControls(true);//设置显示缩放按钮
        settings.setDisplayZoomControls(false);//影藏缩放按钮

        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(false);
        view.getSettings().setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NORMAL);

        view.setWebViewClient(new OtherWebViewClient());

        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false leaves alert handling to the WebView's default behavior.
                return false;
            }
        });
        // createInstance runs first so getInstance has an instance to return before syncing
        // cookies.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    class OtherWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            FileLogger.error("OtherWebView错误码" + webResourceError.getErrorCode());
            // Only a timeout replaces the page with about:blank and shows the error panel; other
            // errors are just logged.
            if (webResourceError.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                OtherWebViewActivity.this.webView.loadUrl("about:blank");
                showErrorView();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(webView, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true keeps about: URLs from loading through this path.
            if (url.startsWith("about:")) {
                return true;
            }
            // URLs of this app scheme are handed to the system as an ACTION_VIEW intent.
            if (url.startsWith("pinduoduo://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return false;
            }
            // The bridge claims its own command URLs; a claimed URL is consumed and never loads as
            // a page.
            if (bridge.interceptUrl(url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("OtherWebViewActivity", "onPageStarted");
            super.onPageStarted(view, url, favicon);
            pageStarted = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("OtherWebViewActivity", "onPageFinished url=" + url);
            super.onPageFinished(view, url);
            // firstLoad clears once a finished URL contains index.html#/home past its first
            // character, e.g. ".../index.html#/home" gives a positive index; from then on
            // pushToWeb delivers messages.
            if (url.indexOf("index.html#/home") > 0 && firstLoad) {
                firstLoad = false;
            }
            // The launcher overlay is hidden after every finished load, including retries.
            mIvLauncher.setVisibility(View.GONE);
            if (pageStarted) {

                // The bridge script is injected again for each page because a new document drops
                // earlier scripts, then the ready event tells the page it may call native code.
                bridge.injectJs();

                //通知JS已经就绪
                bridge.dispatchEvent("LDJSBridgeServiceReady");
            }
            pageStarted = false;

            Log.e("OtherWebViewActivity", "===================发送服务器状态");
            handler.sendEmptyMessage(2);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (!stopped) {
            stopped = !stopped;
        }
        DebugLog.logInfo("stope========================");

    }

    @Override
    protected void onPause() {

        pauseWebView(webView);
        DebugLog.logInfo("pause========================");
        super.onPause();
    }

    /**
     * The title bar is hidden whatever the type while the error panel shows.
     */
    public void showErrorView() {
        llTitle.setVisibility(View.GONE);
        mLlErrorNet.setVisibility(View.VISIBLE);
    }

    public void hideErrorView() {
        if ("2".equals(type)) {
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.GONE);
        }
        mLlErrorNet.setVisibility(View.GONE);
    }

    @OnClick({R.id.btn_retry    ,R.id.iv_back,R.id.iv_back_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            // Retry shows the launcher overlay again, restores the title rule and reloads the
            // original URL; onPageFinished hides the overlay once the load ends.
            case R.id.btn_retry:
                mIvLauncher.setVisibility(View.VISIBLE);
                hideErrorView();
                webView.loadUrl(url);
                break;
            case R.id.iv_back_title:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For types other than "1" and "2", back is consumed and sent to the page as a "back" push
        // instead of closing the activity, so the page decides what happens. While firstLoad is
        // set, that push is dropped by pushToWeb.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !"1".equals(type)  && !"2".equals(type)) {  //表示按返回键
            goBack();
            return true;   //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean released = false;
    private boolean firstLoad = true;


    /**
     * Runs on the main thread, so it may touch the WebView; it forwards the message's extra field
     * with push type "ywtz".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomMessage customMessage) {
        pushToWeb("ywtz", customMessage.extra);
    }


    private void goBack() {
        pushToWeb("back", "");
    }

    @Override
    protected void onDestroy() {
        // Teardown order: blank the content, clear history, detach from the parent, then destroy,
        // and drop the reference so later pushToWeb calls return early.
        if (!released) {
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                // 清除历史记录
                webView.clearHistory();
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Returns this activity itself, unlike getContext, which hands out the application context.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
