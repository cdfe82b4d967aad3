// Stand-in for the Aliyun SLS post result (not served): handed to the callback when the store took the logs.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
