package com.dorritix;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.dorritix.townmall.R;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test helper: plays the page's part against the app's WebView (Robolectric runs no JavaScript).
 */
public final class AppRun {
    private AppRun() {
    }

    /** The page WebView: the last view the activity added to R.id.ll. */
    public static WebView page(Activity activity) {
        // Relies on the activity adding the WebView as the last child of R.id.ll; any view added
        // after it would break the cast.
        ViewGroup ll = activity.findViewById(R.id.ll);
        return (WebView) ll.getChildAt(ll.getChildCount() - 1);
    }

    public static ShadowWebView shadow(Activity activity) {
        // getView() yields the android.webkit.WebView that Robolectric shadows. That shadow
        // records the loaded URL and the evaluated scripts.
        return Shadows.shadowOf((android.webkit.WebView) page(activity).getView());
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Polls for at most 15 seconds. Each round idles the looper, checks, then sleeps 20 ms, so
        // main-thread callbacks posted from background threads get to run. For example, a
        // condition that turns true on the third round returns after about 40 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String waitForPageUrl(Activity activity) {
        // Waits until the activity has loaded any URL, then returns the last one.
        waitFor(() -> shadow(activity).getLastLoadedUrl() != null);
        return shadow(activity).getLastLoadedUrl();
    }

    /** What the WebView does when the page has loaded. */
    public static void pageLoaded(Activity activity) {
        WebView view = page(activity);
        String url = shadow(activity).getLastLoadedUrl();
        // onPageStarted comes before onPageFinished, in the order a real load reports them, both
        // with the last loaded URL.
        view.getWebViewClient().onPageStarted(view, url, null);
        view.getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** A bridge call as the page makes it; returns the JavaScript the app evaluated in answer. */
    public static boolean load(Activity activity, String url) {
        WebView view = page(activity);
        // Returns whether the app's WebViewClient took the URL over: true for ldjsbridge calls,
        // false for pages left to the WebView.
        boolean handled = view.getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
        return handled;
    }

    public static String callUrl(String plugin, String action, String callbackId, JSONObject args) {
        return "ldjsbridge://" + plugin + "/" + action + "?callbackId=" + callbackId + "&args="
                + Uri.encode(args.toString());
    }

    /** Makes a bridge call and waits for the answer with this call's id. */
    public static JSONObject call(Activity activity, String plugin, String action, JSONObject args) throws Exception {
        // A fresh id per call, so the wait below matches this call's answer and not an earlier one
        // still held as the last script.
        String id = "cb" + System.nanoTime();
        load(activity, callUrl(plugin, action, id, args));
        waitFor(() -> lastJs(activity).contains("\"" + id + "\""));
        String js = lastJs(activity);
        // The answer has the shape window.LDJSBridge.callback("id",{...}); the text between the
        // first comma and the last ')' is the JSON object.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(')')));
    }

    public static String lastJs(Activity activity) {
        String js = shadow(activity).getLastEvaluatedJavascript();
        // Empty instead of null, so callers can use contains and startsWith directly.
        return js == null ? "" : js;
    }

    /** The push that sendToWeb last evaluated, decoded. */
    public static JSONObject lastPush(Activity activity) throws Exception {
        return decodePush(lastJs(activity));
    }

    private static JSONObject decodePush(String js) throws Exception {
        // A push has the shape vue.pushCourierMsg("..."), with Base64-encoded JSON between the
        // first and last double quote.
        String b64 = js.substring(js.indexOf('"') + 1, js.lastIndexOf('"'));
        return new JSONObject(new String(android.util.Base64.decode(b64, android.util.Base64.DEFAULT)));
    }

    /** Keeps every script evaluated in a WebView, in order (ShadowWebView keeps only the last). */
    @Implements(android.webkit.WebView.class)
    public static class PageScripts extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps getLastEvaluatedJavascript working for the other helpers.
            super.evaluateJavascript(script, callback);
        }
    }

    /** Every script evaluated in the activity's page; needs @Config(shadows = AppRun.PageScripts.class). */
    public static List<String> scripts(Activity activity) {
        // Without that config the shadow is a plain ShadowWebView and this cast fails.
        return ((PageScripts) shadow(activity)).scripts;
    }

    /** The contents of the pushes sendToWeb evaluated in the activity's page with this type, in order. */
    public static List<String> pushes(Activity activity, String type) throws Exception {
        List<String> found = new ArrayList<>();
        for (String js : scripts(activity)) {
            // Skips bridge answers and other scripts; only push calls are decoded.
            if (!js.startsWith("vue.pushCourierMsg(\"")) continue;
            JSONObject push = decodePush(js);
            if (type.equals(push.getString("pushType"))) found.add(push.getString("content"));
        }
        return found;
    }
}
