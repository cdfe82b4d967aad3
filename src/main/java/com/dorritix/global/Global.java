/*
 * Plain static fields that activities, plugins and SDK callbacks read and write directly, with no
 * listeners to announce changes. needShowDisclaimerDialog asks UserPrefs again on every call.
 */
package com.dorritix.global;

import com.dorritix.util.UserPrefs;

import java.util.Date;

/**
 * App-wide state shared between the activities, plugins and SDK callbacks.
 */
public class Global {

    // Screen has a notch (set by WebViewActivity, reported by Device.getDeviceInfo)
    public static boolean isNotchScreen = false;
    // Storage may be used (FileLogger writes only then)
    public static boolean isHasStorePermission = false;

    // Shopping apps and WeChat installed, checked when the home page starts
    public static boolean isInstallTB = false;
    public static boolean isInstallPDD = false;
    public static boolean isInstallJD = false;
    public static boolean isInstallWX = false;
    public static boolean isInstallMT = false;

    // Send "wvtz" to the page on the next push-message check
    public static boolean toMainData = false;

    // A WeChat request (share/auth), payment or mini program is under way; reported on resume
    public static boolean isApplyWX = false;
    public static boolean isApplyWXPay = false;
    public static boolean isOpenWXMiniProgram = false;

    // WeChat auth: the code returned and the state sent with the request
    public static String authCode = "";
    public static String sendAuthState = "";

    // When the home page first finished loading
    public static Date startTime;

    /**
     * True until the user agrees to the terms (the agree button stores false).
     */
    public static boolean needShowDisclaimerDialog() {
        // Returns the stored UserPrefs flag as it is, so the disclaimer shows while that stored
        // value is true.
        return UserPrefs.isConfirmTermsOfService();
    }
}
