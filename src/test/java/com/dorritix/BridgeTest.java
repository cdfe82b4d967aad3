/*
 * Robolectric tests of the web side, starting from the launcher. They cover the home page and its
 * injected bridge script, bridge calls and their error answers, and OtherWebViewActivity opened
 * through the bridge. They also cover the local web server's files and refusals, and pushes sent
 * with sendToWeb. All tests use the PageScripts shadow, so every evaluated script can be searched.
 * Before each test, newProcess resets static state by reflection; start launches the app, agrees
 * to the terms when they show, and waits for the home page URL.
 */
package com.dorritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dorritix.db.DataHelper;
import com.dorritix.model.ContentDir;
import com.dorritix.server.LocalWebServer;
import com.dorritix.townmall.R;
import com.dorritix.util.executor.AsyncExecutor;
import com.dorritix.util.executor.AsyncExecutors;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home page, the JS bridge, the local web server and sendToWeb, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PageScripts.class)
public class BridgeTest {

    /** Launches the app from its launcher, agrees to the terms if asked, and waits for the page URL. */
    static ActivityController<WebViewActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MainApplication.getInstance(), WebViewActivity.class);
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, launcher).setup();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Agrees only when the dialog shows, so start works whether or not an agreement from an
        // earlier test is still stored.
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.btn_confirm).performClick();
        }
        AppRun.waitForPageUrl(c.get());
        return c;
    }

    /**
     * What a new process would not have: DataHelper's open database (it holds an earlier test's files)
     * and the background threads, which LogUploader keeps busy tailing today's log.
     */
    static void newProcess() throws Exception {
        // Clears DataHelper's static instance, helper and db, so this test's start cannot reuse
        // ones opened on an earlier test's files.
        for (String name : new String[]{"instance", "helper", "db"}) {
            field(DataHelper.class, name).set(null, null);
        }
        // The pool is read before it is nulled. Its executor is shut down with shutdownNow, which
        // interrupts running tasks, so no earlier thread keeps running.
        Object pool = field(AsyncExecutors.class, "instance").get(null);
        Object threads = pool == null ? null : field(AsyncExecutor.class, "executor").get(pool);
        if (threads != null) ((ExecutorService) threads).shutdownNow();
        field(AsyncExecutors.class, "instance").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField with setAccessible reaches private static fields. A name that does not
        // match throws NoSuchFieldException and ends the test.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void before() throws Exception {
        newProcess();
    }

    private static String home() {
        return "http://127.0.0.1:" + LocalWebServer.getPort() + "/.app/2080201/index.html#/";
    }

    @Test
    public void homePageLoadsWithTheBridgeInjected() {
        ActivityController<WebViewActivity> c = start();
        WebViewActivity a = c.get();
        assertEquals(home(), AppRun.shadow(a).getLastLoadedUrl());
        // The launcher image covers the page until the page reports it has loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_launcher).getVisibility());

        AppRun.pageLoaded(a);
        String js = String.join("\n", AppRun.scripts(a));
        int bridge = js.indexOf("window.LDJSBridge={");
        // The bridge object has to be defined before the ready event is dispatched, so page code
        // reacting to the event finds LDJSBridge.
        assertTrue(bridge >= 0 && js.indexOf("new Event(\"LDJSBridgeServiceReady\")") > bridge);
        assertEquals(View.GONE, a.findViewById(R.id.iv_launcher).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void bridgeCallsAreAnsweredWithTheirId() throws Exception {
        ActivityController<WebViewActivity> c = start();
        WebViewActivity a = c.get();
        AppRun.pageLoaded(a);

        assertTrue(AppRun.load(a, AppRun.callUrl("Device", "getClientType", "cb7", new JSONObject())));
        String js = AppRun.lastJs(a);
        assertTrue(js, js.startsWith("window.LDJSBridge.callback(\"cb7\","));
        // The JSON between the first comma and the last ')' is the answer. getClientType gives
        // clientType "0" and retCode 0.
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
        assertEquals("0", answer.getString("clientType"));
        assertEquals(0, answer.getInt("retCode"));

        // unknown plugin, unknown action, arguments that are not JSON: error answers
        assertEquals(-1, AppRun.call(a, "Nope", "getClientType", new JSONObject()).getInt("retCode"));
        assertEquals(-1, AppRun.call(a, "Device", "nope", new JSONObject()).getInt("retCode"));
        // %7Bx decodes to {x, which is not valid JSON. The answer still carries the callback id
        // cb8, with retCode -1.
        AppRun.load(a, "ldjsbridge://Device/getClientType?callbackId=cb8&args=%7Bx");
        assertTrue(AppRun.lastJs(a).startsWith("window.LDJSBridge.callback(\"cb8\",{\"retCode\":-1"));
        // any other URL is left to the WebView
        assertFalse(AppRun.load(a, home()));

        // the same bridge in OtherWebViewActivity, opened by App.openWebview
        AppRun.load(a, AppRun.callUrl("App", "openWebview", "cb9",
                new JSONObject().put("url", home()).put("type", "2")));
        // openWebview starts a new activity instead of loading in place; the test builds
        // OtherWebViewActivity from that started intent.
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        ActivityController<OtherWebViewActivity> o = Robolectric.buildActivity(OtherWebViewActivity.class, open).setup();
        assertEquals(home(), AppRun.waitForPageUrl(o.get()));
        AppRun.pageLoaded(o.get());
        assertTrue(String.join("\n", AppRun.scripts(o.get())).contains("LDJSBridgeServiceReady"));
        assertEquals("0", AppRun.call(o.get(), "Device", "getClientType", new JSONObject()).getString("clientType"));
        o.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    @Test
    public void localWebServerServesOnlyItsFolder() throws Exception {
        ActivityController<WebViewActivity> c = start();
        // The query string ?v=2 does not change the file served. After the blank line that ends
        // the headers, the body must equal index.html byte for byte.
        String ok = get("/.app/2080201/index.html?v=2");
        assertTrue(ok, ok.startsWith("HTTP/1.1 200 OK") && ok.contains("\r\nContent-Type: text/html\r\n"));
        byte[] index = Files.readAllBytes(new File(ContentDir.getWebAppDir(), "index.html").toPath());
        assertTrue(ok.endsWith("\r\n\r\n" + new String(index, StandardCharsets.UTF_8)));

        String missing = get("/.app/2080201/none.js");
        assertTrue(missing.startsWith("HTTP/1.1 404") && missing.contains("没有发现此页面"));

        // a file beside the web folder, asked for with ".."
        File outside = new File(new File(ContentDir.getWebServiceDir()).getParentFile(), "secret.txt");
        Files.write(outside.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        // secret.txt sits in the parent of the web service folder, so /../secret.txt would reach
        // it if ".." were followed. The answer must be 404 and must not contain the file's text.
        String refused = get("/../secret.txt");
        assertTrue(refused, refused.startsWith("HTTP/1.1 404") && !refused.contains("secret"));
        c.pause().stop().destroy();
    }

    /** A raw HTTP request (clients would normalise ".." away). */
    private static String get(String path) throws Exception {
        try (Socket s = new Socket("127.0.0.1", LocalWebServer.getPort())) {
            // An HTTP/1.0 request. readAllBytes returns only when the server closes the
            // connection, so the whole response comes back.
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pushesReachThePageAfterItsFirstLoad() throws Exception {
        ActivityController<WebViewActivity> c = start();
        WebViewActivity a = c.get();
        // A back key before the page's first load sends nothing to the page.
        backKey(a);
        assertFalse(String.join("\n", AppRun.scripts(a)).contains("pushCourierMsg"));

        AppRun.pageLoaded(a);
        backKey(a);
        assertTrue(AppRun.lastJs(a).startsWith("vue.pushCourierMsg(\""));
        JSONObject push = AppRun.lastPush(a);
        // A push holds exactly pushType and content; a back key gives pushType back with empty
        // content.
        assertEquals(2, push.length());
        assertEquals("back", push.getString("pushType"));
        assertEquals("", push.getString("content"));
        c.pause().stop().destroy();
    }

    private static void backKey(Activity a) {
        // Down then up, as in a real key press. idle then runs what the activity posts in
        // response.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
    }
}
