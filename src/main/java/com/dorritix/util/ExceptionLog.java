/*
 * Passes a message object and a throwable to the logger returned by FileLogger's singleton, at
 * debug, info or error level; each call fetches the singleton again rather than keeping a
 * reference.
 */
package com.dorritix.util;

import com.dorritix.app.FileLogger;

public class ExceptionLog {

    public static void debugException(Object log, Throwable t) {
        FileLogger.getInstance().getLogger().debug(log, t);
    }
    public static void infoException(Object log, Throwable t) {
        FileLogger.getInstance().getLogger().info(log, t);
    }

    public static void errorException(Object log, Throwable t) {
        FileLogger.getInstance().getLogger().error(log, t);
    }

}
