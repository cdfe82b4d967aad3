/*
 * Checks the daily debug file log, the batched upload of earlier days' log files with resume after
 * failure, and the event and page report posts, all sent to the backend that sls.endpoint points
 * at. Log files are made by logFile as debug-yyyy-MM-dd.log under ContentDir.getLogSaveDir(), and
 * the upload resume point is seeded through UserPrefs before launch. A test may launch the app
 * several times, so every controller is kept for tearDown to destroy. tearDown also puts
 * maxLinesPerBatch back to 5000 and clears stored preferences, since both outlive a test; posts
 * and identities read back what each log store received.
 */
package com.dorritix;

import static com.dorritix.DevicePluginTest.args;
import static com.dorritix.DevicePluginTest.call;
import static com.dorritix.DevicePluginTest.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorritix.backend.BackendStandIn;
import com.dorritix.model.ContentDir;
import com.dorritix.util.LogUploader;
import com.dorritix.util.UserPrefs;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * File log, log upload and event records, run from the app's start. FileLogger and LogUploader are
 * singletons kept from the first test that made them, so the file log test runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogTest {
    /**
     * Log store path that debug file lines are posted to.
     */
    private static final String DEBUG_STORE = "/projects/htyh/logstores/htyh";
    private final List<ActivityController<WebViewActivity>> started = new ArrayList<>();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn();
        backend.start();
        System.setProperty("sls.endpoint", backend.url());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<WebViewActivity> c : started) c.pause().stop().destroy();
        backend.stop();
        System.clearProperty("sls.endpoint");
        LogUploader.maxLinesPerBatch = 5000;
        DevicePluginTest.clearUserPrefs();
    }

    private WebViewActivity launch() {
        started.add(DevicePluginTest.launch());
        return started.get(started.size() - 1).get();
    }

    private static String daysAgo(int days) {
        // 86400000 ms is one day; the long literal keeps the product from overflowing, since 25
        // days as int would exceed 2147483647. The date uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static File logFile(String date, String... lines) throws Exception {
        File f = new File(ContentDir.getLogSaveDir(), "debug-" + date + ".log");
        f.getParentFile().mkdirs();
        // Every line, the last one included, ends in "\n", so logFile(d, "b0") writes "b0\n".
        Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes());
        return f;
    }

    /** Each post's log items, in the order received. */
    private List<JSONArray> posts(String store) {
        List<JSONArray> found = new ArrayList<>();
        try {
            // A parse failure becomes an AssertionError because this runs inside waitFor lambdas,
            // which cannot throw checked exceptions.
            for (BackendStandIn.Call call : backend.calls(store)) found.add(call.json().getJSONArray("__logs__"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /** Identities posted to the error store that match the pattern. */
    private List<String> identities(String pattern) {
        List<String> ids = new ArrayList<>();
        for (JSONArray items : posts("/projects/htyherror/logstores/htyherror")) {
            // A missing Identity reads as an empty string.
            for (int i = 0; i < items.length(); i++) ids.add(items.optJSONObject(i).optString("Identity"));
        }
        // String.matches needs the whole identity to match the pattern.
        ids.removeIf(id -> !id.matches(pattern));
        return ids;
    }

    @Test
    public void fileLoggerWritesDailyFileAndDropsOldOnes() throws Exception {
        File old = logFile(daysAgo(20), "old");
        // Only the 20-day-old file may be removed, so the age cut-off lies between 13 and 20 days.
        File recent = logFile(daysAgo(13), "recent");
        // an earlier run is part way through today's file: the uploader waits on it, leaving the others
        UserPrefs.setUpDebugFileUrl(new File(ContentDir.getLogSaveDir(), "debug-" + daysAgo(0) + ".log").getPath());
        UserPrefs.setUpDebugFileLineNum(1000);
        WebViewActivity a = launch();

        check(call(a, "Log", "setLog", "content", "page line"), "retCode", 0);
        for (String level : new String[]{"debug", "info", "error"}) {
            // Each level's call uses the level name as its callback id and sends both a message
            // and a stack.
            AppRun.load(a, AppRun.callUrl("Log", level, level, args("message", level + " line", "stack", level + " at app.js:7")));
        }
        String log = new String(Files.readAllBytes(new File(ContentDir.getLogSaveDir(), "debug-" + daysAgo(0) + ".log").toPath()));
        for (String line : new String[]{"file log system init success!", "page line", "debug line", "info line", "error line",
                "debug at app.js:7", "info at app.js:7", "error at app.js:7"}) {
            assertTrue(line, log.contains(line));
        }
        // Removing old files runs in the background, hence the wait.
        AppRun.waitFor(() -> !old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void logUploaderSendsEarlierDaysInBatchesWithResume() throws Exception {
        // Registered first, so every upload carries reg-9 as RegistrationID.
        DevicePluginTest.register("reg-9");
        // Batches of two lines, so the five-line file is sent in several posts.
        LogUploader.maxLinesPerBatch = 2;
        File twoDays = logFile(daysAgo(2), "a0", "a1", "a2", "a3", "a4");
        File oneDay = logFile(daysAgo(1), "b0");
        // an earlier run stopped after line 0 of the older file
        UserPrefs.setUpDebugFileUrl(twoDays.getPath());
        UserPrefs.setUpDebugFileLineNum(1);
        // The first post to the debug store fails, so the same batch a1, a2 is sent twice.
        backend.failNext(DEBUG_STORE, 1);
        WebViewActivity a = launch();

        // Each file is deleted once fully uploaded, which marks the end of the upload.
        AppRun.waitFor(() -> !twoDays.exists() && !oneDay.exists());
        // the failed batch again, the rest of the file, then the next day's file
        String[][] expected = {{"a1", "a2"}, {"a1", "a2"}, {"a3", "a4"}, {"b0"}};
        List<JSONArray> posts = posts(DEBUG_STORE);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].length, posts.get(i).length());
            for (int j = 0; j < expected[i].length; j++) {
                // LineNumber is the content's digit, e.g. "a3" gives "3"; the first three posts
                // are dated two days ago and the last one day ago.
                check(posts.get(i).getJSONObject(j), "Content", expected[i][j], "LineNumber", expected[i][j].substring(1),
                        "LogDate", daysAgo(i < 3 ? 2 : 1), "RegistrationID", "reg-9");
            }
        }

        // uploadEvent: an empty Meituan URL is reported to the error store
        call(a, "Leap", "leapGoods", "type", "MT", "url", "");
        // Exactly one post to the error store must carry that identity.
        AppRun.waitFor(() -> identities("美团 URL为空").size() == 1);
    }

    @Test
    public void recordsEventsAndPageReports() throws Exception {
        DevicePluginTest.register("reg-5");
        launch();
        // A first launch posts only H299.
        AppRun.waitFor(() -> identities("H29\\d").equals(List.of("H299")));

        // the app goes to the background and is opened again
        started.remove(0).pause().stop().destroy();
        WebViewActivity a = launch();
        AppRun.waitFor(() -> identities("H29\\d").equals(List.of("H299", "H298", "H297", "H299")));

        // The project and store arguments choose the path /projects/shop/logstores/clicks that the
        // report is posted to.
        AppRun.load(a, AppRun.callUrl("Log", "reportAliYunLog", "r", args("project", "shop", "store", "clicks", "content", "tapped")));
        AppRun.waitFor(() -> posts("/projects/shop/logstores/clicks").size() == 1);
        check(posts("/projects/shop/logstores/clicks").get(0).getJSONObject(0), "Content", "tapped", "RegistrationID", "reg-5");
    }
}
