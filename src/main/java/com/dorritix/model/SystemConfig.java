/*
 * Holds a success code, push-type tag strings, resource key names and a reconnect interval.
 */
package com.dorritix.model;

/**
 * system config
 *
 */

public class SystemConfig {
    /**
     * 成功码
     */
    public static final int CODE_SUCCESS = 0;

    public static final String PUSH_WLTZ = "wltz";
    public static final String PUSH_YWTZ = "ywtz";
    public static final String PUSH_BACK = "back";
    public static final String PUSH_HXTZ = "hxtz";
    public static final String PUSH_WVTZ = "wvtz";
    public static final String PUSH_KFTZ = "kftz";


    /**
     * 资源标识
     */
    public static final String KEY = "_key";
    public static final String VALUE = "value";
    public static final String KEY1 = "KEY1";
    /**
     * Public, mutable and in milliseconds: 30 * 1000 = 30000, which is 30 seconds. A change by any
     * code affects every reader.
     */
    public static long reConnectTime = 30 * 1000;
}
