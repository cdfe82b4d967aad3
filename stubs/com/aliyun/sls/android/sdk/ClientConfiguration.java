// Stand-in for the Aliyun SLS log client's configuration (not served).
package com.aliyun.sls.android.sdk;

public class ClientConfiguration {

    /** Which networks may carry posts. */
    public enum NetworkPolicy {
        WWAN_OR_WIFI
    }

    int connectionTimeout = 15000;
    int socketTimeout = 15000;
    int maxConcurrentRequest = 5;
    int debugLevel;
    boolean httpDns;
    NetworkPolicy networkPolicy = NetworkPolicy.WWAN_OR_WIFI;

    /** Connection timeout, ms. */
    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    /** Socket (read) timeout, ms. */
    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    /** Maximum number of posts running at once. */
    public void setMaxConcurrentRequest(int max) {
        maxConcurrentRequest = Math.max(1, max);
    }

    /** Above 0, each post is written to logcat. */
    public void setDebugLevel(int level) {
        debugLevel = level;
    }

    /** HTTPDNS switch; kept only, this stand-in resolves names plainly. */
    public void setHttpDnsEnable(boolean enable) {
        httpDns = enable;
    }

    public void setConnectType(NetworkPolicy policy) {
        networkPolicy = policy;
    }
}
