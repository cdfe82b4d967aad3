package com.dorritix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for log records and log file names, in the device's default time zone.
 */
public class NumberFormatter {

    /**
     * For example "2024-05-01 13:45:09".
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
        return TimeFormatter.formatDate(calendar.getTimeInMillis());
    }
}
