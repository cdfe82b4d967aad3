// Stand-in for the Taobao login SDK (not served): the application context MemberSDK.init was given.
package com.ali.auth.third.core.context;

import android.content.Context;

public class KernelContext {

    /** Set by MemberSDK.init. */
    public static volatile Context context;

    /** Null until MemberSDK.init has run. */
    public static Context getApplicationContext() {
        return context;
    }
}
