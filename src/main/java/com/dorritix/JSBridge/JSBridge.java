/*
 * Receives page calls as URLs, runs the matching plugin and sends answers back as JavaScript.
 * interceptUrl parses a bridge URL into plugin, action, callbackId and args, then posts execute to
 * the main thread. execute looks up the plugin's class in the config the constructor read once,
 * creates the plugin and lets it answer through a CallbackContext. Every answer and script goes
 * through evaluate, which also switches to the main thread. injectJs must run on each new page
 * before the page calls LDJSBridge.call.
 */
package com.dorritix.JSBridge;

import android.net.Uri;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the page and the plugins. The page calls native code by loading
 * ldjsbridge://PLUGIN/ACTION?callbackId=ID&args=URL_ENCODED_JSON;
 * the plugin's class comes from the config asset ({"Plugin": "class name"}), and the answer is
 * evaluated in the page as window.LDJSBridge.callback(id, json).
 */
public class JSBridge {

    /**
     * Used both by interceptUrl's prefix test and in the URLs BRIDGE_JS builds, so the two always
     * agree.
     */
    public static final String SCHEME = "ldjsbridge";

    private static final String TAG = "JSBridge";

    /**
     * The page's side: LDJSBridge.call(plugin, action, args, cb) loads the call's URL in a hidden
     * iframe; LDJSBridge.callback(id, result) hands an answer to the call's cb once.
     */
    private static final String BRIDGE_JS = "(function(){if(window.LDJSBridge)return;var cbs={},seq=0;"
            + "window.LDJSBridge={call:function(plugin,action,args,cb){var id='cb'+(++seq);if(cb)cbs[id]=cb;"
            + "var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + SCHEME + "://'+plugin+'/'+action+'?callbackId='+id+'&args='+encodeURIComponent(JSON.stringify(args||{}));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);},"
            + "callback:function(id,result){var cb=cbs[id];delete cbs[id];if(cb)cb(result);}};})();";

    private final WebView webView;
    private final BridgeHost host;
    /**
     * Maps plugin name to class name; it is empty when the asset can't be read or parsed, and
     * every call then gets an error answer.
     */
    private final JSONObject plugins;

    public JSBridge(WebView webView, BridgeHost host, String configAsset) {
        this.webView = webView;
        this.host = host;
        this.plugins = readConfig(configAsset);
    }

    private JSONObject readConfig(String asset) {
        try (InputStream in = host.getContext().getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "cannot read plugin config " + asset, e);
            return new JSONObject();
        }
    }

    /**
     * Runs the call a bridge URL names, on the main thread.
     *
     * @return false for any URL that is not a bridge call
     */
    public boolean interceptUrl(String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        final String plugin = uri.getHost();
        final String action = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        final CallbackContext callbackContext = new CallbackContext(this, uri.getQueryParameter("callbackId"));
        String args = uri.getQueryParameter("args");
        final JSBridgeParams params;
        try {
            // Missing or empty args give empty params, not an error.
            params = new JSBridgeParams(args == null || args.isEmpty() ? null : new JSONObject(args));
        } catch (JSONException e) {
            sendError(callbackContext, "bad args: " + args);
            // Still returns true: the URL was a bridge call, and it is answered with an error
            // instead of being run.
            return true;
        }
        host.getActivity().runOnUiThread(() -> execute(plugin, action, params, callbackContext));
        return true;
    }

    private void execute(String plugin, String action, JSBridgeParams args, CallbackContext callbackContext) {
        String className = plugins.optString(plugin, null);
        try {
            if (className != null) {
                // Creates a new instance for each call through the public no-argument constructor.
                // A class that is missing, lacks that constructor or isn't a PluginBase throws,
                // and the catch below answers the call.
                PluginBase instance = (PluginBase) Class.forName(className).getDeclaredConstructor().newInstance();
                if (instance.execute(action, args, callbackContext)) {
                    return;
                }
            }
            // Reached for an unknown plugin name, or when the plugin's execute returned false.
            sendError(callbackContext, "no such plugin action: " + plugin + "." + action);
        } catch (Exception e) {
            Log.e(TAG, plugin + "." + action + " failed", e);
            sendError(callbackContext, plugin + "." + action + " failed: " + e);
        }
    }

    private void sendError(CallbackContext callbackContext, String message) {
        Log.w(TAG, message);
        try {
            // Error answers always have the shape {"retCode":-1,"errMsg":message}.
            callbackContext.sendResult(new JSONObject().put("retCode", -1).put("errMsg", message));
        } catch (JSONException e) {
            Log.e(TAG, "cannot answer " + message, e);
        }
    }

    /**
     * Hands a call's JSON answer to the page's callback.
     */
    void callback(String callbackId, String json) {
        // quote turns the id into a JS string literal; json goes in as raw text, so it must
        // already be valid JSON.
        evaluate("window.LDJSBridge.callback(" + JSONObject.quote(callbackId) + "," + json + ")");
    }

    /**
     * Puts the page's side of the bridge in (after each page load).
     */
    public void injectJs() {
        // BRIDGE_JS returns at once if window.LDJSBridge already exists, so injecting twice on one
        // page keeps its pending callbacks.
        evaluate(BRIDGE_JS);
    }

    /**
     * Fires a DOM event of that name on the page's document.
     */
    public void dispatchEvent(String name) {
        evaluate("document.dispatchEvent(new Event(" + JSONObject.quote(name) + "))");
    }

    private void evaluate(final String js) {
        // evaluateJavascript is called on the main thread; the null callback discards the script's
        // value.
        host.getActivity().runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }
}
