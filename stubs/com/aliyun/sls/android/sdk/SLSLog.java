// Stand-in for the Aliyun SLS log client's debug-log switch (not served).
package com.aliyun.sls.android.sdk;

public class SLSLog {
    static volatile boolean enabled;

    /** Turns on logcat output of each post. */
    public static void enableLog() {
        enabled = true;
    }
}
