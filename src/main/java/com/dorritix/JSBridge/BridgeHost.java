/*
 * Gives JSBridge a Context for reading its config asset and an Activity for main-thread work.
 */
package com.dorritix.JSBridge;

import android.app.Activity;
import android.content.Context;

/**
 * The screen that owns a JSBridge: gives it a context (for assets) and the activity (for the main thread).
 */
public interface BridgeHost {
    Context getContext();

    Activity getActivity();
}
