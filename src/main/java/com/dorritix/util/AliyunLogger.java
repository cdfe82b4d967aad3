/*
 * Queues event codes in daily text files and uploads them in order through the Log Service SDK.
 * log appends a line. flush starts one background chain of uploadNextBatch calls, guarded by the
 * uploading and flushAgain flags. Each successful post advances the saved line offset and starts
 * the next batch, and endUpload either stops the chain or runs it once more. Because the file path
 * and offset are saved in UserPrefs after each batch, a failure or restart resends at most the
 * batch in flight. uploadLog is separate: a one-off post with no file and no retry.
 */
package com.dorritix.util;

import android.text.TextUtils;

import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.dorritix.model.ContentDir;
import com.dorritix.util.executor.AsyncExecutors;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Event records (H297 app start, H298 app stop, H299 first home page load): LogUploader's twin for
 * them. Each record is a line "time\tcode" in a daily file under ContentDir.getAliYunLogSaveDir();
 * flush() uploads the files in batches through LogUploader's app client to its error store,
 * resuming across runs from the path and line offset kept in UserPrefs.
 */
public class AliyunLogger {
    /**
     * volatile, so the double-checked getInstance never hands out a half-built object.
     */
    private static volatile AliyunLogger instance;
    // One upload chain at a time; a flush asked for during it runs the chain once more at its end.
    private boolean uploading;
    private boolean flushAgain;

    public static AliyunLogger getInstance() {
        if (instance == null) {
            synchronized (AliyunLogger.class) {
                if (instance == null) {
                    instance = new AliyunLogger();
                }
            }
        }
        return instance;
    }

    /**
     * Records the event; the next flush uploads it.
     */
    public synchronized void log(String code) {
        // The file name carries today's date from TimeFormatter.formatDate, so records roll into a
        // new file each day. uploadNextBatch relies on this name to tell today's file from
        // finished ones.
        String file = ContentDir.getAliYunLogSaveDir() + "event-" + TimeFormatter.formatDate(System.currentTimeMillis()) + ".log";
        // The method is synchronized, so two calls never interleave their appends. A write failure
        // only prints the trace, and that record is lost.
        try {
            FileUtil.writeText(file, TimeFormatter.formatDateTime(new Date()) + "\t" + code + "\n", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the event and uploads it at once.
     */
    public void logEvent(String code) {
        log(code);
        flush();
    }

    /**
     * Uploads every record not yet sent, in the background. A failed post stops the upload; the
     * next flush sends the same lines again.
     */
    public void flush() {
        // Check and set happen under the same monitor endUpload uses, so only one chain runs. A
        // second flush only marks flushAgain and returns at once.
        synchronized (this) {
            if (uploading) {
                flushAgain = true;
                return;
            }
            uploading = true;
        }
        // Only the first batch starts on AsyncExecutors. Later batches are started from the
        // success callback given to post.
        AsyncExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadNextBatch();
            }
        });
    }

    /**
     * Sends one record with the page's content to the given project and store.
     */
    public void uploadLog(String project, String store, String content) {
        // Takes the current time, not a stored one, and passes null as onSuccess, so it never
        // touches the uploading flags or the saved offset.
        Log logItem = newItem(TimeFormatter.formatDateTime(new Date()));
        logItem.PutContent("Content", content);
        post(project, store, new Log[]{logItem}, null);
    }

    private void uploadNextBatch() {
        try {
            // A non-empty saved path means a file was partly sent in an earlier chain or run. It
            // is resumed from the saved line offset.
            String fileUrl = UserPrefs.getUpAliYunDebugFileUrl();
            if (TextUtils.isEmpty(fileUrl)) {
                List<String> fileNames = FileUtil.listFileNames(ContentDir.getAliYunLogSaveDir());
                if (fileNames.isEmpty()) {
                    endUpload(true);
                    return;
                }
                fileUrl = ContentDir.getAliYunLogSaveDir() + fileNames.get(0);
                // The first listed file is pinned in UserPrefs with offset 0, so the chain keeps
                // working on it until it is deleted.
                UserPrefs.setUpAliYunDebugFileUrl(fileUrl);
                UserPrefs.setUpAliYunDebugFileLineNum(0);
            }
            final int offset = UserPrefs.getUpAliYunDebugFileLineNum();
            final List<String> lines = FileUtil.readLines(fileUrl, offset, LogUploader.maxLinesPerBatch);
            File f = new File(fileUrl);
            // An empty read means every line of this file has been sent.
            if (lines.isEmpty()) {
                if (f.getName().contains(TimeFormatter.formatDate(System.currentTimeMillis()))) {
                    // Today's file may still grow: keep the offset for the next flush.
                    endUpload(true);
                } else {
                    // An older day's file cannot grow any more, so it is deleted, the saved
                    // position is cleared and the next file is taken in the same call. The
                    // recursion ends when no file is left or today's file is reached.
                    f.delete();
                    UserPrefs.setUpAliYunDebugFileUrl("");
                    UserPrefs.setUpAliYunDebugFileLineNum(0);
                    uploadNextBatch();
                }
                return;
            }
            Log[] items = new Log[lines.size()];
            for (int i = 0; i < items.length; i++) {
                // A split limit of 2 keeps any later tab inside the code. A line without a tab
                // gives one field, which is sent as Identity with an empty Time.
                String[] record = lines.get(i).split("\t", 2);
                items[i] = newItem(record.length > 1 ? record[0] : "");
                items[i].PutContent("Identity", record[record.length - 1]);
            }
            LogUploader uploader = LogUploader.getInstance();
            post(uploader.errorProject, uploader.errorLogStore, items, new Runnable() {
                @Override
                public void run() {
                    // For example, offset 200 with 100 lines sent saves 300, so the next read
                    // begins after those lines. The offset is saved only after the server accepted
                    // the batch.
                    UserPrefs.setUpAliYunDebugFileLineNum(offset + lines.size());
                    uploadNextBatch();
                }
            });
        } catch (Exception e) {
            // Any exception, such as an unreadable file, ends the chain and clears both flags, so
            // a later flush can start again.
            e.printStackTrace();
            endUpload(false);
        }
    }

    /**
     * Ends the chain, or runs it once more if a flush came meanwhile and this run did not fail.
     */
    private void endUpload(boolean succeeded) {
        synchronized (this) {
            // A failure also drops flushAgain, so a flush that arrived during a failed run does
            // not retry at once. The lines wait for the next flush.
            if (!succeeded || !flushAgain) {
                uploading = false;
                flushAgain = false;
                return;
            }
            flushAgain = false;
        }
        // Runs outside the lock, on the thread that ended the previous run. uploading stays true,
        // so new flushes still only set flushAgain.
        uploadNextBatch();
    }

    /**
     * The fields LogUploader.uploadEvent sends, for a record made at the given time.
     */
    private Log newItem(String time) {
        // Fields are read anew for each item, so a phone number changed between batches shows in
        // later records. The two version fields are fixed strings.
        Log logItem = new Log();
        logItem.PutContent("Module", "App");
        logItem.PutContent("Time", time);
        logItem.PutContent("PhoneNum", UserPrefs.getPhoneNumber());
        logItem.PutContent("DeviceBrand", DeviceUtils.getBrand());
        logItem.PutContent("DeviceModel", DeviceUtils.getModel());
        logItem.PutContent("DeviceOSType", "Android");
        logItem.PutContent("AppVersion", "2080201");
        logItem.PutContent("WebAppVersion", "2080201");
        logItem.PutContent("RegistrationID", UserPrefs.getRegistrationId());
        return logItem;
    }

    /**
     * Posts the items as one group through LogUploader's app client. For a batch (onSuccess set),
     * success runs onSuccess and failure ends the upload; otherwise the outcome only goes to
     * DebugLog.
     */
    private void post(String project, String store, Log[] items, final Runnable onSuccess) {
        // All items go into one LogGroup, so a batch is one request that succeeds or fails as a
        // whole.
        LogGroup logGroup = new LogGroup("debugLog", "android");
        for (Log item : items) {
            logGroup.PutLog(item);
        }
        PostLogRequest request = new PostLogRequest(project, store, logGroup);
        LogUploader.getInstance().appLogClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
            @Override
            public void onSuccess(PostLogRequest request, PostLogResult result) {
                DebugLog.logInfo("上传成功");
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFailure(PostLogRequest request, LogException error) {
                DebugLog.logInfo("上传失败：" + error.toString());
                if (onSuccess != null) {
                    endUpload(false);
                }
            }
        });
    }
}
