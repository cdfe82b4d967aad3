// Stand-in for the JPush client SDK (not served): a notification shown by the SDK. The app reads
// none of its fields; this stand-in shows no notifications of its own.
package cn.jpush.android.api;

/**
 * No fields, unlike the SDK's class.
 */
public class NotificationMessage {
}
