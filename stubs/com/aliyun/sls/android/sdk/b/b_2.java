// Stand-in for the Aliyun SLS post request (not served): a log group for a project's log store.
package com.aliyun.sls.android.sdk.b;

public class b_2 {
    public final String project;
    public final String logStore;
    public final com.aliyun.sls.android.sdk.a.b_2 logGroup;

    public b_2(String project, String logStore, com.aliyun.sls.android.sdk.a.b_2 logGroup) {
        this.project = project;
        this.logStore = logStore;
        this.logGroup = logGroup;
    }
}
