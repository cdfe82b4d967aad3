/*
 * Reads Build fields and the given context's display metrics. Pixel sizes are turned into dp by
 * dividing by density and rounding to the nearest whole value.
 */
package com.dorritix.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device and screen figures for the web page. Sizes are in logical pixels (dp), like CSS pixels;
 * getPixelRatio gives the factor to device pixels.
 */
public class DeviceUtils {

    // The browser's default font size in CSS pixels, scaled by the user's font setting
    private static final int DEFAULT_FONT_SIZE = 16;

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static float getPixelRatio(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.75 gives 392.7, rounded to 393.
        return Math.round(dm.widthPixels / dm.density);
    }

    /**
     * Screen height available to the app, less the status bar.
     */
    public static int getWindowHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Status bar pixels are taken off before the conversion. For example, 2340 px minus a 66
        // px bar at density 2.75 gives 826.9, rounded to 827.
        return Math.round((dm.heightPixels - getStatusBarHeightPx(context)) / dm.density);
    }

    public static int getStatusBarHeight(Context context) {
        return Math.round(getStatusBarHeightPx(context) / getPixelRatio(context));
    }

    /**
     * The user's font size in CSS pixels (16 at the normal font scale).
     */
    public static int getFontSizeSetting(Context context) {
        // For example, fontScale 1.15 gives 18.4, rounded to 18.
        return Math.round(DEFAULT_FONT_SIZE * context.getResources().getConfiguration().fontScale);
    }

    private static int getStatusBarHeightPx(Context context) {
        // The dimension is looked up by name in the system resources. A missing id is 0, and the
        // height then counts as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
