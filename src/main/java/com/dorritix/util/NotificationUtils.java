/*
 * Wraps NotificationManager for one channel. A NotifyConfigBuilder fixes the group, channel id,
 * importance and display options. The instance creates the channel on the first send from API 26,
 * builds each notification with NotificationCompat and counts posts for the badge. When the
 * builder asks for it and isHuawei is true, it pushes that count to the launcher. cancelAll clears
 * both the notifications and the count. The static methods check whether notifications are enabled
 * and open the settings page.
 */
package com.dorritix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

/**
 * Posts notifications on one channel described by a NotifyConfigBuilder, and checks and opens the
 * app's notification settings.
 */
public class NotificationUtils {

    /**
     * The application context is held, so an instance never keeps an activity alive.
     */
    private final Context context;
    private final NotificationManager manager;
    private final NotifyConfigBuilder config;
    // Notifications posted since the last cancelAll, shown as the launcher badge
    private int badgeCount = 0;

    public NotificationUtils(Context context, NotifyConfigBuilder config) {
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.config = config;
    }

    /**
     * Creates the channel inside its group (API 26+), with the builder's settings.
     */
    public void createNotificationChannel(String channelId, String channelName, String groupId, String groupName) {
        // Channels exist only from API 26. Below that, sendNotification applies the same settings
        // to each notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // For a channel id that already exists, the system keeps most of its first settings, such
        // as lights and vibration. Changing the builder later does not change them on a device
        // that already has the channel.
        manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
        NotificationChannel channel = new NotificationChannel(channelId, channelName, config.importance);
        channel.setGroup(groupId);
        channel.setShowBadge(config.showBadge);
        channel.enableLights(true);
        channel.setLightColor(config.lightColor);
        channel.enableVibration(config.vibrate);
        channel.setLockscreenVisibility(lockScreenVisibility());
        manager.createNotificationChannel(channel);
    }

    public void sendNotification(int id, PendingIntent pendingIntent, Bitmap largeIcon, int smallIcon,
                                 String ticker, String subText, String title, String content, int priority,
                                 boolean autoCancel, boolean sound, boolean vibrate) {
        // A notification on a missing channel is not shown (API 26+): create the builder's one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(config.channelId) == null) {
            // A missing groupName falls back to groupId as the visible group name.
            createNotificationChannel(config.channelId, config.channelName, config.groupId,
                    config.groupName == null ? config.groupId : config.groupName);
        }
        // BigTextStyle shows the full content when expanded, where setContentText alone shows one
        // line. Priority, lights (1000 ms on, 1000 ms off) and defaults set here take effect only
        // below API 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, config.channelId)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setWhen(System.currentTimeMillis())
                .setPriority(headsUpPriority(priority))
                .setVisibility(lockScreenVisibility())
                .setLights(config.lightColor, 1000, 1000);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (!TextUtils.isEmpty(subText)) {
            builder.setSubText(subText);
        }
        // Below API 26 the channel's vibration setting is applied here
        int defaults = 0;
        // Sound depends only on the call's flag.
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        // Vibration needs both the call's flag and the builder's. For example, true here with a
        // builder set to false gives no DEFAULT_VIBRATE.
        if (vibrate && config.vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        // The count rises only while showBadge is on. For example, three posts show 1, 2 and 3
        // until cancelAll.
        if (config.showBadge) {
            badgeCount++;
            builder.setNumber(badgeCount);
        }
        manager.notify(id, builder.build());
        // Also runs with showBadge off, sending the unchanged count. It does nothing unless
        // huaweiBadge is set and isHuawei is true.
        updateHuaweiBadge(badgeCount);
    }

    public void cancelAll() {
        manager.cancelAll();
        // Reset so the next post shows 1 again.
        badgeCount = 0;
        updateHuaweiBadge(0);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Reflects the app-level switch only. It does not tell whether a single channel is
        // blocked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings (its app details page before API 26).
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private int lockScreenVisibility() {
        // With lockScreenVisible off, both the channel and each notification are secret on the
        // lock screen. Otherwise the builder's visibility is used, private by default.
        return config.lockScreenVisible ? config.visibility : Notification.VISIBILITY_SECRET;
    }

    /**
     * Huawei shows a heads-up notification only at high priority: raise it when heads-up is
     * wanted, keep it at default otherwise.
     */
    private int headsUpPriority(int priority) {
        if (!isHuawei()) {
            return priority;
        }
        // For example, PRIORITY_LOW with huaweiHeadsUp gives PRIORITY_HIGH, and PRIORITY_MAX
        // without it gives PRIORITY_DEFAULT.
        return config.huaweiHeadsUp ? Math.max(priority, NotificationCompat.PRIORITY_HIGH)
                : Math.min(priority, NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Huawei's launcher takes its badge number through its own content provider.
     */
    private void updateHuaweiBadge(int count) {
        if (!config.huaweiBadge || !isHuawei()) {
            return;
        }
        // The badge call needs the launcher activity's class name, so without a launchable
        // component nothing is sent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launch.getComponent().getClassName());
        extra.putInt("badgenumber", count);
        // ContentResolver.call throws on an unknown authority, so the exception is swallowed
        // instead.
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            // Launcher without badge support
        }
    }

    private static boolean isHuawei() {
        // BRAND is lower-cased first, so any case matches. A null brand never matches.
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.equals("huawei") || brand.equals("honor");
    }

    /**
     * Settings of the channel, its group and the notifications posted on it.
     */
    public static class NotifyConfigBuilder {
        /**
         * Identity and importance are set only in the constructor. The other fields have defaults
         * and chainable setters that return this.
         */
        private final String groupId;
        private final String channelId;
        private final String channelName;
        private final int importance;
        private String groupName;
        /**
         * Controls both the channel's badge flag and whether sendNotification counts posts.
         */
        private boolean showBadge = true;
        /**
         * Used for the channel's light and, below API 26, for each notification's light.
         */
        private int lightColor = android.graphics.Color.WHITE;
        private boolean vibrate = true;
        private boolean lockScreenVisible = true;
        /**
         * Off by default, so the launcher badge call runs only when asked for.
         */
        private boolean huaweiBadge = false;
        /**
         * Off by default, so headsUpPriority caps the priority at default on devices where
         * isHuawei is true.
         */
        private boolean huaweiHeadsUp = false;
        /**
         * Used only when lockScreenVisible is true. VISIBILITY_PRIVATE shows a redacted notice on
         * a secure lock screen.
         */
        private int visibility = Notification.VISIBILITY_PRIVATE;

        public NotifyConfigBuilder(String groupId, String channelId, String channelName, int importance) {
            this.groupId = groupId;
            this.channelId = channelId;
            this.channelName = channelName;
            this.importance = importance;
        }

        public NotifyConfigBuilder setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public NotifyConfigBuilder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public NotifyConfigBuilder setLightColor(int lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        public NotifyConfigBuilder setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
            return this;
        }

        public NotifyConfigBuilder setLockScreenVisible(boolean lockScreenVisible) {
            this.lockScreenVisible = lockScreenVisible;
            return this;
        }

        public NotifyConfigBuilder setHuaweiBadge(boolean huaweiBadge) {
            this.huaweiBadge = huaweiBadge;
            return this;
        }

        public NotifyConfigBuilder setHuaweiHeadsUp(boolean huaweiHeadsUp) {
            this.huaweiHeadsUp = huaweiHeadsUp;
            return this;
        }

        public NotifyConfigBuilder setVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }
    }
}
