/*
 * Hosts the app's web front end in a com.tencent.smtt WebView and answers the page's native
 * requests. On a plain launch it starts the local web server, prepares the static bundle on a
 * background thread, and loads the home page once both the server-ready and the resource-ready
 * events have arrived; with an accepted url extra it loads that one page instead. Page requests
 * arrive as BaseEvent codes through EventBus in onBaseEvent, and replies go back through the
 * stored jsCallback or wechatCallback. Native-to-page notices go through sendToWeb, which stays
 * silent until the first index.html load has finished. Storage-permission outcomes are routed by
 * pendingAction to startup, image saving or sharing.
 */
package com.dorritix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.dorritix.JSBridge.BridgeHost;
import com.dorritix.JSBridge.CallbackContext;
import com.dorritix.JSBridge.JSBridge;
import com.dorritix.JSBridge.JSBridgeParams;
import com.dorritix.app.AppUpdateManager;
import com.dorritix.app.FileLogger;
import com.dorritix.app.ShareManager;
import com.dorritix.base.BaseActivity;
import com.dorritix.server.LocalWebServer;
import com.dorritix.share.ShareHelper;
import com.dorritix.util.AliyunLogger;
import com.dorritix.util.AppInstallUtil;
import com.dorritix.util.Base64Util;
import com.dorritix.util.DebugLog;
import com.dorritix.util.FileUtil;
import com.dorritix.util.LocationUtil;
import com.dorritix.util.LogUploader;
import com.dorritix.util.MarkHelper;
import com.dorritix.util.NetworkMonitor;
import com.dorritix.util.NotchUtil;
import com.dorritix.util.StatusBarUtil;
import com.dorritix.util.ToastUtil;
import com.dorritix.util.UserPrefs;
import com.dorritix.util.ZipUtil;
import com.dorritix.util.executor.AsyncExecutors;
import com.dorritix.db.DataHelper;
import com.dorritix.global.Global;
import com.dorritix.model.BaseEvent;
import com.dorritix.model.ContentDir;
import com.dorritix.model.ErrorCode;
import com.dorritix.model.EventLDJSParams;
import com.dorritix.model.EventShareParams;
import com.dorritix.model.EventWechatPayParams;
import com.dorritix.model.NotifyMessageBean;
import com.dorritix.townmall.R;
import com.dorritix.view.ConfirmTermsOfServiceDialog;
import com.dorritix.view.DialogManager;
import com.dorritix.view.chat.ChatServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渲染本地服务器起的WEB
 */
public class WebViewActivity extends BaseActivity implements IWeiboHandler.Response, BridgeHost {


    /**
     * The page's web view, built in code by initWebView rather than taken from the layout;
     * onDestroy sets it to null, and sendToWeb checks for that.
     */
    private WebView webView;
    /**
     * Created once, always before initWebSettings installs PageLoadClient, whose
     * shouldOverrideUrlLoading and onPageFinished call into it.
     */
    private JSBridge webBridge;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so the bridge script is injected once
     * per started load and not on a finish callback that had no start.
     */
    private boolean pageStarted;
    private NetBroadcastReceiver netReceiver;
    private String serverUrl;
    /**
     * True only when onCreate finished a duplicate launcher start; onDestroy then skips the web
     * view teardown and the server stop, since this instance set up neither.
     */
    private boolean finishedByLauncher = false;
    private ImageView launcherImage;
    /**
     * True when there is no accepted url extra: only then does this instance start the local
     * server, check installed apps, register the network receiver and show the launcher image.
     */
    private boolean isLocalStart = true;
    /**
     * Set to true in onStop and back to false in onRestart.
     */
    private boolean wasStopped = false;
    private AppUpdateManager updateManager;
    /**
     * Reply target for general bridge requests (location, image saving, app jumps, token and id
     * lookups). Each event overwrites it, so an asynchronous reply goes to whichever request
     * stored it last.
     */
    private CallbackContext jsCallback;
    /**
     * Boxed flag that starts false and turns true on init_web_resource_finish; loadHomePage needs
     * it together with a non-null serverUrl.
     */
    private Boolean resourceReady = false;
    private DialogManager dialogHelper;
    /**
     * Stays true until the first finished load of a URL containing index.html; while true,
     * sendToWeb drops every message and handlePushMessage returns at once.
     */
    private boolean firstPageLoad = true;
    /**
     * Null until initWebView runs, which is why onStart and onStop check it: they also run while
     * the disclaimer dialogs are still open.
     */
    private JPluginPlatformInterface pluginInterface;

    /**
     * Share arguments kept from event_share until the last image chunk reaches
     * onStorePermissionGranted, which passes them to ShareManager.
     */
    private String shareChannel;
    private String shareContentType;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    /**
     * Chooses what a storage-permission outcome does: 0 continues startup with initResources, 1
     * saves an image chunk, 2 collects a share image chunk.
     */
    private int pendingAction = 0;
    /**
     * Chunk state shared by saving and sharing: imageData is the current piece, imageIndex its
     * zero-based position, imageCount the total, and imageBuffer the joined text so far.
     */
    private String imageData;
    private int imageIndex;
    private int imageCount;
    private StringBuffer imageBuffer;
    /**
     * Reply target for share, pay, login, app-launch and mini-program requests; the answer comes
     * later through event_share_result or event_auth_result.
     */
    private CallbackContext wechatCallback;

    /**
     * Created without a Looper argument during field setup, so it posts to the main thread;
     * handleMessage acts only on what == 1, hiding the launcher image, showing webView and loading
     * msg.obj as a URL.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    launcherImage.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    String loadUrl = (String) msg.obj;
                    webView.loadUrl(loadUrl);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) {
            //不是任务栈根且由桌面图标启动时，直接结束
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    // Lets onDestroy know this instance never built a web view or started the
                    // server, so it must not stop the server the task-root instance is using.
                    finishedByLauncher = true;
                    finish();
                    return;
                }
            }
        }


        //显示免责声明弹窗
        if (Global.needShowDisclaimerDialog()) {
            // Created lazily here or by the storage tips, whichever needs it first.
            if (dialogHelper == null) {
                dialogHelper = new DialogManager();
            }

            //Android 4.2及以下 弹出低版本提醒弹窗
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and below a version notice comes first and its button opens the terms
                // dialog, so both dialogs show in turn before any page setup.
                dialogHelper.showNoticeDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissNoticeDialog();
                        showTermsDialog();
                    }
                }, 1, 2, "您的安卓系统版本过低，可能存在安全隐患，建议尽快更新至4.2以上版本！");
            } else {
                showTermsDialog();
            }
        } else {
            // Without a pending disclaimer the page starts at once; otherwise initWebView waits
            // for onAgree in showTermsDialog, and disagreeing finishes the activity.
            initWebView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwarded to the push plugin only after initWebView has created it.
        if (pluginInterface != null) {
            pluginInterface.onStart(this);
        }
    }

    /**
     * 显示用户须知及协议弹窗
     */
    private void showTermsDialog() {
        ConfirmTermsOfServiceDialog dialog = new ConfirmTermsOfServiceDialog(this);
        dialog.setListener(new ConfirmTermsOfServiceDialog.TermsListener() {
            @Override
            public void onAgree() {
                // The flag is stored and the SDKs are initialized before initWebView, which is
                // where pluginInterface and the web views get created.
                UserPrefs.setConfirmTermsOfService(false);
                MainApplication.getInstance().initSdks();
                initWebView();
            }

            @Override
            public void onDisagree() {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Builds the views and takes one of two paths. On the home-page path nothing is loaded here:
     * the load waits for loadHomePage, which both init_web_server_finish and
     * init_web_resource_finish call, and only the later of the two finds both conditions met.
     */
    private void initWebView() {

        pluginInterface = new JPluginPlatformInterface(this);

        String url = getIntent().getStringExtra("url");
        // Only a page of the app's own server or local web server gets the bridge: any other url
        // extra is ignored and the home page starts.
        if (!TextUtils.isEmpty(url) && !url.startsWith(MainApplication.serverAddress + "/")
                && !url.startsWith("http://127.0.0.1:" + LocalWebServer.getPort() + "/")) {
            url = null;
        }
        // For example, an activity started with no url extra, or with one that failed the prefix
        // check above, gets isLocalStart true.
        isLocalStart = TextUtils.isEmpty(url);
        if (isLocalStart) {
            // The notch result goes into Global for other code to read.
            if (NotchUtil.hasNotch(getWindow())) {
                Global.isNotchScreen = true;
            } else {
                Global.isNotchScreen = false;
            }


            //启动本地服务器
            LocalWebServer.startServer();

            // When the stored directory type is "0", storage permission is requested first with
            // pendingAction 0 and initResources runs only after the grant; otherwise resource
            // preparation starts at once.
            if ("0".equals(UserPrefs.getUserStoreDirectoryType())) {
                pendingAction = 0;
                StoragePermissionHelper.requestStoragePermission(this);
            } else {
                Global.isHasStorePermission = true;
                //校验静态资源文件并异步复制到SD卡内 以及启动更新服务
                initResources();
            }

            //监听用户消息变更
            ChatServiceManager.getInstance().setUnreadListener(new UnreadCountChangeListener() {
                @Override
                public void onUnreadCountChange(int count) {
                    // Unread-count changes reach the page as "kftz" only while a login token is
                    // stored.
                    if (!TextUtils.isEmpty(UserPrefs.getToken())) {
                        sendToWeb("kftz", "" + count);
                    }
                }
            }, true);
        }

        setContentView(R.layout.activity_webview);

        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        //加载启动页的时候保持webview不可见，只显示本地的图片
        launcherImage = findViewById(R.id.iv_launcher);
        if (isLocalStart) {
            launcherImage.setVisibility(View.VISIBLE);
        }
        RelativeLayout llayout = findViewById(R.id.ll);
        // A second web view from the layout, given only PddLinkClient and no bridge; the "PDD"
        // branch of event_open_leap is its only loader.
        mainWebView = findViewById(R.id.wb_test);

        WebSettings webSettings = mainWebView.getSettings();
        // 隐藏滚动条并设置与Js交互的权限
        mainWebView.setHorizontalScrollBarEnabled(false);
        mainWebView.setVerticalScrollBarEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 开启内置缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        mainWebView.setWebViewClient(new PddLinkClient());


        // 直接创建一个新的WebView
        webView = new WebView(this);
        // 设置为全屏布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        llayout.addView(webView);
        // First network-state update; NetBroadcastReceiver and the first page finish refresh it
        // later.
        NetworkMonitor.updateNetworkState(WebViewActivity.this);

        if (isLocalStart) {

            // Installed-app flags are taken once at home start; PddLinkClient reads isInstallPDD
            // later, so an app installed afterwards is not seen until the next home start.
            Global.isInstallTB = AppInstallUtil.isAppInstalled(this, "com.taobao.taobao");
            Global.isInstallPDD = AppInstallUtil.isAppInstalled(this, "com.xunmeng.pinduoduo");
            Global.isInstallJD = AppInstallUtil.isAppInstalled(this, "com.jingdong.app.mall");
            Global.isInstallWX = AppInstallUtil.isAppInstalled(this, "com.tencent.mm");
            Global.isInstallMT = AppInstallUtil.isAppInstalled(this, "com.sankuai.meituan");

            // Registered only on the home-page path; onDestroy unregisters it only when it is
            // non-null.
            netReceiver = new NetBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            WebViewActivity.this.registerReceiver(netReceiver, intentFilter);


            // The home page is index.html plus a hash route, and onPageFinished looks for
            // "index.html" in the URL to detect the first load.
            serverUrl = "http://127.0.0.1:" + LocalWebServer.getPort() + "/" + ContentDir.WEB_APP_DIR + "index.html#/";
            if (serverUrl.indexOf("shop-host.example") > 0) {
                findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
            }

            // Posted from the main thread to a MAIN-mode subscriber, so onBaseEvent handles it
            // during this call; loadHomePage then loads only if the resource event has already set
            // resourceReady.
            EventBus.getDefault().post(new BaseEvent("init_web_server_finish", "1"));
        } else {
            //初始化JSBridge
            if (webBridge == null) {
                webBridge = new JSBridge(webView, WebViewActivity.this, "PluginConfig.json");
            }
            // initResources, which creates it for the home page, does not run for this page.
            updateManager = new AppUpdateManager(WebViewActivity.this, null);
            // Single-page path: bridge first, then settings (which install PageLoadClient that
            // calls the bridge), then the load. There is no launcher image here, and firstPageLoad
            // turns false only if this URL contains index.html.
            initWebSettings(webView);
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent so handlePushMessage, posted from onRestart, reads the push data it
        // carries rather than the old intent.
        setIntent(intent);
        ShareHelper.getInstance(MainApplication.getInstance()).onWeiboResponse(intent, this);
    }

    //微博回调
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Maps the share response to the page's codes: 0 success "0", 1 cancel "50102", 2 failure
        // "50103" with logging; any other errCode posts nothing and leaves the waiting callback
        // unanswered.
        switch (baseResponse.errCode) {
            case 0:
                //成功
                EventBus.getDefault().post(new BaseEvent("event_share_result", "0"));
                break;
            case 1:
                //取消
                EventBus.getDefault().post(new BaseEvent("event_share_result", "50102"));
                break;
            case 2:
                //失败
                EventBus.getDefault().post(new BaseEvent("event_share_result", "50103"));
                LogUploader.getInstance().uploadEvent("微博分享失败" + baseResponse.errCode + "===" + baseResponse.errMsg);
                FileLogger.error("微博分享失败" + baseResponse.errCode + "===" + baseResponse.errMsg);
                break;
        }
    }

    /**
     * 获取消息--推送点击消息
     */
    @Override
    protected void onRestart() {

        // Nothing is delivered while the disclaimer is still pending, because the page has not
        // been set up.
        if (!Global.needShowDisclaimerDialog()) {
            if (webView != null) {
                hideKeyboard(webView);
            }

            if (this.wasStopped) {
                this.wasStopped = !this.wasStopped;
            }
            try {
                // Posting to the decor view runs handlePushMessage on the main thread after
                // onRestart and the rest of the restart sequence have returned.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        handlePushMessage();
                    }
                });
            } catch (Exception e) {
                LogUploader.getInstance().uploadEvent("WebViewActivity onRestart getWindow().getDecorView() error");
                FileLogger.error("WebViewActivity onRestart getWindow().getDecorView() error");
                FileLogger.error(e);
            }

            DebugLog.logInfo("onRestart");
        }
        super.onRestart();
    }


    /**
     * Collects the notification that opened the app plus stored notification records and sends
     * them to the page as one "hxtz" message, then sends the unread count and any return-to-main
     * notice. It is called from onPageFinished on the first load and again on each restart.
     */
    private void handlePushMessage() {
        // Until the home page has loaded, sendToWeb sends nothing: leave the message and the stored
        // records for onPageFinished.
        if (firstPageLoad) {
            return;
        }
        try {
            JSONObject hx = new JSONObject();

            String message = null;
            // Source order: the intent's data URI first, then the "JMessageExtra" extra; the
            // "extras" extra is used only when both are empty.
            if (getIntent().getData() != null) {
                message = getIntent().getData().toString();
            }

            if (TextUtils.isEmpty(message) && getIntent().getExtras() != null) {
                message = getIntent().getExtras().getString("JMessageExtra");
            }
            Log.w("WebViewActivity", "hxtz" + message);

            if (!TextUtils.isEmpty(message)) {
                // For example, {"msg_id":"7","rom_type":1,"n_extras":{"k":"v"}} gives hx.message
                // the text {"k":"v"}, since optString returns a nested object as its JSON text.
                JSONObject messageJson = new JSONObject(message);
                String msgId = messageJson.optString("msg_id");
                byte romType = (byte) messageJson.optInt("rom_type");
                String notificationExtras = messageJson.optString("n_extras");
                if (TextUtils.isEmpty(notificationExtras)) {
                    hx.put("message", "");
                } else {
                    hx.put("message", notificationExtras);
                    // The consumed intent is cleared only when n_extras was present, so a later
                    // restart with the same intent does not send that message again.
                    if (getIntent().getExtras() != null) {
                        getIntent().replaceExtras(new Bundle());
                    }
                    if (getIntent().getData() != null) {
                        getIntent().setData(null);
                    }
                }
                // The open is reported with msg_id and rom_type (cast to byte) whether or not
                // n_extras was present.
                JPushInterface.reportNotificationOpened(WebViewActivity.this, msgId, romType);

            } else {
                String extras = getIntent().getStringExtra("extras");
                Log.w("WebViewActivity", "hxtzextras" + extras);
                if (TextUtils.isEmpty(extras)) {
                    hx.put("message", "");
                } else {
                    hx.put("message", extras);
                    // Removed after use for the same reason: a later restart must not resend it.
                    getIntent().removeExtra("extras");
                }
            }

            // Records are read in one open/close and deleted in another, and the delete follows
            // sendToWeb, so a JSONException before the send leaves them stored for the next call.
            DataHelper dataHelper = DataHelper.getInstance(MainApplication.getInstance());
            dataHelper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);
            List<NotifyMessageBean> notifyMessage = dataHelper.queryAllNotifyMessageBean();
            dataHelper.close();
            // Each record contributes its extra string, giving for two records
            // {"message":"…","messageArray":["a","b"]}.
            JSONArray messagesJson = new JSONArray();
            if (notifyMessage.size() > 0) {
                for (int i = 0; i < notifyMessage.size(); i++) {
                    messagesJson.put(notifyMessage.get(i).getExtra());
                }
            }
            hx.put("messageArray", messagesJson);
            FileLogger.info("hxtz:" + hx.toString());

            sendToWeb("hxtz", hx.toString());

            if (notifyMessage != null && notifyMessage.size() > 0) {
                //清除数据库消息
                dataHelper.openDatabase(MainApplication.getInstance(), DataHelper.MODE_WRITE);

                dataHelper.deleteAllNotifyMessageBean();
                dataHelper.close();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUploader.getInstance().uploadEvent("toGetMessageHx  message error");
            FileLogger.error("toGetMessageHx  message error");
            FileLogger.error(e);
        }


        // These notices sit outside the try, so they are sent even when parsing the push message
        // failed.
        if (!TextUtils.isEmpty(UserPrefs.getToken())) {
            sendToWeb("kftz", Unicorn.getUnreadCount() + "");
        }

        // Set by event_close_routerprx; cleared here after the "wvtz" notice so it is sent once.
        if (Global.toMainData) {
            sendToWeb("wvtz", "");
            Global.toMainData = false;
        }

    }

    @Override
    protected void onResume() {
        // Turns a return to this screen without any result into an answer for the waiting
        // wechatCallback: isApplyWX posts 70302 for auth and 50102 for share, isApplyWXPay posts
        // "3", isOpenWXMiniProgram posts the Integer 2. Each flag is reset so the answer goes
        // once.
        if (!Global.needShowDisclaimerDialog()) {

            if (Global.isApplyWX) {
                EventBus.getDefault().post(new BaseEvent("event_auth_result", "70302"));
                EventBus.getDefault().post(new BaseEvent("event_share_result", "50102"));
                Global.isApplyWX = false;
            }
            if (Global.isApplyWXPay) {
                EventBus.getDefault().post(new BaseEvent("event_share_result", "3"));
                Global.isApplyWXPay = false;
            }
            if (Global.isOpenWXMiniProgram) {
                EventBus.getDefault().post(new BaseEvent("event_share_result", 2));
                Global.isOpenWXMiniProgram = false;
            }

            DebugLog.logInfo("onResume");
        }

        // Paired with webView.onPause in onPause.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }


    /**
     * Sends a typed notice to the page by calling vue.pushCourierMsg with Base64 JSON. Pushes
     * arriving before the first index.html load finishes are dropped, which is why
     * handlePushMessage waits for that load.
     */
    private void sendToWeb(final String pushType, final String content) {
        if (webView == null || firstPageLoad) {
            return;
        }
        String javascriptMethod = null;
        try {
            JSONObject messageJson = new JSONObject();
            messageJson.put("pushType", pushType);
            messageJson.put("content", content);
            // Base64 keeps quotes, backslashes and newlines in content from breaking the
            // JavaScript string literal; for example pushType "back" with content "" encodes
            // {"pushType":"back","content":""}.
            String jsonParam = Base64Util.encode(messageJson.toString().getBytes());
            javascriptMethod = String.format("vue.pushCourierMsg(\"%s\")", jsonParam);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // evaluateJavascript needs API 19; older systems run the same call through a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascriptMethod, null);
        } else {
            webView.loadUrl("javascript:" + javascriptMethod);
        }
    }

    @Override
    public Context getContext() {
        // Hands the bridge the application context; getActivity below returns the activity itself.
        return this.getApplicationContext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Storage results go to the helper for every request code; only request code 998,
        // location, is handled here.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);

        if (requestCode == 998) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted
                sendLocation();
            } else {
                // Permission request was denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 拒绝了，并选择了禁止再次弹窗;
                    sendLocationDenied();

                } else {
                    sendLocationFailure();
                }
            }
        }
    }


    /**
     * Continues the action that waited for storage access, chosen by pendingAction. Images come in
     * chunks: every chunk is appended, non-final chunks are acknowledged at once, and only the
     * chunk with imageIndex == imageCount - 1 triggers the save or share.
     */
    void onStorePermissionGranted() {
        Global.isHasStorePermission = true;
        if (pendingAction == 0) {
            //初始化资源并开始启动引导
            initResources();
        } else if (1 == pendingAction) {
            //保存图片
            try {
                JSONObject result = new JSONObject();
                // Index 0 starts a fresh buffer, which drops any leftover from an earlier request;
                // for allLength 3 the chunks with current 0, 1 and 2 build the full text in order.
                if (imageIndex == 0) {
                    //开始拼接字符
                    imageBuffer = new StringBuffer(imageData);
                } else {
                    imageBuffer.append(imageData);
                }

                if (imageIndex == (imageCount - 1)) {
                    String savePath = ContentDir.getSharePicPath(UUID.randomUUID()
                            .toString());

                    // Decoding waits for the joined text so chunk boundaries need not fall on
                    // whole Base64 groups.
                    byte[] bytes = Base64.decode(imageBuffer.toString(), Base64.DEFAULT);
                    if (!FileUtil.writeBytes(bytes, savePath)) {
                        result.put("retCode", "30702");
                        result.put("errMsg", "保存失败");
                        imageData = "";
                        jsCallback.sendResult(result);
                        return;
                    } else {
                        File saveFile = new File(savePath);
                        if (saveFile.exists()) {
                            try {
                                // The written file is copied into the media store's image
                                // collection and the temporary file is then deleted; a
                                // FileNotFoundException answers 30702.
                                MediaStore.Images.Media.insertImage(MainApplication
                                                .getInstance().getContentResolver(),
                                        saveFile.getAbsolutePath(), saveFile.getName(), null);
                                saveFile.delete();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                result.put("retCode", "30702");
                                result.put("errMsg", "保存失败");
                                imageData = "";
                                jsCallback.sendResult(result);
                                return;
                            }
                        }

                    }
                    result.put("retCode", 0);
                    result.put("errMsg", "保存成功");
                    imageData = "";
                    jsCallback.sendResult(result);
                    //最后一个数据
                } else {
                    // Non-final chunks get retCode 0 at once, with no file written yet.
                    result.put("retCode", 0);
                    result.put("errMsg", "保存成功");
                    imageData = "";
                    jsCallback.sendResult(result);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (2 == pendingAction) {
            if (imageIndex == 0) {
                //开始拼接字符
                imageBuffer = new StringBuffer(imageData);
            } else {
                imageBuffer.append(imageData);
            }


            // Share path: the final chunk hands the joined image to ShareManager, and the outcome
            // reaches wechatCallback later through event_share_result; earlier chunks are
            // acknowledged with "0".
            if (imageIndex == (imageCount - 1)) {

                ShareManager.shareContent(this, shareChannel, shareContentType, shareTitle,
                        shareContent, shareUrl, imageBuffer.toString());
            } else {
                try {
                    JSONObject result = new JSONObject();
                    result.put("retCode", "0");
                    result.put("errMsg", "");
                    imageData = "";
                    wechatCallback.sendResult(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Logs startup details, creates the update manager, then prepares the web bundle on a
     * background thread. init_web_resource_finish is posted before the log upload, so upload
     * delays or failures never hold up the page load.
     */
    private void initResources() {
        FileLogger.info("start app Appversion:2080201WebVersion:2080201Phone:" + UserPrefs.getPhoneNumber() + "Brand:" + android.os.Build.BRAND + "Model:" + android.os.Build.MODEL + "AndroidVersion" + android.os.Build.VERSION.RELEASE);

        if (MainApplication.tradeInitFailed) {
            // Runs only when the trade SDK failed to start, adding the signature check result to
            // the logs.
            LogUploader.getInstance().uploadEvent("百川初始化失败 后判断签名是否一致:" + AppInstallUtil.checkSignature());
            FileLogger.error("检查签名是否一致：" + AppInstallUtil.checkSignature());
        }
        updateManager = new AppUpdateManager(WebViewActivity.this, new AppUpdateManager.UpdateCallback() {
            @Override
            public void onUpdateFinished() {

            }
        });

        AsyncExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                prepareWebResources();
                //资源准备完成，发送事件通知页面开始正常加载
                EventBus.getDefault().post(new BaseEvent("init_web_resource_finish", "1"));
                //发送本地日志
                try {

                    LogUploader.getInstance().uploadLogs();
                    AliyunLogger.getInstance().flush();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 准备要渲染的静态资源
     */
    void prepareWebResources() {

        FileLogger.error("WebViewActivity", "=====================start resource ");
        //首先创建SD卡内的目录
        ContentDir.createContentDir();

        // A downloaded bundle is applied only when the stored version is above 2080201 and an
        // unzip is still pending.
        if (UserPrefs.getWebVersion() > 2080201 && UserPrefs.isNeedUnzipWebview()) {
            File zipFile = new File(ContentDir.getDownloadPath() + ContentDir.downSaveDistFileName);
            if (!zipFile.exists()) {
                // A missing zip resets the version and clears the pending flag, so the next start
                // does not try again with a file that is not there.
                UserPrefs.setWebVersion(2080201);
                UserPrefs.setNeedUnzipWebview(false);
                FileLogger.error("WebViewActivity", "资源包不存在,变回初始版本,等待下次重新触发");
            } else {
                //如果解压出错，恢复版本号
                try {
                    ZipUtil.unzip(zipFile.getAbsolutePath(), ContentDir.getWebAppDir());
                    // The zip is deleted and the flag cleared only after a successful unzip; any
                    // exception instead resets the version to 2080201.
                    FileUtil.deletePath(zipFile.getAbsolutePath());
                    UserPrefs.setNeedUnzipWebview(false);
                    FileLogger.error("WebViewActivity", "解压资源包完成，正常切换目录访问");
                } catch (Exception e) {
                    UserPrefs.setWebVersion(2080201);
                    UserPrefs.setNeedUnzipWebview(false);
                    FileLogger.error("WebViewActivity", "解压资源包异常，变回初始版本,等待下次重新触发");
                    FileLogger.error("WebViewActivity", e.toString());
                    e.printStackTrace();
                }
            }
        }

        File webFile = new File(ContentDir.getWebAppDir());
        if (!webFile.exists()) {
            ContentDir.makeContentDir(ContentDir.getWebAppDir());
        }

        File[] children = webFile.listFiles();
        // listFiles returns null when the path cannot be listed, which is treated like too few
        // files.
        if (children == null || children.length < 3) {
            //如果是当前的默认版本
            if (UserPrefs.getWebVersion() == 2080201) {
                //没有加载到静态文件,解压apk中的资源文件(zip格式)
                try {
                    FileLogger.error("WebViewActivity", "开始解压原始包");
                    ZipUtil.unzipAsset(this, ContentDir.downSaveDistFileName,
                            ContentDir.getWebAppDir(), true);
                    FileLogger.error("WebViewActivity", "原始包解压完成");
                } catch (IOException e) {
                    FileLogger.error("WebViewActivity", e.toString());
                    e.printStackTrace();
                    // An unreadable asset finishes the activity, since there would be nothing to
                    // render.
                    finish();
                }
            } else {//下载资源包不完整,切换回默认版本
                FileLogger.error("WebViewActivity", "当前目录文件缺失,直接切回原始版本，等待升级");
                // Only the version number is reset here; no files are restored on this call.
                UserPrefs.setWebVersion(2080201);
            }
        }
    }

    /**
     * 没有存储权限
     */
    void showStoragePermissionTip() {
        if (pendingAction == 0) {
            //拒绝存储权限，无法使用app
            ToastUtil.showToast("请打开存储权限");
            finish();
        } else {
            if (dialogHelper == null) {
                dialogHelper = new DialogManager();
            }

            dialogHelper.showConfirmDialog(this, String.format("在设置-应用-示例应用-权限中开启“%s”权限，才能正常使用%s", "存储",
                    "保存图片功能"), "取消", "下一步", new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel answers the waiting request as failed: 30702 on jsCallback for
                    // saving, 50104 on wechatCallback for sharing.
                    dialogHelper.dismissConfirmDialog();
                    try {
                        if (1 == pendingAction) {
                            JSONObject result = new JSONObject();
                            result.put("retCode", "30702");
                            result.put("errMsg", "保存失败");
                            imageData = "";
                            jsCallback.sendResult(result);
                        } else {
                            JSONObject result = new JSONObject();
                            result.put("retCode", "50104");
                            result.put("errMsg", "");
                            wechatCallback.sendResult(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogHelper.dismissConfirmDialog();
                    // "下一步" asks for the permission again through the helper.
                    StoragePermissionHelper.requestStoragePermission(WebViewActivity.this);
                }
            });
        }
    }

    /**
     * 拒绝后引导用户去开启存储权限
     */
    void showStoragePermissionSettingsTip() {
        if (pendingAction == 0) {
            //拒绝存储权限，无法使用app
            ToastUtil.showToast("请打开存储权限");
            finish();
        } else {
            if (dialogHelper == null) {
                dialogHelper = new DialogManager();
            }

            dialogHelper.showConfirmDialog(this, String.format("在设置-应用-示例应用-权限中开启“%s”权限，才能正常使用%s", "存储",
                    "保存图片功能"), "取消", "去设置", new View.OnClickListener() {
                public void onClick(View v) {
                    dialogHelper.dismissConfirmDialog();
                    try {
                        if (1 == pendingAction) {
                            JSONObject result = new JSONObject();
                            result.put("retCode", "30702");
                            result.put("errMsg", "保存失败");
                            imageData = "";
                            jsCallback.sendResult(result);
                        } else {
                            JSONObject result = new JSONObject();
                            result.put("retCode", "50104");
                            result.put("errMsg", "");
                            wechatCallback.sendResult(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent localIntent = new Intent(
                            "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                    // Request code 996 makes onActivityResult ask for storage again when the user
                    // comes back from settings.
                    WebViewActivity.this.startActivityForResult(localIntent, 996);
                    dialogHelper.dismissConfirmDialog();
                }
            });
        }
    }

    @SuppressWarnings("ImplicitArrayToString")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface",
            "JavascriptInterface"})
    private void initWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 隐藏滚动条并设置与Js交互的权限
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 开启内置缩放
        webSettings.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);

        webView.setWebViewClient(new PageLoadClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console levels map to FileLogger levels: LOG to info, TIP to debug, WARNING
                // to warn, ERROR to error; any other level goes to debug.
                String console = consoleMessage.messageLevel().name();
                if ("LOG".equals(console)) {
                    FileLogger.info("console:" + consoleMessage.message());
                } else if ("TIP".equals(console)) {
                    FileLogger.debug("console:" + consoleMessage.message());
                } else if ("WARNING".equals(console)) {
                    FileLogger.warn("console:" + consoleMessage.message());
                } else if ("ERROR".equals(console)) {
                    FileLogger.error("console:" + consoleMessage.message());
                } else {
                    FileLogger.debug("console:" + consoleMessage.message());
                }

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Returning false leaves alert dialogs to the web view's default handling.
                return false;
            }
        });
        // createInstance runs first so getInstance has an instance to return.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Web view client for the bridge page: lets JSBridge claim URLs, tracks page starts, and on
     * finish injects the bridge and runs the first-load work.
     */
    class PageLoadClient extends com.tencent.smtt.sdk.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // about: URLs are swallowed so they never replace the page; other URLs load unless
            // interceptUrl claims them.
            if (url.startsWith("about:")) {
                return true;
            }
            //交给JSBridge判断是否拦截
            if (webBridge.interceptUrl(url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            Log.e("WebViewActivity", "onPageStarted");
            super.onPageStarted(view, url, icon);
            pageStarted = true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("WebViewActivity", "onPageFinished url=" + url);
            super.onPageFinished(view, url);
            // Only the first finished URL containing index.html at a position above 0 counts as
            // the home page's first load.
            if (url.indexOf("index.html") > 0) {
                if (firstPageLoad) {
                    // The flag is cleared before handlePushMessage because that method and
                    // sendToWeb both do nothing while it is true.
                    firstPageLoad = false;
                    NetworkMonitor.updateNetworkState(WebViewActivity.this);
                    Global.startTime = new Date();
                    AliyunLogger.getInstance().logEvent("H299");

                    handlePushMessage();
                }
            }

            // Hidden on every finish, including the single-page path where it was never shown.
            launcherImage.setVisibility(View.GONE);
            if (pageStarted) {

                // The bridge script is injected and LDJSBridgeServiceReady dispatched only after a
                // load that actually started.
                webBridge.injectJs();
                webBridge.dispatchEvent("LDJSBridgeServiceReady");

            }
            pageStarted = false;

            //发送消息
            Log.e("WebViewActivity", "===================发送服务器状态");
            // Sends what == 2, which handleMessage has no case for, so only the superclass sees
            // it.
            uiHandler.sendEmptyMessage(2);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Marks the stop that onRestart clears.
        if (!this.wasStopped) {
            this.wasStopped = !this.wasStopped;
        }
        DebugLog.logInfo("stope========================");
        if (pluginInterface != null) {
            pluginInterface.onStop(this);
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            // The keyboard is hidden and web view timers paused while the screen is not in front.
            hideKeyboard(webView);
            webView.onPause();
        }
        DebugLog.logInfo("pause========================");
        super.onPause();
    }

    /**
     * Refreshes NetworkMonitor on each connectivity broadcast; registered only on the home-page
     * path.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            NetworkMonitor.updateNetworkState(context);
        }
    }


    /**
     * Answers a location request on jsCallback with the last known position, also stored in
     * MainApplication.lastLocation; it does nothing when no request is waiting.
     */
    void sendLocation() {
        if (jsCallback == null) {
            return;
        }

        Location location = LocationUtil.getLastLocation(this);
        MainApplication.lastLocation = location;
        FileLogger.error("WebViewActivity", MainApplication.lastLocation == null ? "location is null" : "location latitude=" +
                location.getLatitude() + ",longitude=" + location.getLongitude());
        if (jsCallback == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("retCode", 0);
            jsonObject.put("errMsg", "");

            // A position answers retCode 0 with its coordinates; no known position answers retCode
            // 4 with latitude and longitude 0.
            if (MainApplication.lastLocation != null) {
                jsonObject.put("latitude", MainApplication.lastLocation.getLatitude());
                jsonObject.put("longitude", MainApplication.lastLocation.getLongitude());
            } else {
                jsonObject.put("retCode", 4);
                jsonObject.put("latitude", 0);
                jsonObject.put("longitude", 0);
            }
            jsCallback.sendResult(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain permission denial: retCode 1 with zero coordinates.
     */
    void sendLocationFailure() {
        if (jsCallback == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("retCode", 1);
            jsonObject.put("latitude", 0);
            jsonObject.put("longitude", 0);
            jsonObject.put("errMsg", "");


            jsCallback.sendResult(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Denial with "don't ask again": retCode 2 with zero coordinates.
     */
    void sendLocationDenied() {
        if (jsCallback == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("retCode", 2);
            jsonObject.put("latitude", 0);
            jsonObject.put("longitude", 0);
            jsonObject.put("errMsg", "");

            jsCallback.sendResult(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and passed to the page as a "back" notice, so the page decides
        // what happens; before the first page load that notice is dropped and Back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            sendBackEvent();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resolves the current home-screen activity with a HOME query, then starts that same component
     * with a LAUNCHER intent.
     */
    private void goToHome() {
        //home
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent,
                0);
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        // 启动桌面
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(activityInfo.packageName,
                activityInfo.name));

        startIntentSafely(intent);
    }


    private void sendBackEvent() {
        sendToWeb("back", "");
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and ignores a missing target or a refused start, so the caller
     * carries on either way.
     */
    private void startIntentSafely(final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (final ActivityNotFoundException | SecurityException ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown is skipped for a duplicate launcher start, which never built a web view or
        // started the server.
        if (!finishedByLauncher) {
            if (webView != null) {
                // Blank content is loaded before history is cleared, the view detached and
                // destroyed, which leaves the page nothing to run while it is torn down.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ViewGroup parentView = (ViewGroup) webView.getParent();
                if (parentView != null) {
                    parentView.removeView(webView);
                }
                webView.removeAllViews();

                webView.destroy();
                webView = null;
            }

            if (isLocalStart) {
                // Only the home-page instance stopped the server because only it started it; a
                // single-page instance leaves it running.
                LocalWebServer.stopServer();
            }
        }

        if (netReceiver != null) {
            WebViewActivity.this.unregisterReceiver(netReceiver);
        }

        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the authorization screen started from event_get_tb_auto: returned data gives
        // retCode 0 with access_token, no data gives 110101.
        if (999 == requestCode) {
            if (data != null) {
                String accessToken = data.getStringExtra("access_token");
                FileLogger.debug("获取淘宝access_token");

                callbackWithToken(0, "", accessToken);
            } else {
                callbackWithToken(110101, "", "");
            }
        } else if (requestCode == 998) {
            // 998 asks for location again; 996 asks for storage again after the settings screen
            // from showStoragePermissionSettingsTip.
            requestLocationPermission();
        } else if (requestCode == 996) {
            StoragePermissionHelper.requestStoragePermission(this);
        } else {
            // Every other request code goes to ShareHelper.onQQActivityResult.
            ShareHelper.getInstance(MainApplication.getInstance()).onQQActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadHomePage() {
        // Both conditions must hold, since each of the two startup events calls this; the later
        // caller does the load and the earlier finds one side missing.
        if (serverUrl != null && resourceReady) {
            //初始化JSBridge
            if (webBridge == null) {
                webBridge = new JSBridge(webView, WebViewActivity.this, "PluginConfig.json");
            }
            initWebSettings(webView);
            FileLogger.error("==================WebViewActivity start load url");
            webView.loadUrl(serverUrl);
            FileLogger.error("WebViewActivity", "加载完成" + serverUrl);
        }
    }


    /**
     * 接收自定义推送消息
     * @param customMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomMessage customMessage) {
        // Custom push messages reach the page as "ywtz" with their extra text, subject to the
        // first-load gate in sendToWeb.
        sendToWeb("ywtz", customMessage.extra);
    }

    /**
     * Dispatches page requests and native results by event code. Request handlers store the reply
     * callback in jsCallback or wechatCallback before acting, and several reply at once while
     * others reply when a later result or event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {

        if ("init_web_server_finish".equals(event.getCode())) {
            FileLogger.error("=====================finish serverManager ");
            //本地服务器起来之后才开始加载
            loadHomePage();
        } else if ("init_web_resource_finish".equals(event.getCode())) {
            FileLogger.error("=====================finish resource ");
            //准备资源完成，可以开始加载页面了
            resourceReady = true;
            loadHomePage();

        } else if ("event_share".equals(event.getCode())) {
            EventShareParams eventShareParams = (EventShareParams) event.getData();
            wechatCallback = eventShareParams.callbackContext;
            JSBridgeParams args = eventShareParams.args;

            // String.valueOf turns a missing argument into the text "null"; img, allLength and
            // current fall back to "", 1 and 0.
            shareChannel = String.valueOf(args.get("type"));
            shareContentType = String.valueOf(args.get("contentType"));
            shareTitle = String.valueOf(args.get("title"));
            shareContent = String.valueOf(args.get("content"));
            shareUrl = String.valueOf(args.get("url"));
            imageData = (String) args.get("img", "");
            imageCount = (int) args.get("allLength", 1);
            imageIndex = (int) args.get("current", 0);
            // The share continues in onStorePermissionGranted with pendingAction 2 once storage
            // access is granted.
            pendingAction = 2;
            StoragePermissionHelper.requestStoragePermission(this);

        } else if ("event_wifi_state_change".equals(event.getCode())) {
            //执行WIFI状态变更通知
            sendToWeb("wltz", (String) event.getData());
        } else if ("event_weixin_pay".equals(event.getCode())) {
            EventWechatPayParams eventWechatPayParams = (EventWechatPayParams) event.getData();
            wechatCallback = eventWechatPayParams.callbackContext;
            JSBridgeParams orderInfo = eventWechatPayParams.orderInfo;


            // Registration comes before the pay call; the outcome reaches wechatCallback later
            // through event_share_result.
            ShareHelper.registerWeChat(this);
            ShareHelper.payWeChat(orderInfo);

        } else if ("event_get_routerprx".equals(event.getCode())) {

            // Only a local broadcast is sent; no reply goes back on a callback.
            Intent intent = new Intent("com.user.getrouterprx");
            //发送 本地广播
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else if ("event_open_web_url".equals(event.getCode())) {

            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            JSBridgeParams args = eventLDJSParams.args;
            jsCallback = eventLDJSParams.callbackContext;
            String url = (String) args.get("url");
            String title = (String) args.get("type");

            // The "type" argument becomes the title of the opened page; jsCallback is stored but
            // not answered here.
            OtherWebViewActivity.start(WebViewActivity.this, url, title);

        } else if ("event_close_routerprx".equals(event.getCode())) {

            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;

            //返回主页
            Global.toMainData = true;
            JSONObject jsonObject = new JSONObject();
            jsCallback.sendResult(jsonObject);
            MainApplication.getInstance().finishTopActivity();

        } else if ("event_finish_web".equals(event.getCode())) {

            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;
            JSONObject jsonObject = new JSONObject();
            // The reply is sent before every activity is finished, while the page can still
            // receive it.
            jsCallback.sendResult(jsonObject);

            MainApplication.getInstance().finishAllActivities();


        } else if ("event_back_web".equals(event.getCode())) {

            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;

            JSONObject jsonObject = new JSONObject();
            jsCallback.sendResult(jsonObject);
            // isFinishing() is normally false here, and moveTaskToBack(false) moves the task only
            // when this activity is its root.
            moveTaskToBack(isFinishing());

        } else if ("event_check_update".equals(event.getCode())) {
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;
            // The reply is retCode 0 as soon as the check is started, not when it ends.
            updateManager.checkUpdate();

            try {
                JSONObject data = new JSONObject();
                data.put("retCode", 0);
                data.put("errMsg", "");
                jsCallback.sendResult(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("event_start_check_update".equals(event.getCode())) {
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;
            updateManager.checkUpdate();

            try {
                JSONObject data = new JSONObject();
                data.put("retCode", 0);
                data.put("errMsg", "");
                jsCallback.sendResult(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("event_open_leap".equals(event.getCode())) {
            //跳转电商
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            JSBridgeParams args = eventLDJSParams.args;
            jsCallback = eventLDJSParams.callbackContext;
            String url = (String) args.get("url");
            String type = (String) args.get("type");
            FileLogger.debug("跳转" + (type == null ? "" : type) + "地址：" + (url == null ? "" : url));

            // Picks the target by type: TB and JD open their installed apps, PDD loads in
            // mainWebView, MT and LLQ use a VIEW intent; an unknown type does nothing. Each case
            // ends with the same empty reply below.
            if ("TB".equals(type)) {
                //淘宝
                if (AppInstallUtil.isAppInstalled(this, "com.taobao.taobao")) {
                    if (TextUtils.isEmpty(url)) {
                        //没有地址打开淘宝
                        AppInstallUtil.launchApp(this, "com.taobao.taobao");
                    } else {
                        AlibcShowParams alibcShowParams = new AlibcShowParams();
                        // Opens natively in the client app, with no fallback when the native open
                        // fails.
                        alibcShowParams.setOpenType(OpenType.Native);
                        alibcShowParams.setClientType("taobao"); // 指定手机手淘App里打开
                        alibcShowParams.setBackUrl("alisdk://");
                        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeNONE);


                        // Empty affiliate parameters and an empty tracking map are passed through
                        // to openByUrl.
                        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                        HashMap<String, String> trackParams = new HashMap<>();

                        //拉起
                        AlibcTrade.openByUrl(WebViewActivity.this, "", url, null
                                , new WebViewClient(), new android.webkit.WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                                    @Override
                                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                                        Toast.makeText(WebViewActivity.this, "打开成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        Toast.makeText(WebViewActivity.this, s, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                } else {
                    Toast.makeText(WebViewActivity.this, "未安装对应电商软件!", Toast.LENGTH_LONG).show();

                }
            } else if ("PDD".equals(type)) {
                //拼多多
                mainWebView.loadUrl(url);
            } else if ("JD".equals(type)) {

                //京东
                if (AppInstallUtil.isAppInstalled(this, "com.jingdong.app.mall")) {
                    if (TextUtils.isEmpty(url)) {
                        //没有地址打开京东
                        AppInstallUtil.launchApp(this, "com.jingdong.app.mall");
                    } else {
                        KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                        OpenAppAction openAppAction = new OpenAppAction() {
                            @Override
                            public void onStatus(int status, String message) {

                            }
                        };

                        KeplerApiManager.getWebViewService().openAppWebViewPage(WebViewActivity.this, url, keplerAttachParameter, openAppAction);
                    }

                } else {
                    // Without the app installed the link goes to whatever handles a VIEW intent;
                    // unlike the MT branch, no ActivityNotFoundException is caught.
                    Intent launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setData(Uri.parse(url));
                    startActivity(launchIntent);
                }
            } else if ("MT".equals(type)) {

                //美团
                if (TextUtils.isEmpty(url)) {
                    LogUploader.getInstance().uploadEvent("美团 URL为空");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebViewActivity.this, "未安装对应电商软件!", Toast.LENGTH_LONG).show();
                    }

                }
            } else if ("LLQ".equals(type)) {

                //浏览器
                if (TextUtils.isEmpty(url)) {
                    LogUploader.getInstance().uploadEvent("跳转浏览器，地址不能为空");
                } else {
                    Intent launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setData(Uri.parse(url));
                    startActivity(launchIntent);
                }
            }

            // Every type, including failures and unknown types, gets the same empty JSON reply.
            JSONObject jsonObject = new JSONObject();
            jsCallback.sendResult(jsonObject);

        } else if ("event_get_location".equals(event.getCode())) {
            //获得地址
            //申请定位权限，并结果进行回调
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;
            // The reply comes from sendLocation, sendLocationFailure or sendLocationDenied once
            // permission is settled.
            requestLocationPermission();
        } else if ("event_back_home".equals(event.getCode())) {
            //返回到手机主页
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            jsCallback = eventLDJSParams.callbackContext;

            goToHome();

            try {
                JSONObject data = new JSONObject();
                data.put("retCode", 0);
                data.put("errMsg", "");
                jsCallback.sendResult(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("event_open_service".equals(event.getCode())) {
            //监听消息
            ChatServiceManager.getInstance().openService(this, new UnreadCountChangeListener() {
                @Override
                public void onUnreadCountChange(int count) {
                    if (!TextUtils.isEmpty(UserPrefs.getToken())) {
                        sendToWeb("kftz", "" + count);
                    }
                }
            });
        } else if ("event_share_result".equals(event.getCode())) {
            if (wechatCallback != null) {
                try {
                    JSONObject result = new JSONObject();
                    // retCode is whatever the event carried, a String from most posters or an
                    // Integer such as the mini-program 2.
                    result.put("retCode", event.getData());
                    result.put("errMsg", "");
                    wechatCallback.sendResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("event_auth_result".equals(event.getCode())) {
            if (wechatCallback != null) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("retCode", event.getData());
                    result.put("errMsg", "");
                    // Adds the stored authorization code to the auth result.
                    result.put("code", Global.authCode);
                    wechatCallback.sendResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("event_login_by_wechar".equals(event.getCode())) {
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();

            wechatCallback = eventLDJSParams.callbackContext;
            // The login outcome arrives later as event_auth_result on wechatCallback.
            ShareHelper.getInstance(this).loginWeChat();
        } else if ("event_get_tb_auto".equals(event.getCode())) {
            //淘宝授权
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            JSBridgeParams args = eventLDJSParams.args;
            jsCallback = eventLDJSParams.callbackContext;

            // The url argument is Base64 of a UTF-8 address and is decoded and trimmed before use;
            // an empty url gets no reply at all.
            String url = (String) args.get("url");
            if (!TextUtils.isEmpty(url)) {
                try {
                    byte[] base64 = Base64Util.decode(url);
                    url = new String(base64, "utf-8");
                    url = url.trim();
                } catch (UnsupportedEncodingException e) {
                    callbackWithToken(110104, "url地址解析失败", "");
                    FileLogger.error("解析base64失败" + url);
                    e.printStackTrace();
                    return;
                }
                LoginService loginService = MemberSDK.getService(LoginService.class);
                // With a valid session the authorization page opens at once; otherwise it opens
                // after a successful login, and its result comes back under request code 999.
                if (loginService.checkSessionValid()) {
                    startActivityForResult(new Intent(this, TBAutoWebViewActivity.class).putExtra("url", url), 999);
                } else {
                    String finalUrl = url;
                    loginService.auth(new LoginCallback() {
                        @Override
                        public void onSuccess(Session session) {
                            startActivityForResult(new Intent(WebViewActivity.this, TBAutoWebViewActivity.class).putExtra("url", finalUrl), 999);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Login failure codes map to page codes: 10004 to 110101, 10005 to
                            // 110102, 10010 to 110103, anything else to 110104.
                            int resultCode = 0;
                            if (10004 == code) {
                                resultCode = 110101;
                            } else if (10005 == code) {
                                resultCode = 110102;
                            } else if (10010 == code) {
                                resultCode = 110103;
                            } else {
                                resultCode = 110104;
                            }

                            callbackWithToken(resultCode, msg, "");

                        }
                    });
                }
            }

        } else if ("event_get_tb_goodid".equals(event.getCode())) {
            //根据淘宝链接 获取商品ID
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            JSBridgeParams args = eventLDJSParams.args;
            jsCallback = eventLDJSParams.callbackContext;
            // Unlike event_get_tb_url, this url is fetched as given, without Base64 decoding;
            // regArr holds objects with regStr and group.
            String url = (String) args.get("url");
            final JSONArray regArrForCallBack = (JSONArray) args.get("regArr");
            if (!TextUtils.isEmpty(url)) {

                StringRequest stringRequest = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                String goodId = "";
                                try {
                                    // The first pattern that matches wins; for example regStr
                                    // "id=(\d+)" with group 1 against a body containing "id=123&"
                                    // gives goodId "123" and retCode 0.
                                    for (int i = 0; i < regArrForCallBack.length(); i++) {
                                        String regStr = regArrForCallBack.getJSONObject(i).getString("regStr");
                                        int group = regArrForCallBack.getJSONObject(i).getInt("group");

                                        Pattern pattern = Pattern.compile(regStr);
                                        Matcher matcherForCallBack = pattern.matcher(response);
                                        if (matcherForCallBack.find()) {
                                            goodId = matcherForCallBack.group(group);

                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callbackWithId(ErrorCode.GET_FAIL, "", "");
                                }


                                if (TextUtils.isEmpty(goodId)) {
                                    callbackWithId(ErrorCode.GET_FAIL, "", "");
                                } else {
                                    callbackWithId(0, "", goodId);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callbackWithId(ErrorCode.GET_FAIL, "", "");
                            }
                        });
                // Volley delivers the listeners on the main thread, and the reply goes to
                // jsCallback as it stands when the response arrives.
                MainApplication.getRequestQueue().add(stringRequest);
            } else {
                callbackWithId(ErrorCode.GET_FAIL, "", "");
            }

        } else if ("event_get_tb_url".equals(event.getCode())) {
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            JSBridgeParams args = eventLDJSParams.args;
            jsCallback = eventLDJSParams.callbackContext;
            String url = (String) args.get("url");
            final JSONArray regArrForCallBack = (JSONArray) args.get("regArr");
            // Here the url is decoded from Base64 first, and regArr is a plain array of pattern
            // strings.
            if (!TextUtils.isEmpty(url)) {
                try {
                    byte[] base64 = Base64Util.decode(url);
                    url = new String(base64, "utf-8");
                    url = url.trim();
                } catch (UnsupportedEncodingException e) {
                    callbackWithUrl(ErrorCode.GET_FAIL, "", "");
                    FileLogger.error("解析base64失败" + url);
                    e.printStackTrace();
                    return;
                }
                StringRequest stringRequest = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                StringBuilder tbUrl = new StringBuilder();
                                try {
                                    for (int i = 0; i < regArrForCallBack.length(); i++) {
                                        Pattern pattern = Pattern.compile(regArrForCallBack.getString(i));
                                        Matcher matcherForCallBack = pattern.matcher(response);
                                        if (matcherForCallBack.find()) {
                                            tbUrl.append(matcherForCallBack.group(0));
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callbackWithUrl(ErrorCode.GET_FAIL, "", "");
                                }

                                if (tbUrl.length() == 0) {
                                    callbackWithUrl(ErrorCode.GET_FAIL, "", "");
                                } else {
                                    String url = Base64Util.encode(tbUrl.toString().getBytes());
                                    callbackWithUrl(0, "", url);
                                }


                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callbackWithUrl(ErrorCode.GET_FAIL, "", "");
                            }
                        });
                MainApplication.getRequestQueue().add(stringRequest);
            } else {
                callbackWithUrl(ErrorCode.GET_FAIL, "", "");
            }


        } else if ("event_to_mark".equals(event.getCode())) {
            // Opens the app market page; no reply is sent.
            MarkHelper.openMarketForResult(this);
        } else if ("event_leap_by_wechar_mini_program".equals(event.getCode())) {
            //跳转小程序
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            JSBridgeParams args = eventLDJSParams.args;
            wechatCallback = eventLDJSParams.callbackContext;
            // A missing appId becomes the text "null", which is not empty, so only an empty string
            // takes the retCode 2 branch.
            String appId = String.valueOf(args.get("appId"));
            String path = String.valueOf(args.get("path"));

            if (TextUtils.isEmpty(appId)) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("retCode", 2);
                    result.put("errMsg", "");
                    wechatCallback.sendResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The flag lets onResume answer with 2 when the user returns.
                Global.isOpenWXMiniProgram = true;
                ShareHelper.getInstance(this).launchMiniProgram(appId, path);
            }

        } else if ("event_leap_by_wechar".equals(event.getCode())) {
            //跳转微信
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();
            wechatCallback = eventLDJSParams.callbackContext;

            // The result comes through onResume's isApplyWX handling or a later
            // event_share_result.
            ShareHelper.getInstance(this).launchWeChat(this);

        } else if ("event_save_img".equals(event.getCode())) {
            //保存图片到相册
            EventLDJSParams eventLDJSParams = (EventLDJSParams) event.getData();

            JSBridgeParams args = eventLDJSParams.args;
            // One chunk of the Base64 image per request; allLength and current default to 1 and 0,
            // so a single-chunk request is saved at once.
            imageData = (String) args.get("img");
            imageCount = (int) args.get("allLength", 1);
            imageIndex = (int) args.get("current", 0);

            jsCallback = eventLDJSParams.callbackContext;
            pendingAction = 1;
            // Saving continues in onStorePermissionGranted with pendingAction 1.
            StoragePermissionHelper.requestStoragePermission(this);

        }
    }

    private void requestLocationPermission() {
        // Already granted answers at once through sendLocation; otherwise the result returns to
        // onRequestPermissionsResult under 998.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    998);
        } else {
            sendLocation();
        }
    }

    /**
     * The three callbackWith methods share one reply shape, retCode and errMsg plus one value
     * field (accessToken, id or url), and do nothing when no jsCallback is stored.
     */
    private void callbackWithToken(int retcode, String errorMsg, String accessToken) {
        if (jsCallback == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("retCode", retcode);
            data.put("errMsg", errorMsg);
            data.put("accessToken", accessToken);
            jsCallback.sendResult(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackWithId(int retcode, String errorMsg, String goodId) {
        if (jsCallback == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("retCode", retcode);
            data.put("errMsg", errorMsg);
            data.put("id", goodId);
            jsCallback.sendResult(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackWithUrl(int retcode, String errorMsg, String url) {
        if (jsCallback == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("retCode", retcode);
            data.put("errMsg", errorMsg);
            data.put("url", url);
            jsCallback.sendResult(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected boolean useEventBus() {
        // Returning true has BaseActivity deliver the EventBus events that onBaseEvent and
        // onMessageEvent subscribe to.
        return true;
    }

    /**
     * The layout web view used for "PDD" links; it is set up in initWebView and not destroyed in
     * onDestroy.
     */
    private WebView mainWebView;

    class PddLinkClient extends com.tencent.smtt.sdk.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("shouldOverrideUrlLoading:" + url);
            if (url.startsWith("about:")) {
                return true;
            }
            // The scheme is handed off only when the install check at home start found the app;
            // when starting the activity throws, false lets the web view try the link itself.
            if (url.startsWith("pinduoduo://")) {
                if (Global.isInstallPDD) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewActivity.this.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }


                }
            }
            return false;
        }
    }
}
