/*
 * Detects whether a screen has a notch through brand-specific probes. Build.BRAND, lowercased,
 * picks a Vivo, OPPO, Huawei/Honor or Xiaomi probe, run only on Android 8.0 (API 26) or later;
 * other brands and older releases report false. The probes use reflection on vendor classes or a
 * vendor system feature, and lookup and call failures end in false rather than an exception. The
 * Vivo probe keeps its reflected class and method in static fields between calls.
 */
package com.dorritix.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchUtil {
    /**
     * Tag passed to DebugLog, whose methods are empty, so these messages produce no output.
     */
    static String tag = "DisplayCutoutUtil";

    public static boolean hasNotch(Window window) {
        String brand = Build.BRAND.toLowerCase();
        if (brand.equals("vivo")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return hasVivoNotch(window);
        } else if(brand.equals("oppo")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return hasOppoNotch(window);
        } else if(brand.equals("huawei") || brand.equals("honor")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return hasHuaweiNotch(window);
        } else if(brand.equals("xiaomi")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return hasMiuiNotch(window);
        }
        return false;
    }

    // 小米
    public static boolean hasMiuiNotch(Window window) {
        // Loads a class by the name below through the window's class loader and calls its static
        // hasNotchInScreen, treating an int result of 1 as a notch. Because the return sits in
        // finally, any exception, including one from a null window, yields the current ret, which
        // is false.
        boolean ret = false;
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            Class systemProperties = classLoader.loadClass("ro.miui.notch");
            Method get = systemProperties.getMethod("hasNotchInScreen");
            ret = (int) get.invoke(systemProperties) == 1;
        } catch (ClassNotFoundException e) {
            DebugLog.logDebugTagged(tag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DebugLog.logDebugTagged(tag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            DebugLog.logDebugTagged(tag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    // 华为
    public static boolean hasHuaweiNotch(Window window) {
        // Same reflective pattern against HwNotchSizeUtil, except that its static hasNotchInScreen
        // result is taken directly as a boolean.
        boolean ret = false;
        try {
            ClassLoader classLoader = window.getContext().getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            DebugLog.logDebugTagged(tag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DebugLog.logDebugTagged(tag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            DebugLog.logDebugTagged(tag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    // OPPO
    private static final String FEATURE_SCREEN_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    /**
     * Asks PackageManager whether the vendor system feature is declared. No reflection is
     * involved, so the only early false is a null window.
     */
    public static boolean hasOppoNotch(Window window) {
        if (window == null) {
           return false;
        }

        PackageManager packageManager = window.getContext().getPackageManager();
        return packageManager.hasSystemFeature(FEATURE_SCREEN_HETEROMORPHISM);
    }


    // VIVO
    // FtFeature类通过反射获取
    private static Class<?> ftFeatureClass;
    /**
     * Both fields start null and are filled by the first hasVivoNotch call that finds FtFeature.
     */
    private static Method isFeatureSupportMethod;

    public static boolean hasVivoNotch(Window window) {
        if (window == null) return false;

        // If the class fails to load, ftFeatureClass stays null, so the next call tries to load it
        // again.
        if (ftFeatureClass == null) {
            ClassLoader classLoader = window.getContext().getClassLoader();
            try {
                ftFeatureClass = classLoader.loadClass("android.util.FtFeature");
                isFeatureSupportMethod = ftFeatureClass.getMethod("isFeatureSupport", int.class);
                return (boolean) isFeatureSupportMethod.invoke(ftFeatureClass, 0x00000020);
            } catch (ClassNotFoundException e) {
                return false;
            } catch (NoSuchMethodException e) {
                return false;
            } catch (IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            }
        } else {
            // Handles a class found earlier whose method lookup failed: the method is looked up
            // again before the same flag value is queried.
            if (isFeatureSupportMethod == null) {
                try {
                    isFeatureSupportMethod = ftFeatureClass.getMethod("isFeatureSupport", int.class);
                } catch (NoSuchMethodException e) {
                    return false;
                }
            }
            try {
                return (boolean) isFeatureSupportMethod.invoke(ftFeatureClass, 0x00000020);
            } catch (IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            }
        }
    }
}
