/*
 * Shows short toasts through one shared Toast, reusing it and swapping its text instead of
 * stacking new toasts.
 */
package com.dorritix.util;

import android.widget.Toast;

import com.dorritix.MainApplication;

public class ToastUtil {
    private static Toast toast; // 定义一个全局变量 toast
    private static String lastText;
    private static long currentTime = 0;
    private static long lastShowTime = 0;

    public static void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A repeat of the last text is shown again only if the clock has moved past
            // lastShowTime. A different text replaces the toast's text and is remembered in
            // lastText.
            if (text.equals(lastText)) {
                if (currentTime - lastShowTime > 0) {
                    toast.show();
                }
            } else {
                lastText = text;
                toast.setText(text);
                toast.show();
            }
        }
        lastShowTime = currentTime;
    }
}
