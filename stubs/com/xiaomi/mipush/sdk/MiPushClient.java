// Stand-in for the Xiaomi push SDK (not served): the app never registers with Xiaomi push, so there
// is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** Null: no registration was made. */
    public static String getRegId(Context context) {
        // Always null in this stub; the real client returns the id once registration succeeds.
        return null;
    }
}
