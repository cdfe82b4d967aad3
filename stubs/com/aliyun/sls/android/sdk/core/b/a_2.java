// Stand-in for the Aliyun SLS completion callback (not served): one of the two is called per post.
package com.aliyun.sls.android.sdk.core.b;

import com.aliyun.sls.android.sdk.LogException;

public interface a_2<R, S> {
    void a(R request, S result);

    void a(R request, LogException error);
}
