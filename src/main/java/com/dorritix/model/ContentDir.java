/*
 * Builds paths under shared external storage for the app's caches, logs, downloads, pictures and
 * web bundle, and creates those folders. Most paths are SDCARDPATH followed by a fixed /htyh/...
 * suffix. getSharePicPath reads the storage root again, and getPicPathUrl returns a relative URL
 * path instead. Call createContentDir before writing files so the folders exist, because the
 * getters only build strings.
 */
package com.dorritix.model;

import android.os.Environment;

import com.dorritix.util.UserPrefs;

import java.io.File;

public class ContentDir {

    /**
     * 文件夹路径
     */
    private static final String KDXFVOICESAVEPATH = "/htyh/resource/voicecache/";
    private static final String TEMPDIR = "/htyh/resource/temp/";
    private static final String SYSTEMMESSAGEPACKAGE = "/htyh/resource/messagepackage/";
    private static final String LOGSAVEDIR = "/htyh/resource/log/debug/";
    private static final String ALIYUNLOGSAVEDIR = "/htyh/resource/log/aliyun/";
    private static final String CRASH_LOG_DIR = "/htyh/resource/log/crash/";
    private static final String COMPANYICONDIR = "/htyh/resource/.companyicon/";
    //语音模板文件夹
    private static final String VOICE_TEMPLATE_DIR = "/htyh/resource/voicetemplate/";
    //开屏图文件夹
    private static final String SPLASH_PICTURE_DIR = "/htyh/resource/splash/";
    private static final String DOWNLOADAPKSAVEPATH = "/htyh/resource/apk/";
    //下载目录
    private static final String DOWNLOAD_PATH = "/htyh/resource/download/";
    //图片资源目录
    private static final String PICDIR = "/htyh/resource/.pic/";
    //分享内容用图片资源
    private static final String SHAREPICDIR = "/htyh/resource/sharepic/";
    //图片资源相对路径
    private static final String PIC_RESOURCE = "resource/.pic/";
    public static final String WEB_RESOURCE = "htyh";
    //WEBSERVICE目录
    private static final String WEB_SERVICE_DIR = "/htyh/";
    public static String EXTERNALSDCARDPATH = "";
    /**
     * Read once at class initialisation. The field is public and not final, so code that reassigns
     * it changes every getter that uses it, except getSharePicPath.
     */
    public static String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
    public static String downSaveFileName = "htyh.apk";

    /**
     * Fixed at class initialisation from the web version at that moment, so the folder does not
     * follow later version changes within the process. For example, version 12 gives ".app/12/".
     */
    public static final String WEB_APP_DIR = ".app/" + UserPrefs.getWebVersion() + "/";

    /**
     * Built the same way. For example, version 12 gives "htyh12.zip".
     */
    public static String downSaveDistFileName = "htyh" + UserPrefs.getWebVersion() + ".zip";

    /**
     * Creates thirteen folders. The APK folder DOWNLOADAPKSAVEPATH is not among them, so code that
     * writes the APK must create it.
     */
    public static void createContentDir() {
        makeContentDir(SDCARDPATH + KDXFVOICESAVEPATH);
        makeContentDir(SDCARDPATH + TEMPDIR);
        makeContentDir(SDCARDPATH + SYSTEMMESSAGEPACKAGE);
        makeContentDir(SDCARDPATH + LOGSAVEDIR);
        makeContentDir(SDCARDPATH + ALIYUNLOGSAVEDIR);
        makeContentDir(SDCARDPATH + CRASH_LOG_DIR);
        makeContentDir(SDCARDPATH + COMPANYICONDIR);
        makeContentDir(SDCARDPATH + VOICE_TEMPLATE_DIR);
        makeContentDir(SDCARDPATH + SPLASH_PICTURE_DIR);
        makeContentDir(SDCARDPATH + WEB_SERVICE_DIR + WEB_APP_DIR);
        makeContentDir(SDCARDPATH + DOWNLOAD_PATH);
        makeContentDir(SDCARDPATH + PICDIR);
        makeContentDir(SDCARDPATH + SHAREPICDIR);
    }

    /**
     * Does nothing when external storage is not mounted, so the folder may still be missing
     * afterwards. The result of mkdirs is not checked, so a failed create shows up only when a
     * file is written.
     */
    public static void makeContentDir(String destDirPath) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(destDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

        }

    }

    /**
     * Built with new File(parent, child) and getAbsolutePath, so the result has no trailing "/".
     * Getters such as getLogSaveDir concatenate strings and keep the trailing "/".
     */
    public static String getWebServiceDir() {
        return new File(SDCARDPATH, WEB_SERVICE_DIR).getAbsolutePath();
    }

    public static String getWebAppDir() {
        return new File(SDCARDPATH, WEB_SERVICE_DIR + WEB_APP_DIR).getAbsolutePath();
    }

    public static String getDownloadApkSavePath() {
        return SDCARDPATH + DOWNLOADAPKSAVEPATH;
    }

    public static String getDownloadApkFileName() {
        // For example, SDCARDPATH + "/htyh/resource/apk/htyh.apk".
        return SDCARDPATH + DOWNLOADAPKSAVEPATH + downSaveFileName;
    }

    public static String getLogSaveDir() {
        return SDCARDPATH + LOGSAVEDIR;
    }

    public static String getAliYunLogSaveDir() {
        return SDCARDPATH + ALIYUNLOGSAVEDIR;
    }

    public static String getCrashLogDir() {
        return SDCARDPATH + CRASH_LOG_DIR;
    }

    /**
     * companyContact is appended unchanged, so it must be a plain file name. For example, "abc"
     * gives SDCARDPATH + "/htyh/resource/.companyicon/abc.png".
     */
    public static String getCompanyIconFilePath(String companyContact) {
        return SDCARDPATH + COMPANYICONDIR + companyContact + ".png";
    }

    public static String getPicPath(String name) {
        return SDCARDPATH + PICDIR + name + ".png";
    }

    /**
     * Built from the external storage root and SHAREPICDIR, apart from getPicPath(name)'s pictures.
     */
    public static String getSharePicPath(String name) {
        return Environment.getExternalStorageDirectory().getPath() + SHAREPICDIR + name + ".png";
    }

    /**
     * For example, name "logo" gives "/resource/.pic/logo.png". This is getPicPath's file path
     * relative to getWebServiceDir.
     */
    public static String getPicPathUrl(String name) {
        return "/" + PIC_RESOURCE + name + ".png";

    }

    public static String getDownloadPath() {
        return SDCARDPATH + DOWNLOAD_PATH;
    }
}
