/*
 * Four static entry points for debug and info messages, with or without a tag; each discards its
 * arguments and returns.
 */
package com.dorritix.util;

/**
 * 日志方法均为空实现
 */
public class DebugLog {
    public static void logDebug(String log) {
    }

    public static void logDebugTagged(String tag, String log) {
    }

    public static void logInfo(String log) {
    }

    public static void logInfoTagged(String tag, String log) {
    }
}
