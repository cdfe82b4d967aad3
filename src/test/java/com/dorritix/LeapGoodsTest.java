/*
 * Exercises the Leap, Goods, User and App bridge calls that hand off to other apps, to an auth
 * page and to a customer-service SDK, reusing ShareTest's start, install, send and answer helpers.
 * Each test gets a fresh activity and a backend on a free port that also receives the error-log
 * posts through sls.endpoint. Calls that answer at once go through AppRun.call, while calls whose
 * answer waits on another activity go through send, whose returned callback id is later handed to
 * answer. tearDown clears the login service's session so one set in a test does not reach the
 * next.
 */
package com.dorritix;

import static com.dorritix.ShareTest.answer;
import static com.dorritix.ShareTest.install;
import static com.dorritix.ShareTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.ViewGroup;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.dorritix.backend.BackendStandIn;
import com.dorritix.townmall.R;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Leap (shopping apps, WeChat), Goods (Taobao auth, goods id and url) and customer service. */
@RunWith(RobolectricTestRunner.class)
public class LeapGoodsTest {
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity a;
    private BackendStandIn backend;
    /**
     * The login service comes from a static SDK lookup, so its session outlives a test; tearDown
     * resets it.
     */
    private final LoginService taobao = MemberSDK.getService(LoginService.class);

    @Before
    public void setUp() throws Exception {
        System.setProperty("backend.port", "0"); // these jobs use no SERVER_ADDRESS: any free port
        backend = new BackendStandIn();
        backend.start();
        // Error-log posts made by the app go to this backend, where the tests read them.
        System.setProperty("sls.endpoint", backend.url());
        controller = ShareTest.start();
        a = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        backend.stop();
        taobao.setSession(null);
    }

    private JSONObject leap(String type, String url) throws Exception {
        // Sends the shop type and link as the call's arguments.
        return AppRun.call(a, "Leap", "leapGoods", new JSONObject().put("type", type).put("url", url));
    }

    private Intent started() {
        // Takes the next started activity off the queue, so each call consumes one; null when
        // nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void leapGoodsOpensTheShoppingApps() throws Exception {
        install("com.taobao.taobao");
        install("com.jingdong.app.mall");
        assertEquals(0, leap("TB", "https://s.taobao.example/i").length()); // answered {}
        Intent tb = started();
        assertEquals("com.taobao.taobao", tb.getPackage());
        // With the app installed, a link opens that package with the link as the intent's data.
        assertEquals("https://s.taobao.example/i", tb.getDataString());
        leap("TB", "");
        // An empty link launches the app's main class instead.
        assertEquals("com.taobao.taobao.Main", started().getComponent().getClassName());
        leap("PDD", "https://pdd.example/g");
        WebView pdd = a.findViewById(R.id.wb_test);
        // PDD links load into the wb_test WebView inside the page rather than starting an
        // activity; its platform view is reached through getView().
        assertEquals("https://pdd.example/g", shadowOf((android.webkit.WebView) pdd.getView()).getLastLoadedUrl());
        leap("JD", "https://jd.example/g");
        assertEquals("com.jingdong.app.mall", started().getPackage());
        // MT and LLQ both open a plain ACTION_VIEW intent carrying the link.
        for (String type : new String[]{"MT", "LLQ"}) {
            leap(type, "https://" + type + ".example/");
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://" + type + ".example/", view.getDataString());
        }
    }

    @Test
    public void leapGoodsWithoutTheApps() throws Exception {
        leap("TB", "https://s.taobao.example/i");
        assertEquals("未安装对应电商软件!", ShadowToast.getTextOfLatestToast());
        // With no TB app, only a toast is shown and no activity starts.
        assertNull(started());
        leap("JD", "https://jd.example/g");
        Intent browser = started();
        // JD without its app falls back to a view intent with no package, so any browser can take
        // it.
        assertNull(browser.getPackage());
        assertEquals("https://jd.example/g", browser.getDataString());
        leap("MT", "");
        leap("LLQ", "");
        // Empty MT and LLQ links start nothing.
        assertNull(started());
        // Each empty link is reported once, so exactly two posts must carry either message.
        AppRun.waitFor(() -> backend.calls().stream() // reported to the error log store
                .filter(c -> c.body.contains("美团 URL为空") || c.body.contains("跳转浏览器，地址不能为空")).count() == 2);
        // a Meituan link that no installed app opens
        shadowOf(a.getApplication()).checkActivities(true);
        // Cleared so the toast read below can only come from this call.
        ShadowToast.reset();
        assertEquals(0, leap("MT", "imeituan://www.meituan.com/").length());
        assertEquals("未安装对应电商软件!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatCallsAnswerItsCodes() throws Exception {
        // Without the WeChat app: login answers 70303, launching 1, a mini program with an empty
        // appId 2 and with an appId 1.
        assertEquals(70303, AppRun.call(a, "Leap", "loginByWct", new JSONObject()).getInt("retCode"));
        assertEquals(1, AppRun.call(a, "Leap", "leapWx", new JSONObject()).getInt("retCode"));
        assertEquals(2, AppRun.call(a, "Leap", "leapXcx", new JSONObject().put("appId", "")).getInt("retCode"));
        assertEquals(1, AppRun.call(a, "Leap", "leapXcx", new JSONObject().put("appId", "gh_1")).getInt("retCode"));
        JSONObject order = new JSONObject().put("appId", "wx1").put("partnerId", "p").put("prepayId", "pp")
                .put("package", "Sign=WXPay").put("nonceStr", "n").put("timeStamp", "1").put("paySign", "s");
        // Sent without waiting for an answer; only the toast it raises is checked.
        send(a, "Leap", "wxPay", order);
        assertEquals("您没有安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

        // WeChat installed, not signed as WeChat: launching works, the SDK refuses the rest
        install("com.tencent.mm", new Signature(new byte[]{1}));
        assertEquals(0, AppRun.call(a, "Leap", "leapWx", new JSONObject()).getInt("retCode"));
        assertEquals("com.tencent.mm.Main", started().getComponent().getClassName());
        assertEquals(70303, AppRun.call(a, "Leap", "loginByWct", new JSONObject()).getInt("retCode"));
        // The SDK refuses the payment with 2 even though the app is installed.
        assertEquals(2, AppRun.call(a, "Leap", "wxPay", order).getInt("retCode"));
    }

    @Test
    public void taobaoAuthReturnsTheAccessToken() throws Exception {
        // An existing session lets getTBKAuth go on to the auth page.
        taobao.setSession(new Session());
        String url = "https://oauth.taobao.example/authorize?client_id=1";
        // The link goes in Base64 without line breaks; the auth page receives it decoded.
        String id = send(a, "Goods", "getTBKAuth", new JSONObject().put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP)));
        ShadowActivity.IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
        // The auth page is started for result with request code 999.
        assertEquals(999, auth.requestCode);
        assertEquals(url, auth.intent.getStringExtra("url"));
        TBAutoWebViewActivity page = Robolectric.buildActivity(TBAutoWebViewActivity.class, auth.intent).setup().get();
        // The auth page's WebView is the first child of its content view.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
        // A redirect whose fragment holds access_token finishes the page; "tok%201" is URL-decoded
        // to "tok 1".
        view.getWebViewClient().shouldOverrideUrlLoading(view, "https://cb.example/#access_token=tok%201&x=1");
        assertTrue(page.isFinishing());
        // Hands the page's result back to the calling activity, which then answers the call.
        shadowOf(a).receiveResult(auth.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject answer = answer(a, id);
        assertEquals(0, answer.getInt("retCode"));
        assertEquals("tok 1", answer.getString("accessToken"));

        // the auth page closed without a token; then no Taobao session (login cancelled)
        id = send(a, "Goods", "getTBKAuth", new JSONObject().put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP)));
        // A cancelled auth page with no data answers 110101.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(110101, answer(a, id).getInt("retCode"));
        taobao.setSession(null);
        // With no session the call answers 110101 at once, without starting the auth page.
        assertEquals(110101, AppRun.call(a, "Goods", "getTBKAuth", new JSONObject().put("url", "aHR0cDovL3g=")).getInt("retCode"));
    }

    @Test
    public void taobaoGoodsIdAndUrlComeFromTheFetchedPage() throws Exception {
        // The page holds a single link whose query carries id=12345.
        backend.putFile("/item.html", "<a href='https://item.taobao.example/item.htm?id=12345'>".getBytes());
        String page = backend.url() + "/item.html";
        // The first pattern has no match on this page, so 12345 can only come from the second: the
        // patterns are tried in turn.
        JSONArray idRegs = new JSONArray().put(new JSONObject().put("regStr", "itemId=(\\d+)").put("group", 1))
                .put(new JSONObject().put("regStr", "\\?id=(\\d+)").put("group", 1));
        JSONObject answer = AppRun.call(a, "Goods", "getTBGoodsId", new JSONObject().put("url", page).put("regArr", idRegs));
        assertEquals("12345", answer.getString("id"));
        String b64 = Base64.encodeToString(page.getBytes(), Base64.NO_WRAP);
        // getTBGoodsUrl takes the page address in Base64 and plain pattern strings, and answers
        // the matched link in Base64.
        answer = AppRun.call(a, "Goods", "getTBGoodsUrl", new JSONObject().put("url", b64)
                .put("regArr", new JSONArray().put("https://item[^']+")));
        assertEquals(0, answer.getInt("retCode"));
        assertEquals("https://item.taobao.example/item.htm?id=12345", new String(Base64.decode(answer.getString("url"), Base64.DEFAULT)));

        // no match, and a page that cannot be fetched
        JSONArray none = new JSONArray().put(new JSONObject().put("regStr", "nothing(\\d+)").put("group", 1));
        assertEquals(110201, AppRun.call(a, "Goods", "getTBGoodsId", new JSONObject().put("url", page).put("regArr", none)).getInt("retCode"));
        // The page address with "x" added is one the backend does not serve, and also answers
        // 110201.
        assertEquals(110201, AppRun.call(a, "Goods", "getTBGoodsId", new JSONObject().put("url", page + "x").put("regArr", idRegs)).getInt("retCode"));
        assertEquals(110201, AppRun.call(a, "Goods", "getTBGoodsUrl", new JSONObject().put("url", b64)
                .put("regArr", new JSONArray().put("nothing"))).getInt("retCode"));
    }

    @Test
    public void customerServiceUnreadCountsAndLogout() throws Exception {
        // A logged-in user is needed for unread counts to be pushed to the page.
        AppRun.call(a, "User", "userLogin", new JSONObject().put("token", "t1").put("phone", "13800000000"));
        send(a, "App", "openService", new JSONObject());
        assertEquals("在线客服", Unicorn.getOpenedTitle());
        // An unread count of 3 is pushed as a kftz message with content "3".
        Unicorn.setUnreadCount(3);
        AppRun.idle();
        JSONObject push = AppRun.lastPush(a);
        assertEquals("kftz", push.getString("pushType"));
        assertEquals("3", push.getString("content"));

        taobao.setSession(new Session());
        assertEquals(0, AppRun.call(a, "User", "userLogout", new JSONObject()).getInt("retCode"));
        // Logout also ends the login service's session.
        assertFalse(taobao.checkSessionValid());
        String js = AppRun.lastJs(a);
        Unicorn.setUnreadCount(4); // no user: no push
        AppRun.idle();
        assertEquals(js, AppRun.lastJs(a));
        // Put back to 0 so the next test starts with no unread messages.
        Unicorn.setUnreadCount(0);
    }
}
