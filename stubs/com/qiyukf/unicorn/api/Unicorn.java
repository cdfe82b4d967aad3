// Stand-in for the Qiyu customer-service SDK (not served): there is no chat server here. It keeps
// the unread count (a run sets it through setUnreadCount, as messages from the service would) and
// tells the listeners; opening the service records its title and marks everything read.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Unicorn {

    private static final List<UnreadCountChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile Context appContext;
    private static volatile int unreadCount;
    private static volatile String openedTitle;

    /** False, and nothing kept, without an app key. */
    public static boolean init(Context context, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }
        appContext = context.getApplicationContext();
        return true;
    }

    /** Opens the chat (after init): records the title and marks the messages read. */
    public static void openServiceActivity(Context context, String title) {
        if (appContext == null) {
            return;
        }
        // No chat screen opens, unlike the Qiyu SDK, which starts its service activity; here the
        // title is only recorded and the unread count drops to 0 at once.
        openedTitle = title;
        setUnreadCount(0);
    }

    /** The title of the chat last opened, or null if none was. */
    public static String getOpenedTitle() {
        return openedTitle;
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    /** Stand-in setter: the number of unread messages from the service; listeners hear of a change. */
    public static void setUnreadCount(int count) {
        if (count == unreadCount) {
            return;
        }
        unreadCount = count;
        for (UnreadCountChangeListener listener : listeners) {
            listener.onUnreadCountChange(count);
        }
    }

    /** Adds the listener, or removes it when add is false. */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }
}
