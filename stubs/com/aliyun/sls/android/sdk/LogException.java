// Stand-in for the Aliyun SLS log client's error (not served): why a post failed.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
