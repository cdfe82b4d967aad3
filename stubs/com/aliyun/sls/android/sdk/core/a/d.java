// Stand-in for the Aliyun SLS plain access-key credential provider (not served).
package com.aliyun.sls.android.sdk.core.a;

public class d {
    public final String accessKeyId;
    public final String accessKeySecret;

    public d(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
