/*
 * Package-manager helpers. isAppInstalled looks a package up by name. launchApp and openApp start
 * its launcher activity: launchApp from any context in a new task, openApp from the calling
 * activity with a toast on failure. checkSignature compares this app's signatures with themselves.
 */
package com.dorritix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorritix.MainApplication;

/**
 * Checks for and opens other installed apps.
 */
public class AppInstallUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package the manager cannot see,
            // and that is reported as false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app's launcher activity in a new task. Returns false when it has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets a non-activity context such as the application start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens the app from the given activity; shows a toast when it is not installed.
     */
    public static boolean openApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtil.showToast("未安装对应应用");
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Whether PackageManager finds this app signed and its signatures matching (SIGNATURE_MATCH);
     * false for an unsigned package or a mismatch.
     */
    public static boolean checkSignature() {
        Context context = MainApplication.getInstance();
        String pkg = context.getPackageName();
        return context.getPackageManager().checkSignatures(pkg, pkg) == PackageManager.SIGNATURE_MATCH;
    }
}
