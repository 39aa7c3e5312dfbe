/*
 * Runs VersionUpdateService against a stub backend on a free port and checks both outcomes of a
 * download. A success saves the APK through MediaStore's Downloads collection, starts a
 * package-install view of that entry and leaves no notification under the service's id. A missing
 * file leaves a notification carrying the HTTP status and starts nothing. The service downloads
 * off the main thread, so each test polls with Waits.until.
 */
package com.alvenex.zhangjinggao.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import app.net.Waits;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateServiceTest {
    /**
     * The id the service posts its download notification under.
     */
    private static final int NOTIFICATION_ID = 8193;

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so URLs are built from baseUrl().
        server = new BackendServer().start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ServiceController<VersionUpdateService> create(String url) {
        Intent intent = new Intent(app, VersionUpdateService.class).putExtra("url", url);
        // Only create() runs here; each test calls startCommand itself, which begins the download.
        return Robolectric.buildService(VersionUpdateService.class, intent).create();
    }

    @Test
    public void downloadsIntoDownloadsAndStartsInstall() throws Exception {
        byte[] apk = new byte[50000];
        // Each byte is its index truncated to 8 bits, so a skipped, repeated or cut-off chunk
        // changes the content compared below.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server.putFile("fzpt-2.0.0.apk", apk);
        ServiceController<VersionUpdateService> service = create(server.baseUrl() + "files/fzpt-2.0.0.apk");
        ShadowContentResolver shadowResolver = shadowOf(service.get().getContentResolver());

        // Flags 0, start id 1.
        service.startCommand(0, 1);
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().startsWith(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install is started from the service, not from an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        try (InputStream saved = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, saved.readAllBytes());
        }
        // The entry's display name is the last segment of the download URL.
        assertEquals("fzpt-2.0.0.apk", shadowResolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Downloads.DISPLAY_NAME));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A successful download removes its notification.
        assertNull(shadowOf(nm).getNotification(NOTIFICATION_ID));
    }

    @Test
    public void failedDownloadShowsReasonInNotification() {
        create(server.baseUrl() + "files/missing.apk").startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Waits.until(() -> {
            Notification n = shadowOf(nm).getNotification(NOTIFICATION_ID);
            // The text is a fixed prefix plus the status code; 404 comes from a file the server
            // never received.
            return n != null && "下载失败：错误码：404".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
