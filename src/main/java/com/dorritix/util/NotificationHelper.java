/*
 * Wraps NotificationUtils with one fixed channel and group, configured and created in the
 * constructor. It shows notifications that open WebViewActivity carrying a caller-supplied extras
 * string. Creating the channel eagerly means it exists before the first sendNotification call.
 * getInstance lazily builds a shared instance from the first context it receives; later contexts
 * are not used to build it.
 */
package com.dorritix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorritix.WebViewActivity;
import com.dorritix.townmall.R;

public class NotificationHelper {

    // 消息组及消息渠道相应的名称
    private String groupId = "SYSTEM_MESSAGE_BROADCAST_GROUP_ID";
    private String groupName = "系统消息组";
    private String channelId = "SYSTEM_MESSAGE_BROADCAST_ID";
    private String channelName = "系统消息";

    private final NotificationUtils notifier;
    private static NotificationHelper instance;

    public NotificationHelper(Context context) {
        NotificationUtils.NotifyConfigBuilder configFactory = new NotificationUtils.NotifyConfigBuilder(groupId, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT) //通知渠道信息
                .setGroupName(groupName) //标记所属的通知组
                .setShowBadge(true) //是否显示角标
                .setLightColor(Color.GREEN) //指示灯颜色
                .setVibrate(false) //是否震动
                .setLockScreenVisible(true) //是否锁屏可见
                .setHuaweiBadge(true) //针对华为手机，是否在桌面角标显示
                .setHuaweiHeadsUp(true)  //针对华为手机，是否在锁屏通知（悬浮通知）
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        notifier = new NotificationUtils(context, configFactory);

        // 主动创建通知渠道
        notifier.createNotificationChannel(channelId, channelName, groupId, groupName);
    }

    public void showNotification(final Context context, String title, String message, Bitmap bitmap, String extras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extras", extras);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing WebViewActivity in the task is brought forward
        // and the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The current time, truncated to int, serves as both the notification id and the
        // PendingIntent request code. Each call therefore gets its own notification and its own
        // PendingIntent instead of replacing the last one, unless two calls fall in the same
        // millisecond.
        int id = (int) System.currentTimeMillis();
        if ("dev".equals("release")) {
            title = title + "(自定义消息)";
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        notifier.sendNotification(
                id,
                resultPendingIntent,
                bitmap,
                R.mipmap.ic_launcher,
                channelName,
                "",
                title,
                message,
                1,
                true,
                true,
                true
        );
    }

    public void clearNotifications() {
        notifier.cancelAll();
        notifier.cancelAll();
    }

    /**
     * Returns the shared instance; the context passed on the first call builds it, and later calls
     * ignore their context.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }
}
