/*
 * Drives OtherWebViewActivity and the home WebViewActivity under Robolectric. Bridge call URLs are
 * loaded into the page, and the tests check views, started intents and finishing state. Each test
 * starts from the agreed home page that startHome builds. open then starts the second activity
 * through App.openWebview, checking the intent's mUrl and type extras before building the activity
 * from that intent. The loadError, click and backKey helpers act on it from there. close destroys
 * the home activity and resets the install, so tests must keep main alive and destroy the
 * activities they opened themselves.
 */
package com.dorritix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.dorritix.global.Global;
import com.dorritix.townmall.R;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OtherWebViewActivity, and the App/Route calls that close, leave or go home. */
@RunWith(RobolectricTestRunner.class)
public class OtherWebViewTest {
    /**
     * The home activity, shared by every test; only close destroys it.
     */
    private ActivityController<WebViewActivity> main;
    /**
     * URL the home page reported. Tests reach another route on the same page by replacing its "#/"
     * with "#/home".
     */
    private String home;

    @Before
    public void startHome() {
        AppStartTest.keepPrefsContext();
        main = AppStartTest.startAgreed();
        // The page must report its URL and be marked loaded before a test sends it any bridge
        // call.
        home = AppRun.waitForPageUrl(main.get());
        AppRun.pageLoaded(main.get());
    }

    @After
    public void close() {
        main.pause().stop().destroy();
        // Runs after the destroy, so the next test starts again from a first install.
        AppStartTest.freshInstall();
    }

    /** App.openWebview from the home page; returns the started OtherWebViewActivity. */
    private ActivityController<OtherWebViewActivity> open(String url, String type) throws Exception {
        WebViewActivity a = main.get();
        // callUrl builds the bridge URL for plugin App, action openWebview, callback id cb1 and
        // the url/type arguments; loading it is how the page calls native code.
        AppRun.load(a, AppRun.callUrl("App", "openWebview", "cb1", new JSONObject().put("url", url).put("type", type)));
        // getNextStartedActivity takes the intent off the queue, so it is read once and reused for
        // every check and for building the activity.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("mUrl"));
        assertEquals(type, next.getStringExtra("type"));
        // setup runs create, start and resume; waitForPageUrl then proves the new activity loaded
        // exactly the url it was given.
        ActivityController<OtherWebViewActivity> c = Robolectric.buildActivity(OtherWebViewActivity.class, next).setup();
        assertEquals(url, AppRun.waitForPageUrl(c.get()));
        return c;
    }

    private static int visibility(OtherWebViewActivity o, int id) {
        return o.findViewById(id).getVisibility();
    }

    /**
     * Reports a main-frame load failure with this code for the last loaded URL straight to the
     * page's WebViewClient, as the WebView itself would.
     */
    private static void loadError(OtherWebViewActivity o, int code) {
        WebView view = AppRun.page(o);
        String url = AppRun.shadow(o).getLastLoadedUrl();
        // The request and error objects answer only what onReceivedError reads: URL, main-frame
        // flag, method, headers, code and description.
        view.getWebViewClient().onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error " + code; }
        });
    }

    /** A tap; ButterKnife's debouncer re-enables clicks from the main looper. */
    private static void click(OtherWebViewActivity o, int id) {
        o.findViewById(id).performClick();
        AppRun.idle();
    }

    private static void backKey(android.app.Activity a) {
        // Down and up are both sent, as a hardware press would send them, and idle then runs
        // whatever the handler posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
    }

    @Test
    public void titleBarErrorViewRetryAndBackTitle() throws Exception {
        String page = "http://127.0.0.1:1/shop.html";
        ActivityController<OtherWebViewActivity> c = open(page, "2");
        OtherWebViewActivity o = c.get();
        assertEquals(View.VISIBLE, visibility(o, R.id.ll_title));
        assertEquals(View.GONE, visibility(o, R.id.ll_error_net));

        // Code -2 leaves the error view hidden, while -8 shows it, hides the title bar and loads
        // about:blank over the failed page.
        loadError(o, -2);
        assertEquals(View.GONE, visibility(o, R.id.ll_error_net));
        loadError(o, -8);
        assertEquals(View.VISIBLE, visibility(o, R.id.ll_error_net));
        assertEquals(View.GONE, visibility(o, R.id.ll_title));
        assertEquals("about:blank", AppRun.shadow(o).getLastLoadedUrl());

        // Retry undoes all three: error view hidden, title shown and the original page URL loaded
        // again.
        click(o, R.id.btn_retry);
        assertEquals(View.GONE, visibility(o, R.id.ll_error_net));
        assertEquals(View.VISIBLE, visibility(o, R.id.ll_title));
        assertEquals(page, AppRun.shadow(o).getLastLoadedUrl());

        // type 2 leaves the back key to Android
        backKey(o);
        assertTrue(o.isFinishing());
        // The flag is cleared so the title bar's back arrow is checked on its own.
        shadowOf(o).resetIsFinishing();
        click(o, R.id.iv_back_title);
        assertTrue(o.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void backKeyGoesToThePageUnlessType1() throws Exception {
        // With type "3" no title bar is shown and the back key is handed to the page as a "back"
        // push instead of finishing.
        ActivityController<OtherWebViewActivity> c = open(home.replace("#/", "#/home"), "3");
        OtherWebViewActivity o = c.get();
        assertEquals(View.GONE, visibility(o, R.id.ll_title));
        AppRun.pageLoaded(o);
        backKey(o);
        assertFalse(o.isFinishing());
        assertEquals("back", AppRun.lastPush(o).getString("pushType"));
        // the error view's back closes it
        loadError(o, -8);
        click(o, R.id.iv_back);
        assertTrue(o.isFinishing());
        c.pause().stop().destroy();

        c = open(home.replace("#/", "#/home"), "1");
        o = c.get();
        AppRun.pageLoaded(o);
        backKey(o);
        assertTrue(o.isFinishing());
        // Type "1" finishes on back without sending the page a vue.pushCourierMsg script.
        assertFalse(AppRun.lastJs(o).startsWith("vue.pushCourierMsg"));
        c.pause().stop().destroy();

        // the home page gets its back key
        backKey(main.get());
        assertFalse(main.get().isFinishing());
        assertEquals("back", AppRun.lastPush(main.get()).getString("pushType"));
    }

    @Test
    public void closeWebviewReturnsToTheHomePage() throws Exception {
        ActivityController<OtherWebViewActivity> c = open("http://127.0.0.1:1/shop.html", "3");
        // The home page is stopped first, as it is behind the second activity on a phone.
        main.pause().stop();
        OtherWebViewActivity o = c.get();
        AppRun.pageLoaded(o);
        // closeWebview answers with an empty object, finishes only the second activity and raises
        // Global.toMainData for the home page.
        assertEquals(0, AppRun.call(o, "App", "closeWebview", new JSONObject()).length());
        assertTrue(o.isFinishing());
        assertFalse(main.get().isFinishing());
        assertTrue(Global.toMainData);
        c.pause().stop().destroy();

        // Coming back to the front consumes that flag: the home page gets a "wvtz" push and
        // toMainData is cleared.
        main.restart().resume();
        AppRun.idle();
        assertEquals("wvtz", AppRun.lastPush(main.get()).getString("pushType"));
        assertFalse(Global.toMainData);
    }

    @Test
    public void closeAppBackwebAndHomePage() throws Exception {
        WebViewActivity a = main.get();
        // backweb answers with an empty object and only moves the task back; the activity stays
        // alive.
        assertEquals(0, AppRun.call(a, "App", "backweb", new JSONObject()).length());
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());

        // Android's home screen
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        // With no HOME activity registered, toHomePage would have nothing to resolve. This one
        // lets the test check the launched component, the LAUNCHER category and
        // FLAG_ACTIVITY_NEW_TASK.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        assertEquals(0, AppRun.call(a, "Route", "toHomePage", new JSONObject()).getInt("retCode"));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<OtherWebViewActivity> c = open("http://127.0.0.1:1/shop.html", "3");
        // closeApp, though sent to the home page, finishes the open second activity as well as the
        // home page.
        assertEquals(0, AppRun.call(a, "App", "closeApp", new JSONObject()).length());
        assertTrue(c.get().isFinishing());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
