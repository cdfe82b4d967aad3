/*
 * Drives the Device, App and Env bridge calls of WebViewActivity under Robolectric and checks each
 * JSON answer field by field. Every test launches the app through launch() and sets device state
 * first through shadows of the connectivity, telephony, clipboard, notification, location and
 * package services. The static helpers launch, register, args, call, check and clearUserPrefs are
 * shared with the other test classes. afterPermission sends a call, feeds the activity a granted
 * or refused permission result, then parses the callback's JSON out of the last script run.
 * tearDown destroys the activity, stops any backend and wipes the stored preferences.
 */
package com.dorritix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dorritix.backend.BackendStandIn;
import com.dorritix.model.ContentDir;
import com.dorritix.townmall.R;
import com.dorritix.util.UserPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device, clipboard, location, network, image and env jobs, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Base64 text of the image used by the download and save tests; saveBigImg receives it split
     * at character 30 into two chunks.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Robolectric's application for the running test; the shadowed system services below are all
     * taken from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(), so it stays null in a test that never launches, which tearDown checks.
     */
    private ActivityController<WebViewActivity> controller;
    /**
     * Made only by the download test; null elsewhere, which tearDown checks before stopping it.
     */
    private BackendStandIn backend;

    /** Launches the app with storage mounted, agrees to the terms when asked, lets the home page load. */
    static ActivityController<WebViewActivity> launch() {
        // Set before the activity is built, because setup() runs create, start, resume and visible
        // at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, launcher).setup();
        // The terms dialog, when the stored flag asks for it, is the latest dialog shown during
        // setup; its confirm button is clicked before waiting for the page.
        if (UserPrefs.isConfirmTermsOfService()) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits first for a page URL and then for its load to finish, so bridge calls made
        // afterwards reach a loaded page.
        AppRun.waitForPageUrl(c.get());
        AppRun.pageLoaded(c.get());
        return c;
    }

    private WebViewActivity start() {
        // Keeps the controller in the field so tearDown can destroy it.
        return (controller = launch()).get();
    }

    /** UserPrefs keeps the first test's application in a static: clear its preferences for the next test. */
    static void clearUserPrefs() throws Exception {
        // Reads a private static field by reflection, so a rename of that field fails here with
        // NoSuchFieldException.
        Field app = UserPrefs.class.getDeclaredField("app");
        // get(null) works because the field is static; commit() rather than apply() writes the
        // cleared preferences synchronously, before the next test launches.
        app.setAccessible(true);
        ((Context) app.get(null)).getSharedPreferences("userdata", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() throws Exception {
        // Lifecycle steps run in order pause, stop, destroy, as the platform would.
        if (controller != null) controller.pause().stop().destroy();
        if (backend != null) backend.stop();
        clearUserPrefs();
    }

    /** JPush's onRegister, as its receiver gets it. */
    static void register(String id) {
        Application app = RuntimeEnvironment.getApplication();
        // Targets the app's own package and uses the package name as category, with message_type
        // "register" and the registration id extra.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("message_type", "register")
                .putExtra("cn.jpush.android.REGISTRATION_ID", id));
        // The broadcast is only queued; idling lets it reach the receiver before the test asks for
        // registrationID.
        AppRun.idle();
    }

    /**
     * Reads keys and values in pairs, e.g. args("data", "copy 123") gives {"data":"copy 123"} and
     * no arguments give {}; every key must be a String and an odd count runs past the array.
     */
    static JSONObject args(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject call(WebViewActivity a, String plugin, String action, Object... kv) throws Exception {
        // AppRun.call sends the call and returns its answer as JSON.
        return AppRun.call(a, plugin, action, args(kv));
    }

    /** Asserts fields of an answer, compared as text. */
    static void check(JSONObject o, Object... kv) {
        // Both sides go through String.valueOf, so an expected 16 passes only if the answer gives
        // "16" (16.0 would fail), and a missing field reads as "null"; the key is the failure
        // message.
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i].toString(), String.valueOf(kv[i + 1]), String.valueOf(o.opt((String) kv[i])));
    }

    /** A call that asks for a permission: Android's result (granted or refused) comes, then the answer. */
    private static JSONObject afterPermission(WebViewActivity a, String plugin, String action, int requestCode,
                                              String permission, boolean granted, Object... kv) throws Exception {
        // A unique callback id from nanoTime, so the wait below tells this answer from any earlier
        // one.
        String id = "cb" + System.nanoTime();
        // Loads the call URL directly instead of AppRun.call, because the answer only comes after
        // the permission result fed in below.
        AppRun.load(a, AppRun.callUrl(plugin, action, id, args(kv)));
        assertEquals(requestCode, shadowOf(a).getLastRequestedPermission().requestCode);
        // Granted before the result is delivered, so a permission check inside the handler already
        // sees it held.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED.
        a.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{granted ? 0 : -1});
        AppRun.waitFor(() -> AppRun.lastJs(a).contains("\"" + id + "\""));
        String js = AppRun.lastJs(a);
        // Takes the text after the first comma up to the last ')'; for a script like
        // f("cb1",{"retCode":1}) that yields {"retCode":1}, so the id must hold no comma.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
    }

    private void setNetwork(int type, int telephonyType) {
        // A negative type means no active network (null); any other type gives a connected
        // NetworkInfo of that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
                ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The telephony network type is what tells mobile generations apart, e.g. LTE for the "4g"
        // push.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(telephonyType);
        // CONNECTIVITY_ACTION tells the app's receiver that the network changed; idling delivers
        // it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 gives null instead of a body.
        return conn.getResponseCode() == 200 ? conn.getInputStream().readAllBytes() : null;
    }

    @Test
    public void deviceInfoAndVersions() throws Exception {
        // At xxhdpi one dp is 3 px, giving pixelRatio 3.0 and screenWidth 360; a 24 dp status bar
        // taken from 640 leaves windowHeight 616.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        PackageInfo tb = new PackageInfo();
        tb.packageName = "com.taobao.taobao";
        // Installs only that package, so hasTB answers 1 and hasWX 0.
        shadowOf(app.getPackageManager()).installPackage(tb);
        // Set before launch so getNetworkInfo below answers wifi.
        setNetwork(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        WebViewActivity a = start();
        // Registered after launch so the app's receiver is in place and stores reg-1.
        register("reg-1");

        // windowHeight: 640 less the status bar
        check(call(a, "Device", "getDeviceInfo"), "brand", "robolectric", "pixelRatio", "3.0", "screenWidth", 360,
                "statusBarHeight", 24, "windowHeight", 616, "fontSizeSetting", 16, "hasTB", 1, "hasWX", 0, "registrationID", "reg-1");

        String base = call(a, "Device", "getLocalUrlInfo").getString("localUrlBase");
        // The launched page must itself come from under the local URL base.
        assertTrue(AppRun.shadow(a).getLastLoadedUrl().startsWith(base + "/"));
        // The path segment 2080201 is the same number getAppVersion answers below.
        assertTrue(new String(get(base + "/.app/2080201/index.html")).contains("<html>"));
        check(call(a, "Device", "getClientType"), "clientType", 0);
        check(call(a, "Device", "getAppVersion"), "appVersion", 2080201, "channel", 1001); // the manifest's UMENG_CHANNEL
        check(call(a, "Device", "getNetworkInfo"), "networkType", "wifi", "isConnected", true);
    }

    @Test
    public void clipboardRoundTrip() throws Exception {
        WebViewActivity a = start();
        // An empty clipboard answers an empty string rather than an error.
        check(call(a, "Device", "getClipboardData"), "data", "");
        call(a, "Device", "setClipboardData", "data", "copy 123");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        String data = call(a, "Device", "getClipboardData").getString("data");
        // setClipboardData stores plain text, but getClipboardData answers it Base64-encoded.
        assertEquals("copy 123", new String(Base64.decode(data, Base64.DEFAULT)));
    }

    @Test
    public void notifySettingAndOpenSetting() throws Exception {
        WebViewActivity a = start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        // Disabled notifications answer 61101; enabled ones answer 0.
        check(call(a, "Device", "getNotify"), "retCode", 61101);
        shadowOf(nm).setNotificationsEnabled(true);
        check(call(a, "Device", "getNotify"), "retCode", 0);

        check(call(a, "App", "openSetting"), "retCode", 0);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // openSetting must open this app's notification settings, naming the package in the extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void getLocationByPermissionAndFix() throws Exception {
        WebViewActivity a = start();
        // With rationale still to be shown a refusal can be asked again, answered retCode 1;
        // request code 998 is used each time.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        check(afterPermission(a, "Device", "getLocation", 998, FINE, false), "retCode", 1);
        // refused with "never ask again"
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        check(afterPermission(a, "Device", "getLocation", 998, FINE, false), "retCode", 2);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers on but no last known location on either, so the granted call answers 4.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        check(afterPermission(a, "Device", "getLocation", 998, FINE, true), "retCode", 4); // no fix

        // a GPS fix while the network provider has none
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The permission was granted above, so this plain call needs no request and answers with
        // the GPS fix.
        check(call(a, "Device", "getLocation"), "retCode", 0, "latitude", 30.25, "longitude", 120.5);
    }

    @Test
    public void downLoadImgServedLocallyThenDeleted() throws Exception {
        backend = new BackendStandIn();
        backend.start();
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        // The backend serves the image's bytes at /img/a.png.
        backend.putFile("/img/a.png", png);
        WebViewActivity a = start();

        JSONObject saved = call(a, "App", "downLoadImg", "url", backend.url() + "/img/a.png");
        String id = saved.getString("id");
        // The local URL is built from the answered id and the .png extension.
        check(saved, "retCode", 0, "localUrl", "/resource/.pic/" + id + ".png");
        String base = call(a, "Device", "getLocalUrlInfo").getString("localUrlBase");
        // The file served back under the local base must be byte for byte the downloaded one.
        assertArrayEquals(png, get(base + saved.getString("localUrl")));
        // A path the backend holds no file for answers -1.
        check(call(a, "App", "downLoadImg", "url", backend.url() + "/no.png"), "retCode", -1);
        // the connection drops part way: no part-written picture is left to pass for a whole one
        backend.putBrokenFile("/img/b.png", Arrays.copyOf(png, 20));
        File pics = new File(ContentDir.getPicPath(id)).getParentFile();
        // Counts the picture folder's entries before the broken download, so the assertion after
        // it proves no new file stayed.
        int count = pics.list().length;
        check(call(a, "App", "downLoadImg", "url", backend.url() + "/img/b.png"), "retCode", -1);
        assertEquals(count, pics.list().length);

        File pic = new File(ContentDir.getPicPath(id));
        // An id stepping out with "../" is refused with -1 and the picture stays.
        check(call(a, "App", "deleteImg", "id", "../.pic/" + id), "retCode", -1);
        assertTrue(pic.exists());
        check(call(a, "App", "deleteImg", "id", id), "retCode", 0);
        assertFalse(pic.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the image as Android does
    public void saveImgJoinsChunksIntoGallery() throws Exception {
        WebViewActivity a = start();
        // The shadow resolver records every insert, showing when the gallery gets the image.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // the first chunk asks for the storage permission
        check(afterPermission(a, "App", "saveBigImg", StoragePermissionHelper.REQUEST_CODE_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true, "img", PNG.substring(0, 30), "current", 0, "allLength", 2), "retCode", 0);
        // The first of two chunks answers 0 but nothing is inserted until the last chunk arrives.
        assertTrue(resolver.getInsertStatements().isEmpty());

        check(call(a, "App", "saveBigImg", "img", PNG.substring(30), "current", 1, "allLength", 2), "retCode", 0);
        // The second chunk completes the text, and only then is one row inserted into external
        // images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());

        // a file in place of the picture folder: the image cannot be written
        File folder = new File(ContentDir.getSharePicPath("x")).getParentFile();
        // delete() succeeds only on an empty folder, so the assertion proves the swap to a plain
        // file took place.
        assertTrue(folder.delete() && folder.createNewFile());
        // A single-chunk save into the blocked folder answers 30702 and adds no insert, leaving
        // the count at 1.
        check(call(a, "App", "saveImg", "img", PNG, "current", 0, "allLength", 1), "retCode", 30702);
        assertEquals(1, resolver.getInsertStatements().size());
    }

    @Test
    public void envGetHostAnswersServerAddress() throws Exception {
        WebViewActivity a = start();
        // the manifest's SERVER_ADDRESS
        check(call(a, "Env", "getHost"), "host", "http://127.0.0.1:8765");
    }

    @Test
    public void connectivityChangeSentAsWltz() throws Exception {
        WebViewActivity a = start();
        // Every network change pushes a wltz message whose content names the new network type.
        setNetwork(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        check(AppRun.lastPush(a), "pushType", "wltz", "content", "wifi");
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        check(AppRun.lastPush(a), "content", "4g");
        // A negative type clears the active network, pushed as "none".
        setNetwork(-1, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        check(AppRun.lastPush(a), "content", "none");
        check(call(a, "Device", "getNetworkInfo"), "networkType", "none", "isConnected", false);
    }
}
