/*
 * Runs the app once under Robolectric as a start command. It starts BackendStandIn, launches
 * WebViewActivity with a launcher intent, prints the terms dialog if one is showing, and prints
 * the loaded page URL. Without the system property agree set to true, it stops at the dialog,
 * before any page line.
 */
package com.dorritix;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorritix.backend.BackendStandIn;
import com.dorritix.townmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): Android's part, played by Robolectric. It launches the app from its
 * manifest's launcher, accepts the terms when -Dagree=true, and prints what the screen holds.
 * The backend stand-in answers for the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        new BackendStandIn().start(); // the app's server, at the manifest's SERVER_ADDRESS
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MainApplication.getInstance(), WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, launcher).setup().get();
        // Only a dialog that is still showing counts. With the terms already agreed, the run goes
        // straight to the page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("SCREEN: dialog: " + ((TextView) dialog.findViewById(R.id.tv_title)).getText()
                    + "\n" + ((TextView) dialog.findViewById(R.id.tv_message)).getText());
            // Boolean.getBoolean reads the system property and is true only when it equals "true",
            // ignoring case.
            if (!Boolean.getBoolean("agree")) return;
            dialog.findViewById(R.id.btn_confirm).performClick();
        }
        // Blocks for up to 15 seconds until some URL has loaded.
        System.out.println("SCREEN: page: " + AppRun.waitForPageUrl(activity));
    }
}
