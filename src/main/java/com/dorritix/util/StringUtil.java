/*
 * Shortens text for display to at most 10 characters followed by "...". Null or empty input gives
 * "".
 */
package com.dorritix.util;

public class StringUtil {

    /**
     * 截取前10个字 之后的用...替代
     * @param text
     * @return 结果
     */
    public static String truncateText(final CharSequence text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        if (text.length() > 10)
            return text.subSequence(0, 10) + "...";

        return text.toString();
    }
}
