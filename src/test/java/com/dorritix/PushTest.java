/*
 * Checks push handling end to end under Robolectric. A local BackendStandIn HTTP server records
 * the app's uploads, jpush sends the broadcasts the push receivers get, and the app is driven
 * through bridge calls. FreshApp resets static singletons before each application create. setUp
 * points sls.endpoint at the backend before starting the app, so log uploads reach it from the
 * first start. Tests log in through User.userLogin to give the app a token and the backend as
 * apiAccessPoint. They then check notifications, the DataHelper table of stored messages and the
 * requests the backend saw.
 */
package com.dorritix;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dorritix.app.FileLogger;
import com.dorritix.backend.BackendStandIn;
import com.dorritix.db.DataHelper;
import com.dorritix.model.NotifyMessageBean;
import com.dorritix.model.SystemConfig;
import com.dorritix.townmall.R;
import com.dorritix.util.LogUploader;
import com.dorritix.util.NotificationHelper;
import com.dorritix.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Push messages: JPush results reach PushReceiver as the stand-in's broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.FreshApp.class, shadows = AppRun.PageScripts.class)
public class PushTest {
    /** A new process per test method (Robolectric keeps one JVM's statics), storage mounted as on a phone. */
    public static class FreshApp extends MainApplication {
        @Override
        public void onCreate() {
            // The singletons are cleared and UserPrefs is pointed at this application, so each
            // getInstance builds against the new application instead of one left by an earlier
            // test.
            ReflectionHelpers.setStaticField(UserPrefs.class, "app", this);
            ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
            ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
            ReflectionHelpers.setStaticField(LogUploader.class, "instance", null);
            ReflectionHelpers.setStaticField(FileLogger.class, "instance", null);
            // The access point stays empty until login sets it; storage is mounted so file logs
            // and pictures can be written as on a device.
            apiAccessPoint = "";
            sdkReady = true;
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Called before super.onCreate so a subclass can seed files and prefs that startup
            // then reads.
            beforeStart();
            super.onCreate();
        }

        /** What earlier runs of the app left in its storage. */
        protected void beforeStart() {
        }
    }

    /** The app from this intent: terms agreed (on a first start), home page loaded. */
    static ActivityController<WebViewActivity> start(Intent intent) {
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Only a first start shows the terms dialog; tapping confirm agrees, so later starts in
        // the same process find no dialog.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        }
        AppRun.waitForPageUrl(c.get());
        AppRun.pageLoaded(c.get());
        return c;
    }

    static ActivityController<WebViewActivity> start() {
        // The same intent the home screen sends when the app icon is tapped.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MainApplication.getInstance(), WebViewActivity.class));
    }

    static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private final BackendStandIn backend = new BackendStandIn();
    private ActivityController<WebViewActivity> app;

    @Before
    public void setUp() throws Exception {
        backend.start();
        // Must be set before start, which sends the first debug log upload.
        System.setProperty("sls.endpoint", backend.url());
        app = start();
    }

    @After
    public void tearDown() {
        // Some tests destroy the app themselves, so it is destroyed here only when still alive.
        if (!app.get().isDestroyed()) app.pause().stop().destroy();
        // A static: registrationLoginAndLogout lowers it to 100 ms, and it would otherwise carry
        // into later tests.
        SystemConfig.reConnectTime = 30 * 1000;
        backend.stop();
    }

    /** A JPush result as the stand-in delivers it to PushReceiver (or a JPush broadcast to MyReceiver). */
    static void jpush(String type, Intent extras) {
        Context context = MainApplication.getInstance();
        // A type containing a dot is used as the action itself. Any other goes out as
        // RECEIVE_MESSAGE with that message_type, e.g. "alias" gives action RECEIVE_MESSAGE and
        // message_type "alias". The package and category keep delivery inside this app.
        context.sendBroadcast(new Intent(extras).setAction(type.contains(".") ? type : "cn.jpush.android.intent.RECEIVE_MESSAGE")
                .setPackage(context.getPackageName()).addCategory(context.getPackageName()).putExtra("message_type", type));
        // Receivers run on the main looper, so idle delivers the broadcast before the caller
        // checks anything.
        AppRun.idle();
    }

    /** A custom message with this ExtrasBean JSON as touchExtra; returns its extra. */
    static String message(String touchExtra) throws Exception {
        // E.g. touchExtra "{msgNo:'f1'}" gives {"touchExtra":"{msgNo:'f1'}"}, which tests compare
        // with what the page and the database received.
        String extra = new JSONObject().put("touchExtra", touchExtra).toString();
        jpush("message", new Intent().putExtra("cn.jpush.android.EXTRA", extra));
        return extra;
    }

    private void login() throws Exception {
        AppRun.call(app.get(), "User", "userLogin", new JSONObject().put("token", "tk1")
                .put("phone", "13800000001").put("apiAccessPoint", backend.url().substring(7)));
    }

    /** Where the JPush stand-in keeps the alias and the opened message. */
    private static android.content.SharedPreferences jpushPrefs() {
        return MainApplication.getInstance().getSharedPreferences("cn.jpush.android", 0);
    }

    private static List<NotifyMessageBean> stored() {
        // The database is opened read-only and closed around each query, so the list reflects
        // everything the app has written so far.
        DataHelper db = DataHelper.getInstance(MainApplication.getInstance());
        db.openDatabase(MainApplication.getInstance(), DataHelper.MODE_READ);
        List<NotifyMessageBean> list = db.queryAllNotifyMessageBean();
        db.close();
        return list;
    }

    @Test
    public void registrationLoginAndLogout() throws Exception {
        // JPush registered this install at start
        String id = AppRun.call(app.get(), "Device", "getDeviceInfo", new JSONObject()).getString("registrationID");
        assertFalse(id.isEmpty());
        // The first upload to this logstore path is the day's debug log, and it must contain the
        // registration id.
        AppRun.waitFor(() -> backend.calls("/projects/htyh/logstores/htyh").size() > 0); // today's debug log
        assertTrue(backend.calls("/projects/htyh/logstores/htyh").get(0).body.contains(id));
        login();
        assertEquals("tk1", UserPrefs.getToken());
        // Login also sets the JPush alias to the phone number.
        assertEquals("13800000001", jpushPrefs().getString("alias", null));
        AppRun.waitFor(() -> backend.calls(BackendStandIn.REGISTER_ID_UPLOAD).size() == 1);
        JSONObject sent = backend.calls(BackendStandIn.REGISTER_ID_UPLOAD).get(0).json();
        // Token and registration id are checked in one string so a mismatch shows both values.
        assertEquals("tk1 " + id, sent.getString("token") + " " + sent.getString("registrationId"));
        assertEquals("2080201", backend.calls(BackendStandIn.REGISTER_ID_UPLOAD).get(0).headers.get("mossctx-appversion"));
        // a failed alias result sets the alias again after reConnectTime
        SystemConfig.reConnectTime = 100;
        jpush("alias", new Intent().putExtra("error_code", 6002));
        AppRun.waitFor(() -> backend.calls(BackendStandIn.REGISTER_ID_UPLOAD).size() == 2);
        AppRun.call(app.get(), "User", "userLogout", new JSONObject());
        // Logout empties both token and phone, so their joined string is ""; the alias is removed
        // too.
        assertEquals("", UserPrefs.getToken() + UserPrefs.getPhoneNumber());
        assertNull(jpushPrefs().getString("alias", null));
    }

    @Test
    public void backgroundMessagesNotifyStoreAndReport() throws Exception {
        login();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB picture served at /o.png; only the order item a points to it.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", png);
        backend.putFile("/o.png", png.toByteArray());
        // The app is destroyed so every message arrives in the background and becomes a
        // notification.
        app.pause().stop().destroy();
        String a = "{goodsTitle:'羽绒服',imgUrl:'" + backend.url() + "/o.png'}", b = "{goodsTitle:'一二三四五六七八九十十一'}";
        // Order pushes list item titles: titles longer than ten characters are cut to ten plus
        // "...", and three items add "等". The withdraw push sums its two successes, 10.5 + 2.5 =
        // 13.0, and reports the one failure with its errorMsg. Types 4, 5, 6 and 10 show message,
        // body, message and content.
        String[] pushes = {"businessType:1,orders:[" + a + "]", "businessType:1,orders:[" + a + "," + b + "]",
                "businessType:1,orders:[" + a + "," + b + "," + b + "]", "businessType:2,withdraws:[{applyStatus:'1',"
                + "applyFee:'10.5'},{applyStatus:'1',applyFee:'2.5'},{applyStatus:'0',errorMsg:'账户异常'}]",
                "businessType:4,message:'四'", "businessType:5,body:'五'", "businessType:6,message:'六'", "businessType:10,content:'十'"};
        for (int i = 0; i < pushes.length; i++) {
            int count = i + 1;
            message("{msgNo:'m" + i + "',title:'T" + i + "'," + pushes[i] + "}");
            // Each message is awaited before the next so the count rises exactly one at a time.
            AppRun.waitFor(() -> notifications().size() == count);
            Thread.sleep(2); // NotificationHelper's id is the current millisecond
        }
        Set<String> texts = new TreeSet<>();
        int images = 0;
        for (Notification n : notifications().getAllNotifications()) {
            // Title and text are joined and sorted, so notification order does not matter.
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (n.getLargeIcon() != null) images++;
        }
        String changed = "状态发生了变更，明确了返现金额，马上查看>>";
        assertEquals(new TreeSet<>(List.of("T0您的订单：羽绒服" + changed, "T1您的订单：羽绒服,一二三四五六七八九十..." + changed,
                "T2您的订单：羽绒服,一二三四五六七八九十...等" + changed,
                "T3您有2笔提现已到账，到账金额：13.0元。您有1笔提现失败，失败原因：账户异常。马上查看>>",
                "T4四", "T5五", "T6六", "T7十")), texts);
        // Exactly one notification carries the downloaded picture as its large icon.
        assertEquals(1, images);
        assertEquals(8, stored().size());
        // Every message is stored and each is reported to the push callback endpoint.
        AppRun.waitFor(() -> backend.calls(BackendStandIn.PUSH_CALLBACK).size() == 8);
    }

    @Test
    public void messageRoutes() throws Exception {
        message("{msgNo:'f1',businessType:4,title:'T',message:'M'}"); // no token: dropped
        login();
        String extra = message("{msgNo:'f2',businessType:4,title:'T',message:'M'}");
        // In the foreground the page gets the message as a "ywtz" push carrying the unchanged
        // extra.
        assertEquals(List.of(extra), AppRun.pushes(app.get(), "ywtz"));
        app.pause().stop();
        // With notifications switched off, a message is still stored and reported but shows
        // nothing.
        jpush("notification_settings", new Intent().putExtra("is_on", false));
        String off = message("{msgNo:'f3',businessType:4,title:'T',message:'M'}");
        assertEquals(0, notifications().size());
        assertEquals(off, stored().get(0).getExtra());
        assertEquals(1, stored().size());
        // f1 was dropped before login, so only f2 and f3 reach the callback, each with the web app
        // version header.
        AppRun.waitFor(() -> backend.calls(BackendStandIn.PUSH_CALLBACK).size() == 2);
        Set<String> receipts = new TreeSet<>();
        for (BackendStandIn.Call call : backend.calls(BackendStandIn.PUSH_CALLBACK)) {
            receipts.add(call.json().getString("msgNo"));
            assertEquals("2080201", call.headers.get("mossctx-webappversion"));
        }
        assertEquals(Set.of("f2", "f3"), receipts);
    }

    @Test
    public void tapOnNotificationSendsHxtz() throws Exception {
        login();
        app.pause().stop().destroy();
        String extra = message("{msgNo:'t1',businessType:4,title:'T',message:'M'}");
        // The saved intent of the notification's content intent starts the app exactly as a tap on
        // it would.
        app = start(Shadows.shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent());
        List<String> hxtz = AppRun.pushes(app.get(), "hxtz");
        // The last hxtz push carries the tapped extra both as message and as the single element of
        // messageArray.
        JSONObject hx = new JSONObject(hxtz.get(hxtz.size() - 1));
        assertEquals(extra, hx.getString("message"));
        assertEquals("[" + JSONObject.quote(extra) + "]", hx.getJSONArray("messageArray").toString());
        // The tapped message no longer stays in the store.
        assertEquals(0, stored().size());
    }

    @Test
    public void jpushOpenedBroadcastBringsPageBack() throws Exception {
        login();
        // Stopped, not destroyed, so the opened broadcast's intent reaches this same activity
        // through newIntent.
        app.pause().stop();
        message("{msgNo:'r1',businessType:4,title:'T',message:'M'}");
        assertEquals(1, notifications().size());
        // The n_extras object becomes the hxtz message, and msg_id is saved as opened_msg_id.
        jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", new Intent().putExtra("JMessageExtra",
                "{\"msg_id\":\"j5\",\"rom_type\":1,\"n_extras\":{\"msgNo\":\"j5\"}}"));
        // The receiver starts WebViewActivity from the application context.
        Intent started = Shadows.shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        app.newIntent(started).restart().resume();
        AppRun.idle();
        List<String> hxtz = AppRun.pushes(app.get(), "hxtz");
        assertEquals("{\"msgNo\":\"j5\"}", new JSONObject(hxtz.get(hxtz.size() - 1)).getString("message"));
        assertEquals("j5", jpushPrefs().getString("opened_msg_id", null));
        assertEquals(0, notifications().size()); // BaseActivity.onRestart clears them
        // leaving the app and coming back sends that message no more
        app.pause().stop().restart().resume();
        AppRun.idle();
        List<String> again = AppRun.pushes(app.get(), "hxtz");
        // The next return to the front sends one more hxtz push, now with an empty message, so the
        // opened message is delivered only once.
        assertEquals(hxtz.size() + 1, again.size());
        assertEquals("", new JSONObject(again.get(again.size() - 1)).getString("message"));
    }
}
