/*
 * Checks for app and web-resource updates and performs an in-app APK download and install.
 * checkUpdate passes the handler to DownloadService, and the handler's CHECK_APP_UPDATE cases read
 * the JSON reply into fields. They show the update dialog for an optional or forced upgrade and
 * fetch a newer web-resource package on a background task. Choosing update either opens a market
 * app or starts ApkDownloadThread, which posts progress, finished and failed messages back to the
 * same handler; these drive the progress notification and the install. apkUrl and newVersionCode
 * must come from a check reply before a download starts, and a non-null apkDownloader marks a
 * download in progress.
 */
package com.dorritix.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorritix.MainApplication;
import com.dorritix.api.DownloadService;
import com.dorritix.model.ActivityMessageType;
import com.dorritix.model.ContentDir;
import com.dorritix.townmall.R;
import com.dorritix.util.ApkInstaller;
import com.dorritix.util.DebugLog;
import com.dorritix.util.ImageDownloader;
import com.dorritix.util.LogUploader;
import com.dorritix.util.MarkHelper;
import com.dorritix.util.UserPrefs;
import com.dorritix.view.AppUpdateDialog;
import com.dorritix.view.DialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Also acts as the click listener for btn_cancel and btn_confirm; a confirm click starts the same
 * download as the dialog's update action.
 */
public class AppUpdateManager implements View.OnClickListener {
    /**
     * Called only when the update check fails or the APK download fails, never after a successful
     * check or install.
     */
    public interface UpdateCallback {
        void onUpdateFinished();
    }

    private Context context;
    private UpdateCallback callback;
    private AppUpdateDialog updateDialog;

    /**
     * Created in the constructor; dismissProgressDialog nulls it, so it can be dismissed only once
     * per manager.
     */
    private DialogManager progressDialog;

    /**
     * Appended to the download file name both when the thread writes the APK and when the handler
     * installs it, so the two paths match only if this value is unchanged between them.
     */
    private int newVersionCode;
    private int webNewVersionCode;
    private String webVersionUrl;
    private String apkUrl;
    private String versionDesc;
    /**
     * Passed to the dialog as upgradeType: 0 means download the APK in-app, any other value opens
     * a market app.
     */
    private int isMarket = 0;

    /**
     * Expected values are 0 (none), 1 (optional) and 2 (forced); anything else is logged and then
     * treated like 0.
     */
    private int appUpgrade;
    private int webUpgrade;

    // 通知标识
    private final int notificationId = 333;
    /**
     * Fetched lazily by updateNotification, so it stays null until the first notification is
     * shown.
     */
    private NotificationManager notificationManager;

    // 该线程不会被启动
    private Thread downloadThread = new Thread() {
        private int lastReportedProgress = 0;
        private int progress = 0;

        @Override
        public void run() {
            DebugLog.logDebugTagged("AppManager", "_downLoadThread--下载开始");
            FileOutputStream fos = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                URL u = new URL(apkUrl);
                DebugLog.logDebugTagged("AppManager", "_downLoadThread--下载Url" + apkUrl);

                connection = (HttpURLConnection) u.openConnection();
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setConnectTimeout(400 * 100);
                connection.setReadTimeout(400 * 100);
                connection.connect();

                final int fileLength = connection.getContentLength();
                input = connection.getInputStream();

                // 创建APK文件
                File savePath = new File(ContentDir
                        .getDownloadApkSavePath());

                if (!savePath.exists()) {
                    savePath.mkdirs();
                }

                File dest = new File(ContentDir.getDownloadApkFileName() + newVersionCode);
                fos = new FileOutputStream(dest);

                byte[] buffer = new byte[102400];
                int len = 0;
                int total = 0;
                while (true) {
                    len = input.read(buffer);
                    total += len;
                    progress = (int) (((float) total / fileLength) * 100);

                    Message msg = handler.obtainMessage();
                    msg.what = ApkDownloadThread.msg_updateUI;
                    msg.arg1 = progress;
                    if (progress >= lastReportedProgress + 1) {
                        handler.sendMessage(msg);
                        lastReportedProgress = progress;
                    }
                    if (len <= 0) {
                        // 通知下载完成
                        handler.sendEmptyMessage(ApkDownloadThread.msg_downLoadFinished);
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(ApkDownloadThread.msg_downloadFailed);
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (input != null) input.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    int progress = 0;
    private boolean downloading = false;
    /**
     * True only when the last check reply had appUpgrade 2; it keeps the dialog open after the
     * update action.
     */
    private boolean forceUpgrade = false;

    /**
     * The handler field is initialised as part of construction with the no-argument Handler
     * constructor, so it binds to the Looper of the constructing thread; create the manager on a
     * thread that has one, normally the main thread.
     */
    public AppUpdateManager(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
        progressDialog = new DialogManager();
    }

    /**
     * Every reply and download event is processed here, on the handler's thread, so the fields it
     * writes are read by the dialog and notification code on that same thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ActivityMessageType.CHECK_APP_UPDATE_SUCC: {

                    // The reply object must be a JSONObject; any other type throws
                    // ClassCastException here.
                    JSONObject obj = (JSONObject) msg.obj;

                    //获取apk的下载信息
                    appUpgrade = obj.optInt("appUpgrade", 0);
                    apkUrl = obj.optString("appVersionUrl", "");
                    versionDesc = obj.optString("versionDesc", "");
                    isMarket = obj.optInt("isMarket", 0);
                    newVersionCode = obj.optInt(
                            "appNewVersionCode",
                            0);
                    //获取H5资源的下载信息
                    webUpgrade = obj.optInt("webUpgrade", 0);
                    webNewVersionCode = obj.optInt("webNewVersionCode", 0);
                    webVersionUrl = obj.optString("webVersionUrl", "");

                    // Unexpected values are only reported; they fall through and act like "no
                    // upgrade".
                    if (appUpgrade != 0 && appUpgrade != 1 && appUpgrade != 2) {
                        LogUploader.getInstance().uploadEvent("getAppUpInfo返回的upgrade与接口文档字段定义不一致的" + appUpgrade);
                    }
                    if (webUpgrade != 0 && webUpgrade != 1) {
                        LogUploader.getInstance().uploadEvent("getAppUpInfo返回的mWebUpgrade与接口文档字段定义不一致的" + webUpgrade);
                    }

                    if (1 == appUpgrade || 2 == appUpgrade) {
                        //提示app更新
                        if (2 == appUpgrade) {
                            forceUpgrade = true;
                        } else {
                            forceUpgrade = false;
                        }
                        showUpdateDialog(context, isMarket, versionDesc,
                                forceUpgrade);
                        //强制更新，不执行资源更新逻辑。
                        if (forceUpgrade) {
                            // Leaves the whole switch case, so a forced upgrade skips the
                            // web-resource update below.
                            break;
                        }
                    }

                    //否则检查web资源更新情况
                    if (1 == webUpgrade) {
                        // 下载和解压  OnLine Web文件
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                // Downloads only when the server version is newer, e.g. server 5
                                // with stored 4 downloads, stored 5 skips. The stored version and
                                // unzip flag change only when downloadFile returns a path, so a
                                // failed download is retried on the next check.
                                if (AppUpdateManager.this.webNewVersionCode > UserPrefs.getWebVersion()) {
                                    String webPath = ImageDownloader.downloadFile(AppUpdateManager.this.webVersionUrl, AppUpdateManager.this.webNewVersionCode + "");
                                    FileLogger.error("AppManager", "下载资源包完成" + webPath + "==" + AppUpdateManager.this.webVersionUrl);
                                    if (webPath != null) {
                                        UserPrefs.setWebVersion(AppUpdateManager.this.webNewVersionCode);
                                        UserPrefs.setNeedUnzipWebview(true);
                                    }
                                }
                                return null;
                            }
                        }.execute();
                    }
                }
                break;
                // A failed check just ends the update flow through the callback.
                case ActivityMessageType.CHECK_APP_UPDATE_FAIL: {
                    if (callback != null) {
                        callback.onUpdateFinished();
                    }
                }
                break;

                // Arrives only when progress rose by at least one point. Values below 100 refresh
                // the notification and 100 removes it; notificationManager is set here because
                // startDownload showed the first notification before starting the thread.
                case ApkDownloadThread.msg_updateUI: {
                    int progress = msg.arg1;
                    if (progress < 100) {
                        updateNotification(progress);
                    } else {
                        notificationManager.cancel(notificationId);
                    }
                }
                break;

                case ApkDownloadThread.msg_downLoadFinished: {
                    // Clears apkDownloader before installing so a later startDownload can begin a
                    // new download.
                    cancelDownload();
                    dismissProgressDialog();
                    // Rebuilds the path exactly as ApkDownloadThread did when it created the file.
                    installApk(ContentDir.getDownloadApkFileName() + newVersionCode);
                }
                break;
                case ApkDownloadThread.msg_downloadFailed: {
                    // Guarded because the manager is fetched lazily in updateNotification.
                    if (notificationManager != null) {
                        notificationManager.cancel(notificationId);
                    }
                    // Clearing the downloader lets the user retry from the dialog or confirm
                    // button.
                    cancelDownload();
                    if (callback != null) {
                        callback.onUpdateFinished();
                    }
                }
                break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The handler is passed so the reply can reach the CHECK_APP_UPDATE cases of handleMessage.
     */
    public void checkUpdate() {
        DownloadService.requestAppUpdate(MainApplication.umengChannel, handler);
    }

    /**
     * The dialog is created once and reused, but its listener is replaced on every call, so the
     * latest upgradeType and force values apply.
     */
    public void showUpdateDialog(final Context context, final int upgradeType, String content, final boolean force) {
        if (updateDialog == null) {
            updateDialog = new AppUpdateDialog(context);
        }
        updateDialog.setListener(new AppUpdateDialog.UpdateActionListener() {
            @Override
            public void onCancel() {
                updateDialog.dismiss();
            }

            @Override
            public void onUpdate() {

                // 0 means in-app download; any other isMarket value sends the user to a market app
                // instead.
                if (upgradeType == 0) {
                    startDownload();
                } else {
                    MarkHelper.openInstalledMarket(context);
                }
                // For a forced upgrade the dialog stays open after the update action.
                if (!force) {
                    updateDialog.dismiss();
                }
            }
        });
        updateDialog.setContent(content, force);
        updateDialog.showFullWidth();
    }

    /**
     * 隐藏进度框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissConfirmDialog();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissProgressDialog();
                break;
            case R.id.btn_confirm:
                startDownload();
                break;
            default:

                break;
        }
    }

    private ApkDownloadThread apkDownloader;

    /*********************自己的apk下载**************************/
    private void startDownload() {
        try {
            if (apkDownloader == null) {
                showInitialNotification();
                apkDownloader = new ApkDownloadThread(apkUrl, handler);
                apkDownloader.start();
                Toast.makeText(context, "开始下载海豚优惠", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        } catch (Exception e) {
            cancelDownload();
            e.printStackTrace();
        }
    }

    // 取消升级
    private void cancelDownload() {
        try {
            if (apkDownloader != null) {
                apkDownloader.setRunning(false);
                apkDownloader.interrupt();
                apkDownloader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class: it reads the outer newVersionCode when building the file name, but uses the url
     * and handler given to its constructor.
     */
    class ApkDownloadThread extends Thread {

        // 自定义消息
        public static final int msg_updateUI = ActivityMessageType.DOWNLOAD_PROGRESS;
        public static final int msg_downloadFailed = ActivityMessageType.DOWNLOAD_FAIL;
        public static final int msg_downLoadFinished = ActivityMessageType.DOWNLOAD_FINISH;

        private Handler handler;
        private String url;

        /**
         * Volatile because cancelDownload sets it on the handler thread while run reads it on this
         * thread.
         */
        private volatile boolean running = true;
        private int progress = 0;
        private int lastReportedProgress = 0;

        public ApkDownloadThread(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void run() {
            InputStream input = null;
            HttpURLConnection connection = null;
            FileOutputStream fos = null;
            try {
                URL u = new URL(url);
                DebugLog.logDebugTagged("AppManager", "_downLoadThread--下载Url" + url);

                connection = (HttpURLConnection) u.openConnection();
                connection.setRequestProperty("Accept-Encoding", "identity");
                // Both timeouts are 40,000 ms.
                connection.setConnectTimeout(400 * 100);
                connection.setReadTimeout(400 * 100);
                connection.connect();

                // Progress is computed against this length.
                final int fileLength = connection.getContentLength();
                input = connection.getInputStream();

                // 创建APK文件
                File savePath = new File(ContentDir
                        .getDownloadApkSavePath());

                // Creates the download directory first, because FileOutputStream cannot create
                // missing parent directories.
                if (!savePath.exists()) {
                    savePath.mkdirs();
                }

                File dest = new File(ContentDir.getDownloadApkFileName() + newVersionCode);
                // 创建数据读入流文件，准备下载
                fos = new FileOutputStream(dest);

                byte[] buffer = new byte[102400];
                int len = 0;
                int total = 0;
                // Reads up to 100 KiB per pass; read returns -1 at end of stream, which ends the
                // loop with a finished message.
                do {
                    len = input.read(buffer);
                    total += len;
                    // Example: with a length of 2,000,000 bytes and 500,000 read so far, 500000 /
                    // 2000000 * 100 gives 25.
                    progress = (int) (((float) total / fileLength) * 100);

                    Message msg = handler.obtainMessage();
                    msg.what = msg_updateUI;
                    msg.arg1 = progress;
                    // Sends only when progress reaches at least one point above the last report,
                    // e.g. 25 to 25 sends nothing and 25 to 26 sends; since lastReportedProgress
                    // starts at 0, the first message goes out at 1%.
                    if (progress >= lastReportedProgress + 1) {
                        handler.sendMessage(msg);
                        lastReportedProgress = progress;
                    }
                    if (len <= 0) {
                        // 通知下载完成
                        handler.sendEmptyMessage(msg_downLoadFinished);
                        break;
                    }
                    fos.write(buffer, 0, len);
                } while (running);
            } catch (Exception e) {
                // Any error, such as a bad URL, a timeout or an I/O failure, is reported as a
                // failed download.
                e.printStackTrace();
                // 可能为网络错误, 通知可以下载
                handler.sendEmptyMessage(msg_downloadFailed);
            } finally {
                // Streams and connection are released whether the download finished, failed or was
                // cancelled.
                try {
                    if (fos != null) fos.close();
                    if (input != null) input.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void showInitialNotification() {
        updateNotification(0);
    }

    /**
     * Builds a fresh notification on each call and posts it under the same id, replacing the
     * previous one.
     */
    private void updateNotification(int progress) {
        long when = System.currentTimeMillis();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建渠道
            // 注意，这里的channel_id不是用于显示的，而channel 才是通知渠道的中文名称。channel_id是为了应用区分通知渠道而使用的，这里随便定个唯一id即可
            String channelId = "com.dorritix.mossp.manager.AppManager";
            String channelName = "下载进度";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            // Creating a channel with an existing id does not add a second channel, so calling
            // this on every update is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(
                    context);
            // Before Android O, priority is set on the notification itself because channels do not
            // exist there.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        // setOnlyAlertOnce keeps the repeated progress updates from sounding or vibrating again.
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher).setOnlyAlertOnce(
                true).setTicker("开始下载海豚优惠").setWhen(when);

        RemoteViews view = new RemoteViews(
                context.getPackageName(),
                R.layout.download_notification_layout);

        view.setTextViewText(R.id.textView_appName, context
                .getString(R.string.app_name));

        view.setTextViewText(R.id.textView_downloadProgress, progress
                + "%");
        view.setProgressBar(R.id.progressbar_download, 100, progress, true);
        notificationBuilder.setCustomContentView(view);
        notificationBuilder.setCustomBigContentView(view);
        // The fixed id lets later updates replace this notification and lets cancel remove it.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void installApk(String savePath) {
        Intent updateIntent = new Intent(Intent.ACTION_VIEW);
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is needed because context may not be an Activity.
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(savePath);
        ApkInstaller.openFile(context, updateIntent,
                "application/vnd.android.package-archive", apkFile, false);
    }
}
