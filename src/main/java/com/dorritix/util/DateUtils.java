/*
 * Builds a new SimpleDateFormat on each call because that class is not thread-safe. Locale.US
 * keeps the digits ASCII.
 */
package com.dorritix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for stored records.
 */
public class DateUtils {

    /**
     * Formats as yyyy-MM-dd HH:mm:ss in the device's time zone.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
