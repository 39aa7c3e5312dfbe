/*
 * Drives LoginActivity's start-up version check against a stub backend and checks the update
 * dialog it shows. Each test sets the version the server reports, relative to the installed
 * versionName read in setUp, then launches the activity and waits for the dialog, because the
 * check answers asynchronously. Clicking a dialog button posts work to the main looper, so the
 * looper is idled before the started service or finishing state is checked. tearDown stops both
 * the activity and the server, so every test that launches must store its controller in the field.
 */
package com.alvenex.zhangjinggao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.net.Waits;

import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.service.VersionUpdateService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.BackendServer;

/** The version check LoginActivity makes at start and the update dialog it shows. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private BackendServer server;
    private ActivityController<LoginActivity> controller;
    private String installed;

    @Before
    public void setUp() throws Exception {
        // Fixed port 80, the default for http; the download URL expected in the first test carries
        // no port. app.apk holds three bytes because only its URL is checked here.
        server = new BackendServer().start(80).putFile("app.apk", new byte[]{1, 2, 3});
        // The application instance is shared across tests, so its token is reset before each
        // launch.
        MainApplication.getInstance().setToken("");
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front so the dialog appears without the permission request that
        // storageGrantedWhenAskedThenShowsTheUpdateDialog exercises.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The installed versionName is the baseline that newer() and sameVersionShowsNoDialog
        // build on.
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Raises the first dot-separated part by one and keeps the next two, so 1.2.3 gives 2.2.3. A
     * name with fewer than three parts, or with a non-numeric first part, throws, and any parts
     * past the third are dropped.
     */
    private String newer() {
        String[] parts = installed.split("\\.");
        return (Integer.parseInt(parts[0]) + 1) + "." + parts[1] + "." + parts[2];
    }

    private LoginActivity launchAndWaitForDialog() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Polls until any dialog exists, because the version reply arrives off the main thread.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return controller.get();
    }

    @Test
    public void newerVersionShowsCancelableDialogWhoseOkStartsDownload() {
        // Flag 0 gives an optional update, as the cancelable assertion below confirms; the forced
        // test passes 1.
        server.setVersion(newer(), 0, "修复问题", "app.apk");
        LoginActivity activity = launchAndWaitForDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        // The message is a fixed prefix, a blank line, then the notes the server returned.
        assertEquals("版本更新内容:\n\n修复问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click handler's work is posted, so the looper is drained before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(VersionUpdateService.class.getName(), service.getComponent().getClassName());
        // The download URL is built from the file name the server reported.
        assertEquals("http://api.service.example/files/app.apk", service.getStringExtra("url"));
    }

    @Test
    public void forcedUpdateDialogCannotBeCancelledAndCancelFinishes() {
        server.setVersion(newer(), 1, "必须更新", "app.apk");
        LoginActivity activity = launchAndWaitForDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Cancelling a forced update starts no download.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void storageGrantedWhenAskedThenShowsTheUpdateDialog() {
        server.setVersion(newer(), 0, "修复问题", "app.apk");
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied, the activity asks first, under request code 7001, and holds the
        // dialog back.
        shadowOf(app).denyPermissions(storage);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        Waits.until(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestCode == 7001);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Robolectric does not answer permission requests, so the grant is set on the shadow and
        // the result is delivered by hand; 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(7001, storage, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void sameVersionShowsNoDialog() {
        server.setVersion(installed, 0, "无变化", "app.apk");
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Waiting for the request first means the missing dialog below is not just a reply that
        // has not arrived yet.
        Waits.until(() -> !server.requestsTo("/app-service/app/version/last/YOUR_APP_ID").isEmpty());
        // 25 rounds of 20 ms of looper time plus 20 ms of real sleep give the background reply
        // about half a second to be handled and to post a dialog if it would.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(controller.get().isFinishing());
    }
}
