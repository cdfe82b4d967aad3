/*
 * Key-value logging calls at verbose, debug, info and error levels; all four bodies are empty, so
 * their arguments are ignored.
 */
package com.dorritix.util;

public class ValueLog {
    public static void logVerboseValue(String key, Object value) {
    }

    public static void logDebugValue(String key, Object value) {
    }

    public static void logInfoValue(String key, Object value) {
    }

    public static void logErrorValue(String key, Object value) {
    }
}
