/*
 * Writes debug, info, warn and error messages to a dated file in the log directory through one
 * lazily created log4j logger. The static methods write only when Global.isHasStorePermission is
 * true, and then forward to the singleton. The tag arguments are ignored: everything goes to the
 * single "courier_helper" logger. Creating the singleton configures the file appender and starts a
 * background thread that deletes logs older than 14 days.
 */
package com.dorritix.app;

import com.dorritix.global.Global;
import com.dorritix.model.ContentDir;
import com.dorritix.util.FileUtil;
import com.dorritix.util.TimeFormatter;

import java.io.File;
import java.io.FilenameFilter;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 调试日志纪录器, 本类用于将调试信息写入文件。
 */

public class FileLogger {

  /**
   * @param msg 要存储的信息
   */
  public static void error(String msg) {
      // The permission check comes before getInstance, so without permission the singleton, its
      // log file and the cleanup thread are never created.
      if (Global.isHasStorePermission) {
          FileLogger.getInstance().logError("courier_helper", msg);
      }
  }

  /**
   * @param tr 错误
   */
  public static void error(Throwable tr) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance().logError(
                  "courier_helper", tr.toString());
      }
  }

  /**
   * The tag is passed on, but the instance methods ignore it.
   */
  public static void error(String tag, String msg) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance().logError(tag, msg);
      }
  }

  /**
   * @param tr 错误
   */
  public static void error(String tag, Throwable tr) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance().logError(tag, tr.toString());
      }
  }

  /**
   * 记录DEBUG信息。
   *
   * @param msg 要存储的信息。
   */
  public static void debug(String msg) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance().logDebug("courier_helper", msg);
      }
  }

  public static void debug(String tag, String msg) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance().logDebug(tag, msg);
      }
  }

  /**
   * 记录普通信息
   */
  public static void info(String info) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance()
                  .info("courier_helper", info);
      }
  }

  /**
   * 记录程序可能会出错的信息
   */
  public static void warn(String warn) {
      if (Global.isHasStorePermission) {
          FileLogger.getInstance()
                  .warn("courier_helper", warn);
      }
  }

  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private volatile static FileLogger instance;
  private Logger logger;

  /**
   * Cleanup runs on its own thread so the first logging call does not wait on file deletion; being
   * in the constructor, it runs once per process.
   */
  private FileLogger() {
    initLogger();
    //开启一个子线程,删除两周前的log
      new Thread() {
          @Override
          public void run() {
              super.run();
              deleteOldLogs(14); // 删除两周前的log文件。
          }
      }.start();
  }

  public static FileLogger getInstance() {
    if (instance == null) {
      synchronized (FileLogger.class) {
        if (instance == null) {
          instance = new FileLogger();
        }
      }
    }
    return instance;
  }

  /**
   * The file name is fixed here, so a process that runs past midnight keeps writing to the file
   * named for its start day.
   */
  private void initLogger() {
    LogConfigurator logConfigurator = new LogConfigurator();

    logConfigurator
        .setMaxBackupSize(1);
    // 设置每个文件最大值 100MB
      logConfigurator.setMaxFileSize(104857600L);
    // 保存到文件
    String fileName = getLogFileName();
    logConfigurator.setFileName(
        ContentDir.getLogSaveDir()
            + fileName);
    // 设置根日志级别。
    logConfigurator.setRootLevel(Level.DEBUG);
    // 解析日志级别。
    Level level = Level.toLevel("ALL", Level.ALL);
    logConfigurator.setUseFileAppender(true);
    logConfigurator.setUseLogCatAppender(false);

    logConfigurator.setLevel(
        "courier_helper", level);

    // %r:程序启动后的毫秒 %d:HH:mm:ss,SSS格式日期 %t:线程名称 %p:优先级
    // %c:logger名称 %l:调用方法行数和类名 %m:日志信息 %n:换行
    logConfigurator
        .setFilePattern("%d{yyyy-MM-dd HH:mm:ss.SSS};%-5p;%r; [%t]%l %m%n");
    logConfigurator.setLogCatPattern("%-5p %m%n");
    logConfigurator.configure();

    logger = Logger.getLogger(
        "courier_helper");
    logger.info("file log system init success!");
    // Applied after the init line is written, so it does not affect that line.
    logger.setLevel(level);

  }

  /**
   * Produces "debug-" plus TimeFormatter's date plus ".log"; deleteOldLogs relies on this prefix.
   */
  private String getLogFileName() {
    StringBuilder sb = new StringBuilder();
    sb.append("debug-").append(
        TimeFormatter.formatDate(System
            .currentTimeMillis()));
    sb.append(".log");
    return sb.toString();
  }

  public Logger getLogger() {
    return logger;
  }

  /**
   * 删除以前的日志文件
   */
  private void deleteOldLogs(final int days) {
    FileUtil.deleteFilesMatching(ContentDir
        .getLogSaveDir(), new FilenameFilter() {

      @Override
      public boolean accept(File dir, String name) {
        boolean ret = false;
        String nameWithoutExt = FileUtil
            .getFileNameWithoutExtension(name);

        String begin =
            "debug-"
                + TimeFormatter
                    .formatDaysAgo((days < 0 ? days * (-1)
                        : days));

        if (begin.compareTo(nameWithoutExt) >= 0) {
          ret = true;
        }
        return ret;
      }
    });
  }

  /**
   * The tag is ignored, and nothing is written if logger was not set.
   */
  public void warn(String tag, String msg) {
    if (logger != null) {
      logger.warn(msg);
    }
  }

  /**
   * 记录普通信息
   */
  public void info(String tag, String msg) {
    if (logger != null) {
      logger.info(msg);
    }
  }

  public void logDebug(String tag, String msg) {
    if (logger != null) {
      logger.debug(msg);
    }
  }

  public void logError(String tag, String msg) {
    if (logger != null) {
      logger.error(msg);
    }
  }
}
