/*
 * Shows an authorisation page in a WebView and finishes with RESULT_OK and the decoded
 * access_token as soon as any loaded or redirected URL carries one. Both URL hooks feed takeToken,
 * so the token is caught whether the redirect goes through shouldOverrideUrlLoading or only
 * reaches onPageStarted.
 */
package com.dorritix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.dorritix.base.BaseActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the Taobao authorisation page given in the extra "url". When the page redirects to a URL
 * carrying access_token (in the query or the fragment) the token is returned in the result's
 * "access_token"; closing it before that returns no data.
 */
public class TBAutoWebViewActivity extends BaseActivity {

    /**
     * Example: a URL ending in #access_token=ab%2Bc&expires_in=60 gives group ab%2Bc, which
     * Uri.decode turns into ab+c.
     */
    private static final Pattern TOKEN = Pattern.compile("[?#&]access_token=([^&#]+)");

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the token URL.
                return takeToken(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                takeToken(url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Finishes with the token if the URL carries one. */
    private boolean takeToken(String url) {
        // A null URL never matches.
        Matcher m = TOKEN.matcher(url == null ? "" : url);
        if (!m.find()) {
            return false;
        }
        setResult(RESULT_OK, new Intent().putExtra("access_token", Uri.decode(m.group(1))));
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
