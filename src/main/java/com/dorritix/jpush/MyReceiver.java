/*
 * Logs each JPush broadcast by its action (registration, custom message, notification received or
 * opened, connection change) and, when a notification is tapped, starts WebViewActivity carrying
 * the broadcast's extras. printBundle turns the extras into one text block for the log line,
 * reading known keys with their typed getters and expanding the JSON extra field key by key.
 */
package com.dorritix.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorritix.WebViewActivity;
import com.dorritix.app.FileLogger;
import com.dorritix.util.ValueLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		// An exception thrown by any branch ends handling of this broadcast; it goes to the file log.
		try {
			Bundle bundle = intent.getExtras();
			// The extras dump is built before the action is checked, so every action, unhandled
			// ones included, logs all of its extras.
			ValueLog.logVerboseValue(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				ValueLog.logVerboseValue(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
				        
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				ValueLog.logVerboseValue(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				handleCustomMessage(context, bundle);
						        
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				ValueLog.logVerboseValue(TAG, "[MyReceiver] 接收到推送下来的通知");
				// getInt returns 0 when the key is absent.
				int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				ValueLog.logVerboseValue(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				ValueLog.logVerboseValue(TAG, "[MyReceiver] 用户点击打开了通知");
				// 打开自定义的Activity
				Intent i = new Intent(context, WebViewActivity.class);
		            // Copying every extra lets the activity read the same keys the broadcast
		            // carried.
		            i.putExtras(bundle);
		            // A receiver's context has no task of its own.
		            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(i);
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Falls back to false when the extra is missing.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				ValueLog.logInfoValue(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				ValueLog.logVerboseValue(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			FileLogger.error(e);
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID and connection flag use typed getters; every other key except
			// the JSON extra goes through the generic get at the end.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// A missing or empty extra string adds no line to the dump, only a debug log.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					ValueLog.logDebugValue(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					// Each top-level JSON key gets its own line under the outer key; for example
					// {"a":1,"b":"x"} adds "[a - 1]" and "[b - x]", with optString turning
					// non-string values into text.
					while (it.hasNext()) {
						String extraKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + 
							extraKey + " - " +json.optString(extraKey) + "]");
					}
				} catch (JSONException e) {
					// A parse failure drops only the extra field from the dump; the loop goes on
					// with the other keys.
					ValueLog.logErrorValue(TAG, "Get message extra JSON error!");
				}
			
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		
		return sb.toString();
	}

	private void handleCustomMessage(Context context, Bundle bundle) {
	}

}
