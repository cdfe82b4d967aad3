// Stand-in for the Baichuan trade SDK (not served): opens the URL with an ACTION_VIEW intent, in the
// Taobao app when the show params name client type "taobao", and reports through the callback.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    /** Failure code: the SDK was not initialised, or nothing could open the URL. */
    private static final int ERROR_OPEN = -1;

    public static void openByUrl(Activity activity, String title, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        if (!AlibcTradeSDK.initialized) {
            callback.onFailure(ERROR_OPEN, "trade SDK not initialised");
            return;
        }
        // Only url and the client type in showParams count here; the WebView and its clients,
        // taokeParams and trackParams are ignored, so no pid goes with the page as it would
        // through the Baichuan SDK.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (showParams != null && "taobao".equals(showParams.getClientType())) {
            intent.setPackage("com.taobao.taobao");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(ERROR_OPEN, "no app can open " + url);
            return;
        }
        callback.onTradeSuccess(new AlibcTradeResult());
    }
}
