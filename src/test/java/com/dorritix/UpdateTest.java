package com.dorritix;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorritix.backend.BackendStandIn;
import com.dorritix.model.ContentDir;
import com.dorritix.townmall.R;
import com.dorritix.util.UserPrefs;
import com.dorritix.view.AppUpdateDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** App and web bundle update against the backend stand-in (the manifest's SERVER_ADDRESS). */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.FreshApp.class)
public class UpdateTest {
    private final BackendStandIn backend = new BackendStandIn();
    private ActivityController<WebViewActivity> app;

    /** A web bundle as the server gives it: index.html showing marker, app.js, app.css. */
    static byte[] bundle(String marker) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : new String[]{"index.html", "app.js", "app.css"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("<!-- " + marker + " -->\n<html><body>" + marker + "</body></html>").getBytes());
            }
        }
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        backend.start();
        System.setProperty("sls.endpoint", backend.url());
        app = PushTest.start();
    }

    @After
    public void tearDown() {
        app.pause().stop().destroy();
        backend.stop();
    }

    private JSONObject info() throws Exception {
        // appUpgrade 1 with isMarket 0 is the ordinary app update, which has a cancel button, and
        // webUpgrade 0 leaves the web bundle alone. Tests replace single fields with put.
        return new JSONObject().put("appUpgrade", 1).put("versionDesc", "修复了一些问题").put("isMarket", 0)
                .put("appNewVersionCode", 2080300).put("appVersionUrl", backend.url() + "/app.apk")
                .put("webUpgrade", 0).put("webNewVersionCode", 2080300).put("webVersionUrl", backend.url() + "/web.zip");
    }

    private void reply(int retCode, JSONObject data) throws Exception {
        backend.setReply(BackendStandIn.APP_VERSION_GET, new JSONObject().put("retCode", retCode).put("data", data));
    }

    /**
     * Answers as soon as the bridge takes the action. The server's reply is handled later, which
     * is why the tests wait for its effects.
     */
    private int check(String action) throws Exception {
        return AppRun.call(app.get(), "Device", action, new JSONObject()).getInt("retCode");
    }

    /** The update dialog, once the reply has come. */
    private static Dialog updateDialog() {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void setUpdateShowsDialogThatCancels() throws Exception {
        reply(0, info());
        assertEquals(0, check("setUpdate"));
        Dialog dialog = updateDialog();
        assertEquals(1001, backend.calls(BackendStandIn.APP_VERSION_GET).get(0).json().getInt("channel"));
        assertEquals("2080201", backend.calls(BackendStandIn.APP_VERSION_GET).get(0).headers.get("mossctx-appversion"));
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // Cancel closes the dialog, and checkUpdate with the same reply shows it again, so a
        // cancel does not hide that version on later checks.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, check("checkUpdate"));
        AppRun.waitFor(dialog::isShowing);
    }

    @Test
    public void updateDownloadsApkAndStartsInstall() throws Exception {
        // 300 KiB from a Random seeded with 7, compared byte for byte with the saved file.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        backend.putFile("/app.apk", apk);
        reply(0, info());
        check("setUpdate");
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Notification 333 uses download_notification_layout while the APK downloads, and it is
        // gone once the install starts, as the last assert checks.
        assertEquals(R.layout.download_notification_layout,
                PushTest.notifications().getNotification(333).contentView.getLayoutId());
        AppRun.waitFor(() -> Shadows.shadowOf(app.get()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(app.get()).getNextStartedActivity();
        // The APK is saved as htyh.apk followed by the version code, in ContentDir's APK folder.
        // The install intent points at the file through a FileProvider URI under
        // com.dorritix.townmall.fileprovider.
        File file = new File(ContentDir.getDownloadApkSavePath(), "htyh.apk2080300");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(android.support.v4.content.FileProvider.getUriForFile(app.get(),
                "com.dorritix.townmall.fileprovider", file), install.getData());
        assertNull(PushTest.notifications().getNotification(333));
    }

    @Test
    public void forcedUpdateKeepsDialogAndSkipsWebUpdate() throws Exception {
        backend.putFile("/web.zip", bundle("v2080300"));
        // after a normal reply, the forced one acts on its own type and force
        reply(0, info());
        check("setUpdate");
        updateDialog().findViewById(R.id.btn_cancel).performClick();
        // appUpgrade 2 is the forced case: there is no cancel button, and both back and confirm
        // leave the dialog up. webUpgrade 1 is set here, yet no web download follows.
        reply(0, info().put("appUpgrade", 2).put("isMarket", 1).put("webUpgrade", 1));
        check("setUpdate");
        Dialog dialog = updateDialog();
        AppRun.waitFor(dialog::isShowing);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.onBackPressed();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertNull(PushTest.notifications().getNotification(333)); // no APK download
        Thread.sleep(1000);
        assertTrue(backend.calls("/web.zip").isEmpty());
        assertEquals(2080201, UserPrefs.getWebVersion());
    }

    @Test
    public void webUpdateDownloadsNewerBundle() throws Exception {
        byte[] zip = bundle("v2080300");
        backend.putFile("/web.zip", zip);
        backend.putFile("/same.zip", zip);
        // Counts finished requests on the app's queue, so the test knows the first check's reply
        // was handled even though that reply changes nothing visible.
        AtomicInteger done = new AtomicInteger();
        MainApplication.getRequestQueue().addRequestFinishedListener(r -> done.incrementAndGet());
        // a version not above the stored one is not fetched
        reply(0, info().put("appUpgrade", 0).put("webUpgrade", 1).put("webNewVersionCode", 2080201)
                .put("webVersionUrl", backend.url() + "/same.zip"));
        check("setUpdate");
        AppRun.waitFor(() -> done.get() == 1);
        // The second reply offers 2080300 from /web.zip; once the stored version reads 2080300,
        // the zip must already be saved as htyh2080300.zip.
        reply(0, info().put("appUpgrade", 0).put("webUpgrade", 1));
        check("setUpdate");
        AppRun.waitFor(() -> UserPrefs.getWebVersion() == 2080300);
        assertArrayEquals(zip, Files.readAllBytes(new File(ContentDir.getDownloadPath() + "htyh2080300.zip").toPath()));
        assertTrue(backend.calls("/same.zip").isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
    }

    @Test
    public void failedChecksEndWithoutDialog() throws Exception {
        AtomicInteger done = new AtomicInteger();
        MainApplication.getRequestQueue().addRequestFinishedListener(r -> done.incrementAndGet());
        // retCode 1 counts as a failed check and shows no dialog.
        reply(1, info());
        check("setUpdate");
        AppRun.waitFor(() -> done.get() == 1);
        reply(0, info());
        // A good body this time, but failNext is set for the next APP_VERSION_GET.
        backend.failNext(BackendStandIn.APP_VERSION_GET, 1);
        check("setUpdate");
        AppRun.waitFor(() -> done.get() == 2);
        // Idles after the second request has finished, so a dialog from either reply would already
        // be up.
        AppRun.idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        // without a server address nothing is sent
        MainApplication.serverAddress = "";
        assertEquals(0, check("setUpdate"));
        assertEquals(2, backend.calls(BackendStandIn.APP_VERSION_GET).size());
        assertEquals(2, done.get());
    }
}
