/*
 * Tests the Share and Leap bridge plugins. Each call is loaded into the home page as a bridge URL;
 * the app then works with the QQ, Weibo and WeChat SDK classes on the test classpath, and the
 * page's answer is read back from the scripts run in the WebView. start clears static singletons,
 * then launches the app. install registers packages so the SDKs' installed checks find QQ, Weibo
 * or WeChat. send and answer split a call from its later reply, matched by a unique callback id.
 * retCode 0 means success; the tests expect 50101 when the app is missing or refused, 50102 when a
 * share is cancelled, 50103 for a Weibo error code, and 50104 for an image problem.
 */
package com.dorritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.dorritix.global.Global;
import com.dorritix.share.ShareHelper;
import com.dorritix.townmall.R;
import com.dorritix.townmall.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Share plugin: share / shareBigImg per channel and content type, results, toMark and leapReview. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PageScripts.class)
public class ShareTest {
    /**
     * Base64 image data. Tests compare its decoded bytes with the files the app writes for
     * sharing.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity a;

    @Before
    public void setUp() throws Exception {
        // Lets the app write share pictures under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = start();
        a = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Starts from the launcher, agrees to the terms and lets the home page load. */
    static ActivityController<WebViewActivity> start() throws Exception {
        // a fresh process per test: ShareHelper's first application and WeChat handle, and the worker
        // pool (each start's log uploader keeps one of its five threads)
        for (String f : new String[]{"share.ShareHelper.instance", "share.ShareHelper.wxApi", "util.executor.AsyncExecutors.instance"}) {
            // E.g. "share.ShareHelper.instance" splits at its last dot into class
            // com.dorritix.share.ShareHelper and field instance, which is set to null.
            int dot = f.lastIndexOf('.');
            java.lang.reflect.Field field = Class.forName("com.dorritix." + f.substring(0, dot)).getDeclaredField(f.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, launcher).setup();
        Dialog terms = ShadowDialog.getLatestDialog(); // UserPrefs keeps the first app: later starts agreed already
        // isShowing is checked as well, since the latest dialog may be one already dismissed on an
        // earlier start.
        if (terms != null && terms.isShowing()) terms.findViewById(R.id.btn_confirm).performClick();
        AppRun.waitForPageUrl(c.get());
        AppRun.pageLoaded(c.get());
        return c;
    }

    /** Installs a package with a launcher activity. */
    static void install(String pkg, Signature... signatures) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The SDKs read signatures from the PackageInfo. The Main activity with a MAIN/LAUNCHER
        // filter makes launch-intent lookups for the package succeed.
        info.signatures = signatures;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** A bridge call whose answer comes later; returns its id. */
    static String send(Activity a, String plugin, String action, JSONObject args) {
        // nanoTime keeps ids unique, so answer and answers match only this call's reply.
        String id = "cb" + System.nanoTime();
        AppRun.load(a, AppRun.callUrl(plugin, action, id, args));
        return id;
    }

    static JSONObject answer(Activity a, String id) throws Exception {
        AppRun.waitFor(() -> AppRun.lastJs(a).contains("\"" + id + "\""));
        String js = AppRun.lastJs(a);
        // The answer object lies between the first comma and the last parenthesis, e.g.
        // f("cb1",{"retCode":0}) yields {"retCode":0}.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
    }

    private String share(String channel, String contentType, String img, int current, int all) throws Exception {
        // A count above one selects shareBigImg, where the image arrives in chunks numbered by
        // current from 0 to all - 1.
        return send(a, "Share", all > 1 ? "shareBigImg" : "share", new JSONObject().put("type", channel)
                .put("contentType", contentType).put("title", "T").put("content", "C").put("url", "https://x.example/p")
                .put("img", img).put("current", current).put("allLength", all));
    }

    private int retCode(String id) throws Exception {
        return answer(a, id).getInt("retCode");
    }

    @Test
    public void shareToQqAndQzoneAnswersQqsResult() throws Exception {
        install("com.tencent.mobileqq");
        String id = share("3", "1", PNG, 0, 1);
        AppRun.idle();
        // Channel "3" with content type "1" reaches QQ's shareToQQ with the page URL as targetUrl.
        assertEquals("shareToQQ", Tencent.getLastShareMethod());
        assertEquals("https://x.example/p", Tencent.getLastShareParams().getString("targetUrl"));
        File img = new File(Tencent.getLastShareParams().getString("imageUrl"));
        // The app decodes the image to a file and hands its path to QQ.
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(img.toPath()));
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
        // QQ's result comes back through onActivityResult; RESULT_OK is answered with retCode 0.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, retCode(id));

        // shareBigImg in two chunks: the first is answered, the second shares the joined image
        assertEquals(0, retCode(share("4", "2", PNG.substring(0, 30), 0, 2)));
        id = share("4", "2", PNG.substring(30), 1, 2);
        AppRun.idle();
        assertEquals("publishToQzone", Tencent.getLastShareMethod());
        img = new File(Tencent.getLastShareParams().getStringArrayList("imageUrl").get(0));
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(img.toPath()));
        // A cancelled Qzone result is answered 50102.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(50102, retCode(id));
    }

    @Test
    public void shareToWeiboAnswersWeibosResponse() throws Exception {
        install("com.sina.weibo");
        String id = share("5", "1", PNG, 0, 1);
        AppRun.idle();
        WeiboMultiMessage sent = WeiboShareSDK.getLastRequest().multiMessage;
        assertEquals("https://x.example/p", sent.mediaObject.actionUrl);
        assertNotNull(sent.mediaObject.thumbData);
        // Weibo's response arrives as a new intent carrying weibo_resp_errcode: 0 answers 0, and 2
        // answers 50103.
        controller.newIntent(new Intent().putExtra("weibo_resp_errcode", 0));
        assertEquals(0, retCode(id));

        id = share("5", "2", PNG, 0, 1);
        AppRun.idle();
        assertNotNull(WeiboShareSDK.getLastRequest().multiMessage.imageObject.imageData);
        controller.newIntent(new Intent().putExtra("weibo_resp_errcode", 2));
        assertEquals(50103, retCode(id));
    }

    @Test
    public void shareToWeChatAnswersThroughTheSdk() throws Exception {
        // Channel "1" without WeChat installed is answered 50101.
        assertEquals(50101, retCode(share("1", "3", "", 0, 1)));
        // WeChat installed, but not signed as WeChat: the SDK's signature check refuses it
        install("com.tencent.mm", new Signature(new byte[]{1, 2, 3}));
        String id = share("2", "1", PNG, 0, 1);
        assertEquals(50101, retCode(id));
        // The SDK logs the signature bytes it checked, in hex.
        assertEquals("check signature:010203", ShadowLog.getLogsForTag("MicroMsg.SDK.WXMsgImplComm").get(0).msg);
        // a sent share (sendReq true) sets isApplyWX; coming back from WeChat answers 50102
        Global.isApplyWX = true;
        controller.pause().resume();
        assertEquals(50102, retCode(id));
    }

    /** WeChat's reply, sent by the SDK's channel to the app's entry activity, which handles it. */
    private static void weChatReplies(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Without this token the entry activity would not take the bundle as coming from WeChat.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG); // as WeChat marks its own
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.dorritix.townmall";
        args.bundle = bundle;
        // The content carries the app id the SDK checks before handing the reply on.
        args.content = "weixin://sendresp?appid=" + ShareHelper.WX_APP_ID;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The channel starts the entry activity; building it from that intent runs its handling of
        // the reply.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The answers the page got for this call. */
    private List<JSONObject> answers(String id) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Every script is scanned, not only the last, so a second answer for the same id would be
        // counted.
        for (String js : AppRun.scripts(a)) {
            if (js.contains("\"" + id + "\"")) found.add(new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')'))));
        }
        return found;
    }

    @Test
    public void weChatRepliesAnswerThePageOnce() throws Exception {
        // Installed with the signature the SDK expects, so its check passes and requests are
        // really sent.
        install("com.tencent.mm", new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")));
        String id = send(a, "Leap", "loginByWct", new JSONObject());
        // The reply must echo the state from the request it answers.
        SendAuth.Req asked = new SendAuth.Req(shadowOf(a).getNextStartedActivity().getExtras());
        // The reply arrives while the page is stopped; the page must still get exactly one answer
        // once it is back in front.
        controller.pause().stop(); // WeChat in front
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "wx-code-1";
        login.state = asked.state;
        weChatReplies(login);
        controller.restart().resume();
        AppRun.idle();
        List<JSONObject> answers = answers(id);
        assertEquals(1, answers.size());
        assertEquals("0 wx-code-1", answers.get(0).getString("retCode") + " " + answers.get(0).getString("code"));

        id = share("1", "1", PNG, 0, 1);
        // Waits until the share has actually been sent to WeChat.
        AppRun.waitFor(() -> Global.isApplyWX);
        controller.pause().stop();
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatReplies(cancelled);
        controller.restart().resume();
        AppRun.idle();
        answers = answers(id);
        assertEquals(1, answers.size());
        // A user cancel is answered 50102 once, and the return to the front adds no second answer.
        assertEquals("50102", answers.get(0).getString("retCode"));
    }

    @Test
    public void shareFailures() throws Exception {
        assertEquals(50101, retCode(share("3", "1", PNG, 0, 1))); // no QQ
        assertEquals(50101, retCode(share("5", "3", "", 0, 1))); // no Weibo
        // Image data that is not valid Base64 and a null image are both answered 50104.
        assertEquals(50104, retCode(share("2", "2", "abcde", 0, 1))); // not base64
        assertEquals(50104, retCode(share("2", "1", null, 0, 1))); // no image
        File pic = new File(Environment.getExternalStorageDirectory(), "htyh/resource/sharepic");
        for (File f : pic.listFiles()) f.delete();
        pic.delete();
        // A plain file now stands where the share picture folder goes, so the folder cannot be
        // made and the share fails with 50104.
        pic.createNewFile(); // the share picture folder cannot be made
        assertEquals(50104, retCode(share("2", "2", PNG, 0, 1)));
    }

    @Test
    public void toMarkAndLeapReviewOpenTheMarketPage() throws Exception {
        for (String[] call : new String[][]{{"Share", "toMark"}, {"Leap", "leapReview"}}) {
            // Both calls answer 0 and open the market page for this app with request code 1111.
            // Without FLAG_ACTIVITY_NEW_TASK, the result comes back to this activity.
            assertEquals(0, AppRun.call(a, call[0], call[1], new JSONObject()).getInt("retCode"));
            ShadowActivity.IntentForResult market = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(1111, market.requestCode);
            assertEquals(Intent.ACTION_VIEW, market.intent.getAction());
            assertEquals("market://details?id=com.dorritix.townmall", market.intent.getDataString());
            assertEquals(0, market.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK); // its result comes back
        }
    }
}
