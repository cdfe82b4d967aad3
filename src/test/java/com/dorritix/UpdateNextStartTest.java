/*
 * Checks the start that follows a web bundle download. RestartedApp sets the stored web version to
 * 2080300 and raises the unzip flag before MainApplication.onCreate, as leftByDownload leaves
 * them. Each test puts what it wants at htyh2080300.zip in the download folder before starting. A
 * good zip is unzipped and served from .app/2080300, and the zip and the flag are cleared. A cut
 * or missing zip sets the version back to 2080201 and clears the flag.
 */
package com.dorritix;

import static org.junit.Assert.*;

import com.dorritix.model.ContentDir;
import com.dorritix.util.UserPrefs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The start after UpdateTest's web update. ContentDir fixes its web folder from the stored version
 * when it loads, once per process: so this class runs in its own JVM, and its app finds the state
 * the download left (the zip is put in the download folder) before MainApplication.onCreate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateNextStartTest.RestartedApp.class)
public class UpdateNextStartTest {
    public static class RestartedApp extends PushTest.FreshApp {
        @Override
        protected void beforeStart() {
            UserPrefs.setConfirmTermsOfService(false);
            leftByDownload();
        }
    }

    /**
     * Called by RestartedApp, and again between the two starts of brokenOrMissingBundleFallsBack,
     * because the first start clears this state.
     */
    static void leftByDownload() {
        UserPrefs.setWebVersion(2080300);
        UserPrefs.setNeedUnzipWebview(true);
    }

    private ActivityController<WebViewActivity> app;
    private final File zip = new File(ContentDir.getDownloadPath() + "htyh2080300.zip");

    @After
    public void tearDown() {
        app.pause().stop().destroy();
    }

    @Test
    public void nextStartUnzipsDownloadedBundle() throws Exception {
        Files.write(zip.toPath(), UpdateTest.bundle("v2080300"));
        app = PushTest.start();
        String url = AppRun.waitForPageUrl(app.get());
        assertTrue(url, url.endsWith("/.app/2080300/index.html#/"));
        assertFalse(zip.exists() || UserPrefs.isNeedUnzipWebview());
        // Reads the page's URL back to show that the served index.html is the unzipped one
        // carrying the new marker.
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("v2080300"));
    }

    @Test
    public void brokenOrMissingBundleFallsBack() throws Exception {
        // Only the first 45 bytes of a good bundle, so the archive is cut short.
        Files.write(zip.toPath(), Arrays.copyOf(UpdateTest.bundle("v2080300"), 45));
        app = PushTest.start();
        AppRun.waitFor(() -> UserPrefs.getWebVersion() == 2080201);
        assertFalse(UserPrefs.isNeedUnzipWebview());
        app.pause().stop().destroy();
        // Second round, with no zip at all and the downloaded state put back.
        zip.delete();
        leftByDownload();
        app = PushTest.start();
        AppRun.waitFor(() -> UserPrefs.getWebVersion() == 2080201);
        assertFalse(UserPrefs.isNeedUnzipWebview());
    }
}
