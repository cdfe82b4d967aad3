package com.dorritix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
        return dateFmt.format(new Date(dateStamp));
    }

    /**
     * For example "2024-05-01 13:45:09", in the device's default time zone.
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * The date the given number of days before today, as "yyyy-MM-dd" (the form of the
     * "debug-yyyy-MM-dd" log file names).
     */
    public static String formatDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return formatDate(calendar.getTimeInMillis());
    }
}
