// Stand-in for the Aliyun SLS log client (not served): posts each log group as JSON to
// <endpoint>/projects/<project>/logstores/<store> over plain HTTP, on its own threads, and calls the
// callback's success or failure. The system property sls.endpoint, when set, replaces the endpoint
// the app gives (a run points it at the backend stand-in on this machine).
package com.aliyun.sls.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LOGClient {
    private final Context context;
    private final String endpoint;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    /**
     * credentialProvider is never read, so posts go out unsigned, while the Aliyun SLS client
     * signs each request with the access key it is given.
     */
    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.context = context;
        this.endpoint = endpoint;
        this.conf = conf;
        this.executor = Executors.newFixedThreadPool(conf.maxConcurrentRequest, r -> {
            Thread t = new Thread(r, "sls-post");
            t.setDaemon(true);
            return t;
        });
    }

    /** Posts the request's log group asynchronously; the callback runs on the posting thread. */
    public void asyncPostLog(final PostLogRequest request,
                             final CompletedCallback<PostLogRequest, PostLogResult> callback) {
        executor.execute(() -> {
            try {
                post(request);
            } catch (LogException e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onSuccess(request, new PostLogResult());
        });
    }

    private void post(PostLogRequest request) throws LogException {
        if (!networkAvailable()) {
            throw new LogException("no network allowed by " + conf.networkPolicy, null);
        }
        String base = System.getProperty("sls.endpoint", endpoint);
        String url = base.replaceAll("/+$", "") + "/projects/" + request.project + "/logstores/" + request.logStore;
        byte[] body = request.logGroup.toJsonString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (SLSLog.enabled || conf.debugLevel > 0) {
            Log.d("SLS", "POST " + url + " (" + body.length + " bytes)");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(conf.connectionTimeout);
            conn.setReadTimeout(conf.socketTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new LogException("HTTP " + code + ": " + read(conn.getErrorStream()), null);
            }
            read(conn.getInputStream());
        } catch (IOException e) {
            throw new LogException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** WWAN_OR_WIFI: any connected network will do. Without a context there is nothing to check. */
    private boolean networkAvailable() {
        Context c = context != null ? context : SLSDatabaseManager.getInstance().getContext();
        if (c == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = is.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }
}
