/*
 * Sets the window's status bar colour and, from API 23, picks dark or light status bar icons from
 * that colour's weighted brightness. Below API 21 it does nothing; on API 21 and 22 only the
 * colour changes.
 */
package com.dorritix.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar (API 21+). On a light colour the status bar icons turn dark (API 23+).
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar keeps the colour from showing. The window must also draw system
        // bar backgrounds for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Starts from the current flags, so only the light-status-bar bit changes and the
            // other system UI flags stay.
            int flags = decor.getSystemUiVisibility();
            // Perceived brightness of the colour decides the icon colour
            double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
            // Example: white (255,255,255) gives 255, which is over 186, so the icons turn dark.
            // Amber 0xFFFFC107 gives 76.2 + 113.3 + 0.8 = 190.3, also dark icons. Mid grey
            // (128,128,128) gives 128, so the flag is cleared.
            if (luminance > 186) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
