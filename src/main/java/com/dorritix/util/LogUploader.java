/*
 * Uploads log files from ContentDir.getLogSaveDir() to Aliyun Log Service in batches, and
 * separately posts single event records. Progress lives in UserPrefs as a file path plus a
 * starting line. uploadLogs picks a file, uploadNextBatch reads the next window, and uploadBatch
 * posts it asynchronously. Both callbacks call uploadNextBatch again, so the chain continues until
 * a file runs dry. Some waits use Thread.sleep, which blocks whichever thread is running the chain
 * at that point.
 */
package com.dorritix.util;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ali.auth.third.core.context.KernelContext;
import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.dorritix.model.ContentDir;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class LogUploader {
    public String endpoint = "http://cn-hangzhou.log.aliyuncs.com";
    /**
     * project and logStore receive file lines through debugLogClient; errorProject and
     * errorLogStore receive uploadEvent records through appLogClient.
     */
    public String project = "htyh";
    public String errorProject = "htyherror";
    public String logStore = "htyh";
    public String errorLogStore = "htyherror";
    String accessKeyId = "YOUR_ACCESS_KEY_ID";
    String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    public LOGClient appLogClient;
    private LOGClient debugLogClient;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LogUploader instance;

    // 间隔10分钟=600s
    public static int retryDelayMillis = 600 * 1000;
    // 每批上传的最大行数
    public static int maxLinesPerBatch = 5000;

    /**
     * Both clients are built here, using KernelContext's application context as it is at the first
     * getInstance call.
     */
    private LogUploader() {
        initClients();
    }

    public static LogUploader getInstance() {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Both clients share the endpoint and credentials and differ only in concurrency: appLogClient
     * allows five parallel requests, debugLogClient allows one.
     */
    private void initClients() {
        // Initial an credential provider.
        PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        // Client configure. Configure:
        // 1. timeout=15000ms;
        // 2. max current request=5; (recommend: 5)
        // 3. client network policy (optional, default is wwan and wifi)
        // 4. use httpdns (optional, default is false)
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000); // connection timeout, in milliseconds (default is 15000ms)
        conf.setSocketTimeout(15000); // socket timeout, in milliseconds (default is 15000ms)
        conf.setMaxConcurrentRequest(5); // Maximum number of concurrent requests, (recommended 5)
        conf.setDebugLevel(0); // You can set the debug log level of the http request
        conf.setHttpDnsEnable(false); // If you need you can enable httpdns (default is false)
        conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI); // Default is WiFi and 3G network
        SLSLog.enableLog(); // If the debug log is enabled, you should add it so that you can see the log

        // 调试上传用的客户端
        ClientConfiguration debugConf = new ClientConfiguration();
        debugConf.setConnectionTimeout(15000); // connection timeout, in milliseconds (default is 15000ms)
        debugConf.setSocketTimeout(15000); // socket timeout, in milliseconds (default is 15000ms)
        debugConf.setMaxConcurrentRequest(1); // Maximum number of concurrent requests
        debugConf.setDebugLevel(0); // You can set the debug log level of the http request
        debugConf.setHttpDnsEnable(false); // If you need you can enable httpdns (default is false)
        debugConf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI); // Default is WiFi and 3G network

        appLogClient = new LOGClient(KernelContext.getApplicationContext(), endpoint, credentialProvider, conf);
        debugLogClient = new LOGClient(KernelContext.getApplicationContext(), endpoint, credentialProvider, debugConf);
    }

    public void uploadLogs() {
        if (TextUtils.isEmpty(UserPrefs.getUpDebugFileUrl())) {
            List<String> fileNames = FileUtil.listFileNames(ContentDir.getLogSaveDir());
            if (fileNames.size() > 0) {
                // 这里列出的都是未被上传的文件，从第一个开始
                String fileName = fileNames.get(0);
                // 注意：updateUrl和lineNum是对应上的。初始值可以都是0
                UserPrefs.setUpDebugFileUrl(ContentDir.getLogSaveDir() + fileName);
                UserPrefs.setUpDebugFileLineNum(0);

                uploadNextBatch();
            } else {
                // 没有需要上传的文件了
                UserPrefs.setUpDebugFileUrl("");
                UserPrefs.setUpDebugFileLineNum(0);
            }
        } else {
            // 接本文件上次没传完的地方接着传
            uploadNextBatch();
        }
    }

    /**
     * Path and line are re-read from UserPrefs on every call, so they are the only record of
     * progress. An IOException or an interruption ends the chain without changing them, and a
     * later uploadLogs call resumes from the same line.
     */
    private void uploadNextBatch() {
        try {
            List<String> lines = FileUtil.readLines(UserPrefs.getUpDebugFileUrl(), UserPrefs.getUpDebugFileLineNum(), maxLinesPerBatch);
            String fileUrl = UserPrefs.getUpDebugFileUrl();
            File f = new File(fileUrl);
            String fileName = f.getName();

            // No lines means the stored line is past the end of the file, or that the path is no
            // longer a regular file.
            if (lines.size() == 0) {
                // 当天的文件：等待后继续读取
                if (fileName.indexOf(TimeFormatter.formatDate(System.currentTimeMillis())) > -1) {
                    Thread.sleep(retryDelayMillis);
                    uploadNextBatch();
                } else {
                    // 删除文件
                    f.delete();
                    // 继续开始下一个文件
                    UserPrefs.setUpDebugFileUrl("");
                    UserPrefs.setUpDebugFileLineNum(0);
                    // This point is reached only once the stored line passes the end of the file,
                    // and the line advances only after a successful post. Older files are
                    // therefore deleted after their lines were accepted, and uploadLogs then moves
                    // on to the next file.
                    uploadLogs();
                }
            } else {
                uploadBatch(fileName, lines);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one LogGroup with a record per line and posts it through debugLogClient. The JPush
     * registration ID is cached in UserPrefs. While it is still empty, the thread sleeps ten
     * minutes and retries with the same lines, so nothing is sent without it.
     */
    private void uploadBatch(String logDate, List<String> lines) {
        LogGroup logGroup = new LogGroup("debugLog", "android");

        if (TextUtils.isEmpty(UserPrefs.getRegistrationId())) {
            UserPrefs.setRegistrationId(JPushInterface.getRegistrationID(KernelContext.getApplicationContext()));
        }

        if (TextUtils.isEmpty(UserPrefs.getRegistrationId())) {
            try {
                Thread.sleep(retryDelayMillis);
                uploadBatch(logDate, lines);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        for (int i = 0; i < lines.size(); i++) {
            Log logItem = new Log();
            // Stored starting line plus index gives each line's zero-based position in the file.
            logItem.PutContent("LineNumber", (UserPrefs.getUpDebugFileLineNum() + i) +"");
            // logDate is the file name with its first six and last four characters removed. For
            // example, "abcdefXYZ.txt" (13 characters) gives substring(6, 9) = "XYZ". A name
            // shorter than ten characters makes substring throw.
            logItem.PutContent("LogDate", logDate.substring(6, logDate.length() - 4));
            logItem.PutContent("RegistrationID", UserPrefs.getRegistrationId());
            logItem.PutContent("PhoneNum", UserPrefs.getPhoneNumber());
            logItem.PutContent("Content", lines.get(i));
            logGroup.PutLog(logItem);
        }

        try {
            PostLogRequest request = new PostLogRequest(project, logStore, logGroup);
            debugLogClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    // Advancing by lines.size() only on success keeps the stored line matched to
                    // what the server accepted.
                    UserPrefs.setUpDebugFileLineNum(UserPrefs.getUpDebugFileLineNum() + lines.size());
                    uploadNextBatch();
                }

                @Override
                public void onFailure(PostLogRequest logRequest, LogException error) {
                    // Progress is unchanged, so the same window is read and posted again straight
                    // away, with no delay.
                    uploadNextBatch();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one event record with identity, phone number, device and registration details to
     * errorProject through appLogClient. Success and failure go only to DebugLog, whose methods
     * are empty, so the outcome is not visible and a failed post is not retried.
     */
    public void uploadEvent(String identity) {
        LogGroup logGroup = new LogGroup("debugLog", "android");

        Log logItem = new Log();
        logItem.PutContent("Module", "App");
        logItem.PutContent("Time", TimeFormatter.formatDateTime(new Date()));
        logItem.PutContent("Identity", identity);
        logItem.PutContent("PhoneNum", UserPrefs.getPhoneNumber());
        logItem.PutContent("DeviceBrand", DeviceUtils.getBrand());
        logItem.PutContent("DeviceModel", DeviceUtils.getModel());
        logItem.PutContent("DeviceOSType", "Android");
        logItem.PutContent("AppVersion", "2080201");
        logItem.PutContent("WebAppVersion", "2080201");
        logItem.PutContent("RegistrationID", UserPrefs.getRegistrationId());
        logGroup.PutLog(logItem);

        DebugLog.logInfo("上传内容：" + identity);

        try {
            PostLogRequest request = new PostLogRequest(errorProject, errorLogStore, logGroup);
            appLogClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {

                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    DebugLog.logInfo("上传成功");
                }

                @Override
                public void onFailure(PostLogRequest logRequest, LogException error) {
                    DebugLog.logInfo("上传失败：" + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
