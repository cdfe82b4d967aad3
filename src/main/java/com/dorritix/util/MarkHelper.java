package com.dorritix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkHelper {

    /**
     * The order sets preference: the earliest installed entry that can handle the intent wins.
     */
    private static String[] marketPackages = new String[]{
            "com.oppo.market",
            "com.bbk.appstore",
            "com.tencent.android.qqdownloader",
            "com.qihoo.appstore",
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.meizu.mstore",
            "com.lenovo.leos.appstore",
            "com.yingyonghui.market"};

    /**
     * Launches the first installed store that opens. It returns false only if none did.
     */
    public static boolean openInstalledMarket(Context context) {
        for (int i = 0; i < marketPackages.length; i++) {
            if (isPackageInstalled(context, marketPackages[i])) {
                if (openMarket(context, marketPackages[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // Lists every installed package on each call, so one openInstalledMarket call may scan up
        // to nine times.
        final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        final List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int j = 0; j < packageInfos.size(); j++) {
                packageNames.add(packageInfos.get(j).packageName);
            }
        }

        // This is an exact string match against installed package names. A null list from the
        // PackageManager gives false.
        return packageNames.contains(packageName);
    }

    public static boolean openMarket(final Context context, final String packageName) {
        try {
            // The listing URI is fixed. packageName only chooses which store app receives it.
            Uri uri = Uri.parse("market://details?id=com.dorritix.townmall");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty packageName, the intent is left open to any app that handles market:
            // links.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // NEW_TASK is needed because context may be a non-Activity Context, such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openMarketForResult(final Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=com.dorritix.townmall");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Request code 1111 identifies this launch in the activity's onActivityResult. No
            // package is set, so the system picks the handler.
            activity.startActivityForResult(intent, 1111);
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
