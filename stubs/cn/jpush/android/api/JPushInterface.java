// Stand-in for the JPush client SDK (not served): there is no push server here. The alias and the
// registration id live in the "cn.jpush.android" preferences; results reach the app's
// JPushMessageReceiver by a broadcast (see JPushMessageReceiver for its extras).
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "cn.jpush.android";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Registers this install on its first init: a new id is kept and delivered as the "register"
     * result. Then reports the current notification setting (source 0: checked at init).
     */
    public static void init(Context context) {
        // Here the id is a random UUID made on the device and broadcast at once. The JPush SDK
        // gets the id from its server, so it can arrive later.
        if (getRegistrationID(context).isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("registration_id", id).apply();
            send(context, newResult(context, "register").putExtra("cn.jpush.android.REGISTRATION_ID", id));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isOn = nm == null || nm.areNotificationsEnabled();
        send(context, newResult(context, "notification_settings").putExtra("is_on", isOn).putExtra("source", 0));
    }

    /** The id last delivered to JPushMessageReceiver.onRegister, or "" before one arrives. */
    public static String getRegistrationID(Context context) {
        if (context == null) {
            return "";
        }
        return prefs(context).getString("registration_id", "");
    }

    /** Records the alias; an empty alias is refused with error code 1. */
    public static void setAlias(Context context, int sequence, String alias) {
        int errorCode = 0;
        if (alias == null || alias.isEmpty()) {
            errorCode = 1;
        } else {
            // Only local preferences change and the result is broadcast at once; the JPush SDK
            // sets the alias on its server and reports back later.
            prefs(context).edit().putString("alias", alias).apply();
        }
        send(context, newResult(context, "alias").putExtra("sequence", sequence)
                .putExtra("alias", alias).putExtra("error_code", errorCode));
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        send(context, newResult(context, "alias").putExtra("sequence", sequence).putExtra("error_code", 0));
    }

    /** Records the opened message in the preferences ("opened_msg_id", "opened_rom_type"). */
    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
        prefs(context).edit().putString("opened_msg_id", msgId).putInt("opened_rom_type", romType).apply();
        if (debugMode) {
            Log.d("JPushInterface", "notification opened: " + msgId);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Intent newResult(Context context, String type) {
        return new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra("message_type", type);
    }

    private static void send(Context context, Intent intent) {
        if (debugMode) {
            Log.d("JPushInterface", "result: " + intent.getExtras());
        }
        context.sendBroadcast(intent);
    }
}
