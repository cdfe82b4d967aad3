package com.dorritix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * 将时间戳格式化为日期（yyyy-MM-dd）
     * @param dateStamp
     * @return
     */
    public static String formatDate(long dateStamp) {
        // dateStamp is in milliseconds and is formatted in the device's default time zone, so the
        // same stamp can give different days.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFmt.format(new Date(Long.valueOf(dateStamp)));
    }
}
