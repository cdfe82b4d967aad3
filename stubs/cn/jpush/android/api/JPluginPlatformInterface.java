// Stand-in for the JPush client SDK (not served): the vendor push channel helper. This stand-in has
// no vendor channel, so there is nothing to connect on start or release on stop.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPluginPlatformInterface {

    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
