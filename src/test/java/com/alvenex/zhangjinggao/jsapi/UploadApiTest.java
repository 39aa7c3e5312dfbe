package com.alvenex.zhangjinggao.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.util.MediaFileUtils;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.BackendServer;
import stubs.server.OssServer;

/** Issue 9: voice recording into the media table and uploads to the backend and to OSS, played as the page would. */
@RunWith(RobolectricTestRunner.class)
public class UploadApiTest {
    private static final byte[] VOICE = "voice bytes of the recording".getBytes(StandardCharsets.UTF_8);

    private ActivityController<FeiBoWebActivity> controller;
    private FeiBoWebActivity activity;
    private ShadowWebView page;
    private DWebView.Bridge bridge;

    @Before
    public void setUp() {
        // Robolectric keeps public directories apart from external storage; FileProvider's external-path needs them joined
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeiBoWebActivity.class)
                .putExtra("url", "http://api.example/page.html");
        controller = Robolectric.buildActivity(FeiBoWebActivity.class, intent).setup();
        activity = controller.get();
        idle();
        DWebView webView = activity.findViewById(R.id.webView);
        page = shadowOf((android.webkit.WebView) webView.getView());
        bridge = (DWebView.Bridge) page.getJavascriptInterface("_dsbridge");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void recordThenStopGivesMediaIdWhoseRowHoldsTheFile() {
        String mediaId = recordVoice();

        File recorded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.audioFileName);
        assertTrue(activity.audioFileName.matches("\\d{14}\\.mp3"));
        String fileUrl = MediaFileUtils.getFileUrl(mediaId);
        assertEquals(recorded.getAbsolutePath(), activity.getFilePathFromUri(activity, "other", Uri.parse(fileUrl)));
        assertEquals("audio/mp3", MediaFileUtils.getMimeType2(mediaId));
    }

    @Test
    public void uploadToServerSendsFileAndParamsAndHandsUrlToPage() throws Exception {
        BackendServer backend = new BackendServer().start(0);
        try {
            String mediaId = recordVoice();
            call("uploadFileToServer", "{\"args\":{\"mediaId\":\"" + mediaId + "\",\"url\":\"" + backend.baseUrl()
                    + "api/file/upload\",\"params\":{\"projectId\":\"p-7\"}}}");

            Matcher m = Pattern.compile("getUploadResult\\(\"(http://[^\"]+/files/([^\"]+))\"\\)")
                    .matcher(awaitScript("getUploadResult("));
            assertTrue(m.matches());
            assertArrayEquals(VOICE, backend.file(m.group(2)));
            assertTrue(backend.requestsTo("/api/file/upload").get(0).body.contains("p-7"));
            assertTrue(!activity.progressDialog.isShowing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void uploadToServerAnswers502WithoutUrlAnd503ForUnknownMedia() {
        call("uploadFileToServer", "{\"args\":{\"mediaId\":\"X\"}}");
        assertEquals("window[\"cb\"](\"{\\\"code\\\":502,\\\"data\\\":\\\"必要参数缺失\\\"}\")",
                page.getLastEvaluatedJavascript());

        call("uploadFileToServer", "{\"args\":{\"mediaId\":\"NOSUCHID00\",\"url\":\"upload\"}}");
        assertTrue(page.getLastEvaluatedJavascript().contains("\\\"code\\\":503"));
    }

    @Test
    public void uploadToOssStoresObjectUnderKeyAndHandsUrlToPage() throws Exception {
        OssServer oss = new OssServer("testKey", "testSecret").start();
        try {
            String mediaId = recordVoice();
            call("uploadFileToOSS", ossArgs(mediaId, oss, "testSecret"));

            String script = awaitScript("getUploadResult(");
            assertArrayEquals(VOICE, oss.object("bucket", "voice/a.mp3"));
            assertEquals("getUploadResult(\"" + oss.endpoint() + "/bucket/voice/a.mp3\")", script);
        } finally {
            oss.stop();
        }
    }

    @Test
    public void uploadToOssWithWrongSecretIsRefusedAndLogsServiceError() throws Exception {
        OssServer oss = new OssServer("testKey", "testSecret").start();
        try {
            String mediaId = recordVoice();
            call("uploadFileToOSS", ossArgs(mediaId, oss, "wrongSecret"));

            long end = System.currentTimeMillis() + 10000;
            while (ShadowLog.getLogsForTag("ErrorCode").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            idle();
            assertEquals("SignatureDoesNotMatch", ShadowLog.getLogsForTag("ErrorCode").get(0).msg);
            assertEquals("/bucket/voice/a.mp3", oss.refused().get(0));
            assertNull(oss.object("bucket", "voice/a.mp3"));
            assertTrue(!page.getLastEvaluatedJavascript().startsWith("getUploadResult("));
        } finally {
            oss.stop();
        }
    }

    /** The page records, stops, and gets the mediaId; the recorder's bytes are then in the file. */
    private String recordVoice() {
        call("startRecordVoice", "{}");
        assertEquals("window[\"cb\"](\"{\\\"code\\\":200,\\\"data\\\":\\\"\\\"}\")", page.getLastEvaluatedJavascript());
        call("stopRecordVoice", "{}");
        Matcher m = Pattern.compile("getRecordVoiceResult\\(\"([0-9A-Z]{10})\"\\)")
                .matcher(page.getLastEvaluatedJavascript());
        assertTrue(page.getLastEvaluatedJavascript(), m.matches());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.audioFileName))) {
            out.write(VOICE);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return m.group(1);
    }

    private static String ossArgs(String mediaId, OssServer oss, String secret) {
        return "{\"args\":{\"mediaId\":\"" + mediaId + "\",\"endpoint\":\"" + oss.endpoint()
                + "\",\"ossKey\":\"testKey\",\"ossSecret\":\"" + secret
                + "\",\"bucketName\":\"bucket\",\"objectKey\":\"voice/a.mp3\"}}";
    }

    private void call(String method, String message) {
        bridge.call("business." + method, message, "cb");
        idle();
    }

    private String awaitScript(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            String script = page.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                return script;
            }
            Thread.sleep(20);
        }
        fail("the page got no " + prefix + " but " + page.getLastEvaluatedJavascript());
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
