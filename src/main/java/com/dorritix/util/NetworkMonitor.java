/*
 * Classifies the active connection as wifi, 2g, 3g, 4g, unknown or none, stores the label in the
 * static MainApplication.networkType, and posts a BaseEvent named event_wifi_state_change with the
 * same label on EventBus's default bus. The cellular generation comes from TelephonyManager's
 * network type, not from NetworkInfo's subtype. Each call publishes exactly one label, or nothing
 * when the ConnectivityManager is null.
 */
package com.dorritix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorritix.MainApplication;
import com.dorritix.model.BaseEvent;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class NetworkMonitor {

    /**
     * IPv4 地址格式
     */
    private static final Pattern ipPattern = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");

    /**
     * Sets MainApplication.networkType and passes a matching BaseEvent to EventBus.getDefault().post. Nothing
     * changes when the ConnectivityManager is null.
     */
    public static void updateNetworkState(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // 没有网络时，networkInfo是null
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // mobile type: 0
            // wifi type: 1
            //
            // mobile subtype:
            //1-GPRS,2-EDGE,3-UMTS,4-CDMA,13-LTE
            if (networkInfo != null && networkInfo.isAvailable()) {
            // Any available non-Wi-Fi network type, not only mobile, falls into the cellular
            // switch and is labelled from the telephony network type.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A Wi-Fi connection skips the cellular types and publishes only "wifi" below.
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                // GPRS, EDGE, CDMA, 1xRTT and iDEN give 2g; UMTS, EVDO 0/A/B, HSDPA, HSUPA, HSPA,
                // eHRPD and HSPA+ give 3g; LTE gives 4g; any other code gives unknown.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:    // api<8 : replace by 11
                        MainApplication.networkType = "2g";
                        EventBus.getDefault().post(new BaseEvent("event_wifi_state_change", "2g"));
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by 12
                    case TelephonyManager.NETWORK_TYPE_EHRPD:  // api<11 : replace by 14
                    case TelephonyManager.NETWORK_TYPE_HSPAP:  // api<13 : replace by 15
                        MainApplication.networkType = "3g";
                        EventBus.getDefault().post(new BaseEvent("event_wifi_state_change", "3g"));
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:    // api<11 : replace by 13
                        MainApplication.networkType = "4g";
                        EventBus.getDefault().post(new BaseEvent("event_wifi_state_change", "4g"));
                        break;

                    default:
                        MainApplication.networkType = "unknown";
                        EventBus.getDefault().post(new BaseEvent("event_wifi_state_change", "unknown"));
                }
            }

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    MainApplication.networkType = "wifi";
                    EventBus.getDefault().post(new BaseEvent("event_wifi_state_change", "wifi"));
                }

            } else {
                // Covers both no active network (null info) and an active network reported as not
                // available.
                MainApplication.networkType = "none";
                EventBus.getDefault().post(new BaseEvent("event_wifi_state_change", "none"));
            }
        }
    }

}
