/*
 * Robolectric tests of the app's start: the terms dialog and its two answers, the storage type the
 * application settles, the storage permission asked for external storage, and the url extra. The
 * static helpers are shared: launch builds and sets up WebViewActivity, terms finds the dialog
 * that is showing, and startAgreed clicks agree. keepPrefsContext runs before each test, and
 * freshInstall runs after it to wipe the userdata preferences and the static request queue.
 */
package com.dorritix;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.dorritix.model.ContentDir;
import com.dorritix.server.LocalWebServer;
import com.dorritix.townmall.R;
import com.dorritix.util.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, the terms dialog, the storage type and its permission. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** UserPrefs holds on to the first test's application, and so to its preferences. */
    private static Context prefsContext;

    @Before
    public void before() { keepPrefsContext(); }

    @After
    public void after() { freshInstall(); }

    static void keepPrefsContext() {
        // Set only once, so freshInstall always clears the same preferences file, even after later
        // tests get new application objects.
        if (prefsContext == null) prefsContext = MainApplication.getInstance();
    }

    /** What the next test's start should find, as on a fresh install: no preferences, no request queue. */
    static void freshInstall() {
        // commit() writes synchronously, so the preferences are empty before the next test starts.
        prefsContext.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit().clear().commit();
        // The static field outlives the test. If left set, the next test's check that no request
        // queue exists before agreeing would fail.
        MainApplication.requestQueue = null;
    }

    static ActivityController<WebViewActivity> launch(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /** Starts the app as the home screen does, with the manifest's launcher intent. */
    static ActivityController<WebViewActivity> launch() {
        Context app = MainApplication.getInstance();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails when the manifest's launcher activity is not WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(launcher);
    }

    static Dialog terms() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one was closed; callers read that as no
        // terms dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Starts the app from its launcher and agrees to the terms. */
    static ActivityController<WebViewActivity> startAgreed() {
        ActivityController<WebViewActivity> c = launch();
        // Throws NullPointerException when no terms dialog shows, so it needs a fresh install.
        terms().findViewById(R.id.btn_confirm).performClick();
        return c;
    }

    @Test
    public void firstStartShowsTermsAndAgreeLoadsHomeAndIsRemembered() {
        ActivityController<WebViewActivity> c = launch();
        WebViewActivity a = c.get();
        assertSame(MainApplication.getInstance(), a.getApplication());
        // no phone number: internal storage; the SDKs wait for the terms
        assertEquals("1", UserPrefs.getUserStoreDirectoryType());
        // With storage type "1", ContentDir.SDCARDPATH is the app's internal files directory.
        assertEquals(a.getFilesDir().getPath(), ContentDir.SDCARDPATH);
        assertNull(MainApplication.getRequestQueue());
        assertEquals("用户协议与隐私政策", ((TextView) terms().findViewById(R.id.tv_title)).getText().toString());

        terms().findViewById(R.id.btn_confirm).performClick();
        assertNull(terms());
        // After agreeing, isConfirmTermsOfService() reads false; after disagreeing, it reads true.
        // The tests hold the app to that.
        assertFalse(UserPrefs.isConfirmTermsOfService());
        // Agreeing is what creates the request queue.
        assertNotNull(MainApplication.getRequestQueue());
        String url = AppRun.waitForPageUrl(a);
        assertEquals("http://127.0.0.1:" + LocalWebServer.getPort() + "/.app/2080201/index.html#/", url);
        assertTrue(new File(ContentDir.getWebAppDir(), "index.html").isFile());
        c.pause().stop().destroy();

        // the next start remembers the agreement
        ActivityController<WebViewActivity> again = launch();
        // The second launch shows no terms dialog, because the agreement stays in userdata until
        // after the test.
        assertNull(terms());
        assertNotNull(AppRun.waitForPageUrl(again.get()));
        again.pause().stop().destroy();
    }

    @Test
    public void disagreeClosesTheApp() {
        ActivityController<WebViewActivity> c = launch();
        terms().findViewById(R.id.btn_cancel).performClick();
        assertTrue(c.get().isFinishing());
        assertTrue(UserPrefs.isConfirmTermsOfService());
        assertNull(MainApplication.getRequestQueue());
        // R.id.ll is absent, so the page layout was never set and no WebView was built.
        assertNull(c.get().findViewById(R.id.ll));
        c.pause().stop().destroy();
    }

    @Test
    public void storageTypeIsSettledOnceAndKept() {
        MainApplication app = MainApplication.getInstance();
        // This test's own application start already chose internal storage, "1", because no phone
        // number is stored.
        assertEquals("1", UserPrefs.getUserStoreDirectoryType());
        // a start with a phone number stored (and storage mounted): external storage, SDKs at once
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "-1" makes onCreate settle the type again. With a phone number stored and storage
        // mounted, it chooses "0", external storage.
        UserPrefs.setUserStoreDirectoryType("-1");
        UserPrefs.setPhoneNumber("13800000000");
        // Calling onCreate directly replays an application start with the stored preferences.
        app.onCreate();
        assertEquals("0", UserPrefs.getUserStoreDirectoryType());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), ContentDir.SDCARDPATH);
        // Choosing external storage creates the log and web app folders at once.
        assertTrue(new File(ContentDir.getLogSaveDir()).isDirectory());
        assertTrue(new File(ContentDir.getWebAppDir()).isDirectory());
        assertNotNull(MainApplication.getRequestQueue());
        // a settled type is kept
        UserPrefs.setPhoneNumber(null);
        app.onCreate();
        assertEquals("0", UserPrefs.getUserStoreDirectoryType());
    }

    @Test
    public void externalStorageAsksPermissionAndGrantedPreparesWebResources() {
        // Set before launch, so the application start reads external storage.
        UserPrefs.setUserStoreDirectoryType("0");
        ActivityController<WebViewActivity> c = startAgreed();
        WebViewActivity a = c.get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(StoragePermissionHelper.REQUEST_CODE_STORAGE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Idling runs any posted work. The page still must not load while the permission is
        // unanswered.
        AppRun.idle();
        assertNull(AppRun.shadow(a).getLastLoadedUrl());

        // The permission is granted in the shadow as well, so checks made after the callback agree
        // with the result passed to it.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting prepares the web resources and loads the home page.
        assertTrue(AppRun.waitForPageUrl(a).endsWith("/.app/2080201/index.html#/"));
        assertTrue(new File(ContentDir.getWebAppDir(), "index.html").isFile());
        c.pause().stop().destroy();
    }

    @Test
    public void externalStorageDeniedShowsToastAndCloses() {
        UserPrefs.setUserStoreDirectoryType("0");
        ActivityController<WebViewActivity> c = startAgreed();
        WebViewActivity a = c.get();
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(StoragePermissionHelper.REQUEST_CODE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        AppRun.idle();
        assertNull(AppRun.shadow(a).getLastLoadedUrl());
        c.pause().stop().destroy();
    }

    @Test
    public void urlExtraLoadsThatPageWithTheBridgeWithoutLocalServer() throws Exception {
        // Here false means already agreed, so no terms dialog shows.
        UserPrefs.setConfirmTermsOfService(false);
        String page = MainApplication.serverAddress + "/other.html"; // a page of the app's server
        ActivityController<WebViewActivity> c = launch(new Intent(MainApplication.getInstance(), WebViewActivity.class)
                .putExtra("url", page));
        WebViewActivity a = c.get();
        assertEquals(page, AppRun.waitForPageUrl(a));
        // The connection must fail: a page from the app's server is loaded without starting the
        // local web server.
        try (Socket ignored = new Socket("127.0.0.1", LocalWebServer.getPort())) {
            fail("local server running");
        } catch (java.io.IOException expected) {
        }
        // The bridge works on this page too; both Device calls answer with retCode 0.
        AppRun.pageLoaded(a);
        JSONObject answer = AppRun.call(a, "Device", "getClientType", new JSONObject());
        assertEquals(0, answer.getInt("retCode"));
        assertEquals(0, AppRun.call(a, "Device", "checkUpdate", new JSONObject()).getInt("retCode"));
        c.pause().stop().destroy();
    }

    @Test
    public void urlExtraOfAnotherSiteStartsTheHomePage() {
        UserPrefs.setConfirmTermsOfService(false);
        ActivityController<WebViewActivity> c = launch(new Intent(MainApplication.getInstance(), WebViewActivity.class)
                .putExtra("url", "https://elsewhere.example/page.html"));
        // A url extra on another host is ignored, and the home page from the local server loads
        // instead.
        assertTrue(AppRun.waitForPageUrl(c.get()).endsWith("/.app/2080201/index.html#/"));
        c.pause().stop().destroy();
    }
}
