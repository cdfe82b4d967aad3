// Stand-in for the JPush client SDK (not served): receives the broadcast
// "cn.jpush.android.intent.RECEIVE_MESSAGE" and calls the callback its "message_type" extra names:
//   "register"              onRegister       ("cn.jpush.android.REGISTRATION_ID")
//   "message"               onMessage        ("cn.jpush.android.EXTRA": CustomMessage.extra)
//   "alias"                 onAliasOperatorResult ("sequence" int, "alias", "error_code" int)
//   "notification_arrived"  onNotifyMessageArrived
//   "notification_opened"   onNotifyMessageOpened
//   "notification_settings" onNotificationSettingsCheck ("is_on" boolean, "source" int)
//   "connected"             onConnected      ("cn.jpush.android.CONNECTION_CHANGE" boolean)
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        if ("register".equals(type)) {
            onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        } else if ("message".equals(type)) {
            CustomMessage message = new CustomMessage();
            message.extra = intent.getStringExtra("cn.jpush.android.EXTRA");
            onMessage(context, message);
        } else if ("alias".equals(type)) {
            onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra("sequence", 0),
                    intent.getStringExtra("alias"), intent.getIntExtra("error_code", 0)));
        } else if ("notification_arrived".equals(type)) {
            // Both notification callbacks get an empty NotificationMessage whatever the intent
            // carries, while the JPush SDK fills it from the notification.
            onNotifyMessageArrived(context, new NotificationMessage());
        } else if ("notification_opened".equals(type)) {
            onNotifyMessageOpened(context, new NotificationMessage());
        } else if ("notification_settings".equals(type)) {
            onNotificationSettingsCheck(context, intent.getBooleanExtra("is_on", true), intent.getIntExtra("source", 0));
        } else if ("connected".equals(type)) {
            onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false));
        }
    }

    /** Keeps the id, which JPushInterface.getRegistrationID then returns. */
    public void onRegister(Context context, String registrationId) {
        context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).edit()
                .putString("registration_id", registrationId).apply();
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }
}
