/*
 * Wraps the Qiyu Unicorn SDK in one shared instance. init starts the SDK with the app key,
 * openService opens the customer service chat screen, and unread-count listeners are passed
 * through. init has to run before openService. openService keeps only its latest listener
 * registered, removing the one from its previous call first.
 */
package com.dorritix.view.chat;

import android.app.Activity;
import android.app.Application;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;

/**
 * Customer service (Qiyu): starts the SDK, opens the chat and passes unread-count listeners on.
 */
public class ChatServiceManager {

    private static final String QIYU_APP_KEY = "YOUR_QIYU_APP_KEY";
    private static final ChatServiceManager INSTANCE = new ChatServiceManager();

    // The listener given by the last openService; replaced on each call so they do not pile up.
    private UnreadCountChangeListener serviceListener;

    public static ChatServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        Unicorn.init(application, QIYU_APP_KEY);
    }

    /** Adds the listener, or removes it when add is false. */
    public void setUnreadListener(UnreadCountChangeListener listener, boolean add) {
        // Listeners added here directly are not tracked, so the caller must remove them by calling
        // again with add false.
        Unicorn.addUnreadCountChangeListener(listener, add);
    }

    public void openService(Activity activity, UnreadCountChangeListener listener) {
        if (serviceListener != null) {
            setUnreadListener(serviceListener, false);
        }
        serviceListener = listener;
        setUnreadListener(listener, true);
        Unicorn.openServiceActivity(activity, "在线客服");
    }
}
