/*
 * Tests the page's key-value storage, reached through the bridge's "Store" actions, and the push
 * records kept for the page. The cases cover an activity's life, a rebuilt application and a
 * database file from schema version 1. Every test starts from BridgeTest.newProcess, starts a
 * WebViewActivity with BridgeTest.start, marks its page loaded and then talks to it only through
 * AppRun.call. store wraps each call and fails the test unless the answer's retCode is 0, and get
 * builds on store, so every read is a check too. Each test ends by pausing, stopping and
 * destroying the activity it started.
 */
package com.dorritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dorritix.db.DataHelper;
import com.google.gson.Gson;
import com.dorritix.greendao.WebAppDataDao;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.database.StandardDatabase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The page's storage and the push records, kept with greenDAO, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.PageScripts.class)
public class StoreTest {

    @Before
    public void before() throws Exception {
        // The same reset that restartApp uses, so each test begins as a fresh process instead of
        // sharing the previous test's state.
        BridgeTest.newProcess();
    }

    /**
     * The app started again in a new process on the same files: a new MainApplication (Robolectric
     * keeps one application per test, so it is built here) without the old process's database and threads.
     */
    private void restartApp() throws Exception {
        BridgeTest.newProcess();
        MainApplication app = new MainApplication();
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection. It
        // must run before onCreate, because until it is attached the application has no base
        // context and so no files or preferences.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
    }

    /**
     * Marks the page loaded before handing back the activity; every test calls this before its
     * first AppRun.call on that activity.
     */
    private static WebViewActivity loaded(ActivityController<WebViewActivity> c) {
        AppRun.pageLoaded(c.get());
        return c.get();
    }

    /**
     * A null key or value goes to JSONObject.put, which removes the name rather than storing null,
     * so the argument simply lacks that field. Asserting retCode 0 here means every call through
     * store must answer success, including the one made while the database cannot open.
     */
    private static JSONObject store(WebViewActivity a, String action, String key, String value) throws Exception {
        JSONObject answer = AppRun.call(a, "Store", action, new JSONObject().put("key", key).put("value", value));
        assertEquals(0, answer.getInt("retCode"));
        return answer;
    }

    /**
     * A key that was removed or never set answers an empty string with retCode 0, as the first
     * test checks.
     */
    private static String get(WebViewActivity a, String key) throws Exception {
        return store(a, "getStorage", key, null).getString("value");
    }

    @Test
    public void storageSetGetReplaceListAndRemove() throws Exception {
        ActivityController<WebViewActivity> c = BridgeTest.start();
        WebViewActivity a = loaded(c);
        // Setting a twice must replace its value: the key list below still holds a and b once
        // each, and a reads 2.
        store(a, "setStorage", "a", "1");
        store(a, "setStorage", "b", "x");
        store(a, "setStorage", "a", "2");
        assertEquals("2", get(a, "a"));
        // getStorageKeys answers the keys, as JSON text
        String[] listed = new Gson().fromJson(store(a, "getStorageKeys", null, null).getString("value"), String[].class);
        // Sorted first, since the test does not rely on the order in which the keys come back.
        Arrays.sort(listed);
        assertArrayEquals(new String[]{"a", "b"}, listed);
        store(a, "removeStorage", "b", null);
        assertEquals("", get(a, "b"));
        assertEquals("", get(a, "never-set"));
        c.pause().stop().destroy();
    }

    @Test
    public void aFailedOpenLeavesTheDatabaseToOpenNextTime() throws Exception {
        ActivityController<WebViewActivity> c = BridgeTest.start();
        WebViewActivity a = loaded(c);
        // once, a folder stands where the database file is
        File file = MainApplication.getInstance().getDatabasePath(DataHelper.DATABASE_NAME);
        File moved = new File(file.getPath() + ".moved");
        // renameTo and mkdir both return false on failure, so the assert stops the test if the
        // folder could not take the file's place.
        assertTrue(file.renameTo(moved) && file.mkdir());
        // This set meets a folder where the database file should be, yet store still demands
        // retCode 0; its value is never read back.
        store(a, "setStorage", "a", "lost");
        // Puts the real file back. The next set must open the database afresh instead of staying
        // on the failed first try, and reading 1 shows that it did.
        assertTrue(file.delete() && moved.renameTo(file));
        store(a, "setStorage", "a", "1");
        assertEquals("1", get(a, "a"));
        c.pause().stop().destroy();
    }

    @Test
    public void storedValuesSurviveARestart() throws Exception {
        ActivityController<WebViewActivity> c = BridgeTest.start();
        store(loaded(c), "setStorage", "token", "kept");
        c.pause().stop().destroy();

        // The first activity is gone before the rebuild, so only what the first application wrote
        // to its files can bring token back.
        restartApp();
        c = BridgeTest.start();
        assertEquals("kept", get(loaded(c), "token"));
        c.pause().stop().destroy();
    }

    @Test
    public void backgroundPushRecordsGoToThePageOnItsFirstLoadThenAreDeleted() throws Exception {
        ActivityController<WebViewActivity> c = BridgeTest.start();
        AppRun.call(loaded(c), "User", "userLogin", new JSONObject().put("token", "t1").put("phone", "13800000000"));
        c.pause().stop().destroy();

        // later the process is started for a push alone, with no activity
        restartApp();
        String extra = new JSONObject().put("touchExtra", new JSONObject().put("msgNo", "m1")
                .put("businessType", 4).put("title", "T").put("message", "M").toString()).toString();
        // The broadcast that JPushMessageReceiver turns into a custom message: message_type
        // "message", with the payload in cn.jpush.android.EXTRA. Here the payload is JSON text
        // whose touchExtra field is itself JSON text.
        MainApplication.getInstance().sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .setPackage(MainApplication.getInstance().getPackageName())
                .putExtra("message_type", "message").putExtra("cn.jpush.android.EXTRA", extra));
        // Runs before any activity starts, so the page's first load must find the push in the
        // stored records.
        AppRun.idle();

        c = BridgeTest.start();
        WebViewActivity a = loaded(c);
        // The page's first hxtz message: an empty message and a messageArray holding the broadcast
        // extra exactly as it was sent.
        JSONObject hx = new JSONObject(AppRun.pushes(a, "hxtz").get(0));
        assertEquals("", hx.getString("message"));
        assertEquals(1, hx.getJSONArray("messageArray").length());
        assertEquals(extra, hx.getJSONArray("messageArray").getString(0));

        // back to the app later: the records were deleted
        c.pause().stop().restart().resume();
        AppRun.idle();
        List<String> sent = AppRun.pushes(a, "hxtz");
        assertEquals(2, sent.size());
        assertEquals(0, new JSONObject(sent.get(1)).getJSONArray("messageArray").length());
        c.pause().stop().destroy();
    }

    @Test
    public void databaseUpgradeKeepsStoredValues() throws Exception {
        // a database left by an earlier version of the app (schema version 1)
        File file = MainApplication.getInstance().getDatabasePath(DataHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        // The table is made with greenDAO's own createTable for WebAppDataDao and given one row,
        // k=v, so only the schema version marks the file as old.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        WebAppDataDao.createTable(new StandardDatabase(old), false);
        old.execSQL("INSERT INTO WEB_APP_DATA (KEY, VALUE) VALUES (?, ?)", new Object[]{"k", "v"});
        // Version 1 on the file makes the app's open helper see an older schema. Reading v
        // afterwards shows the upgrade kept the row, and setting k2 shows the table still takes
        // writes.
        old.setVersion(1);
        old.close();

        ActivityController<WebViewActivity> c = BridgeTest.start();
        WebViewActivity a = loaded(c);
        assertEquals("v", get(a, "k"));
        store(a, "setStorage", "k2", "v2");
        assertEquals("v2", get(a, "k2"));
        c.pause().stop().destroy();
    }
}
