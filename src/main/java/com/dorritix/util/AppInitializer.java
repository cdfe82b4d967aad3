/*
 * Crash logger installed as the default uncaught exception handler. init, called once with the
 * Application, saves the handler already set and puts this one in its place. On a crash,
 * uncaughtException writes a timestamped report file, then passes the same thread and exception to
 * the saved handler.
 */
package com.dorritix.util;

import android.app.Application;
import android.os.Build;

import com.dorritix.model.ContentDir;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's crash log: an uncaught exception is written to ContentDir.getCrashLogDir() and then
 * handed on to the handler that was installed before.
 */
public class AppInitializer implements Thread.UncaughtExceptionHandler {

    private static AppInitializer instance;

    private Application application;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Installs the handler once; later calls do nothing.
     */
    public synchronized void init(Application application) {
        // application doubles as the installed flag. Without this check, a second init would save
        // this handler as its own previous one and loop on every crash.
        if (this.application != null) {
            return;
        }
        this.application = application;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeCrashLog(thread, ex);
        } catch (Throwable ignored) {
            // The crash goes on to the previous handler even if it cannot be written
        }
        // A null previous handler means none was set before init, so the exception stops here
        // after logging.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeCrashLog(Thread thread, Throwable ex) throws Exception {
        File dir = new File(ContentDir.getCrashLogDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Date now = new Date();
        // The millisecond timestamp keeps two crashes in the same second from overwriting one
        // file. Locale.US keeps the digits ASCII on any device locale.
        String name = "crash-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(now) + ".log";
        // FileWriter starts a new file. The writer is closed in finally, so a failure while
        // printing still releases the file.
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
        try {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            // application is set here, because the handler is installed only after init stores it.
            writer.println("package: " + application.getPackageName());
            writer.println("device: " + Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}
