// Stand-in for the Aliyun SLS log client's local set-up (not served). This stand-in keeps no store of
// unsent logs (a failed post is reported to its callback); it keeps the app context, which clients
// built without one use for their network check.
package com.aliyun.sls.android.sdk;

import android.content.Context;

public class SLSDatabaseManager {
    private static final SLSDatabaseManager instance = new SLSDatabaseManager();
    private Context context;

    public static SLSDatabaseManager getInstance() {
        return instance;
    }

    Context getContext() {
        return context;
    }

    public void setupDB(Context context) {
        this.context = context.getApplicationContext();
    }
}
