// Stand-in for the JD Kepler SDK (not served): status of KeplerApiManager's page opening
// (0: the JD app was asked to open the URL; -1: nothing could open it, message says why).
package com.kepler.jd.Listener;

public interface OpenAppAction {

    void onStatus(int status, String message);
}
