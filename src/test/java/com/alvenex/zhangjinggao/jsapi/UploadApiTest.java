/*
 * Drives FeiBoWebActivity through its JavaScript bridge the way a page would. Each test records
 * voice with startRecordVoice and stopRecordVoice, overwrites the recorded file with known bytes,
 * then asks the activity to upload by mediaId to a local BackendServer or OssServer stub. It reads
 * the answer from the last script the WebView evaluated. setUp builds the activity with
 * RECORD_AUDIO granted and takes the "_dsbridge" interface; call() invokes business methods and
 * drains the main looper. awaitPageCall() polls, because uploads finish off the main thread and
 * post their results back later.
 */
package com.alvenex.zhangjinggao.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.server.BackendServer;
import stubs.server.OssServer;

/** Voice recording into the media table and uploads to the backend and to OSS, played as the page would. */
@RunWith(RobolectricTestRunner.class)
public class UploadApiTest {
    /**
     * Written over the recording so that uploaded content can be compared byte for byte with what
     * the stub servers stored.
     */
    private static final byte[] VOICE = "voice bytes of the recording".getBytes(StandardCharsets.UTF_8);

    /**
     * Owns the activity's lifecycle, so tearDown can pause, stop and destroy it after each test.
     */
    private ActivityController<FeiBoWebActivity> controller;
    private FeiBoWebActivity activity;
    /**
     * Shadow of the platform WebView inside DWebView; it records the last script evaluated, which
     * is how answers to the page are read.
     */
    private ShadowWebView page;
    /**
     * The object registered under "_dsbridge", through which call() plays the page's side.
     */
    private DWebView.Bridge bridge;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps public directories apart from external storage; FileProvider's external-path needs them
        // joined, and its path cache (static, for the whole JVM) must forget the previous test's directories
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Private static field read by reflection; clearing its map makes FileProvider rebuild its
        // roots from the storage directory set just above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted before the activity is built, so startRecordVoice finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeiBoWebActivity.class)
                .putExtra("url", "http://api.example/page.html");
        // setup() runs create, start and resume; the idle() after it runs work those steps posted
        // before the WebView is looked up.
        controller = Robolectric.buildActivity(FeiBoWebActivity.class, intent).setup();
        activity = controller.get();
        idle();
        DWebView webView = activity.findViewById(R.id.webView);
        // getView() gives the platform WebView wrapped by DWebView; the shadow must wrap that
        // view, since it is the one that evaluates scripts.
        page = shadowOf((android.webkit.WebView) webView.getView());
        bridge = (DWebView.Bridge) page.getJavascriptInterface("_dsbridge");
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test keeps one test's activity from living on into
        // the next.
        controller.pause().stop().destroy();
    }

    @Test
    public void recordThenStopGivesMediaIdWhoseRowHoldsTheFile() throws Exception {
        String mediaId = recordVoice();

        // The recording lives in the public Downloads directory under the name the activity chose,
        // the same place recordVoice wrote VOICE.
        File recorded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.audioFileName);
        // The name must be 14 digits followed by ".mp3".
        assertTrue(activity.audioFileName.matches("\\d{14}\\.mp3"));
        String fileUrl = MediaFileUtils.getFileUrl(mediaId);
        // getFileUrl turns the mediaId into a content Uri, and getFilePathFromUri must resolve it
        // back to the same file; this goes through FileProvider's external-path, which depends on
        // the directories joined in setUp.
        assertEquals(recorded.getAbsolutePath(), activity.getFilePathFromUri(activity, "other", Uri.parse(fileUrl)));
        assertEquals("audio/mp3", MediaFileUtils.getMimeType(mediaId));
    }

    @Test
    public void uploadToServerSendsFileAndParamsAndHandsUrlToPage() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl() carries the chosen one.
        BackendServer backend = new BackendServer().start(0);
        try {
            String mediaId = recordVoice();
            // params are expected to arrive at the backend as upload form fields, checked below as
            // projectId.
            call("uploadFileToServer", "{\"args\":{\"mediaId\":\"" + mediaId + "\",\"url\":\"" + backend.baseUrl()
                    + "api/file/upload\",\"params\":{\"projectId\":\"p-7\"}}}");

            String url = awaitPageCall("getUploadResult");
            assertTrue(url, url.startsWith(backend.baseUrl() + "files/"));
            // The returned URL's last path segment names the stored file, e.g. ".../files/abc"
            // looks up "abc".
            assertArrayEquals(VOICE, backend.file(url.substring(url.lastIndexOf('/') + 1)));
            assertEquals("p-7", backend.uploadFields.get("projectId"));
            // The progress dialog must be closed once the result reaches the page.
            assertFalse(activity.progressDialog.isShowing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void uploadToAServerThatIsDownHandsTheFailureToThePage() throws Exception {
        // Starting and stopping the stub yields an address on which nothing listens, so the upload
        // fails to connect.
        BackendServer backend = new BackendServer().start(0);
        String url = backend.baseUrl() + "api/file/upload";
        backend.stop();
        String mediaId = recordVoice();
        call("uploadFileToServer", "{\"args\":{\"mediaId\":\"" + mediaId + "\",\"url\":\"" + url + "\"}}");

        // The failure text handed to the page names the host, 127.0.0.1.
        assertTrue(awaitPageCall("getUploadResult").contains("127.0.0.1"));
    }

    @Test
    public void uploadToServerAnswers502WithoutUrlAnd503ForUnknownMedia() throws Exception {
        // With no url the answer comes through the callback "cb" with code 502; the mediaId is
        // never looked at.
        call("uploadFileToServer", "{\"args\":{\"mediaId\":\"X\"}}");
        assertEquals(502, new JSONObject(awaitPageCall("window[\"cb\"]")).getInt("code"));

        // With a url but a mediaId the media table does not hold, the answer is 503.
        call("uploadFileToServer", "{\"args\":{\"mediaId\":\"NOSUCHID00\",\"url\":\"upload\"}}");
        assertEquals(503, new JSONObject(awaitPageCall("window[\"cb\"]")).getInt("code"));
    }

    @Test
    public void uploadToOssStoresObjectUnderKeyAndHandsUrlToPage() throws Exception {
        // The stub checks request signatures against this key and secret, so a different secret in
        // ossArgs is refused.
        OssServer oss = new OssServer("testKey", "testSecret").start();
        try {
            String mediaId = recordVoice();
            call("uploadFileToOSS", ossArgs(mediaId, oss, "testSecret"));

            // The page gets endpoint, bucket and objectKey joined with slashes.
            assertEquals(oss.endpoint() + "/bucket/voice/a.mp3", awaitPageCall("getUploadResult"));
            assertArrayEquals(VOICE, oss.object("bucket", "voice/a.mp3"));
        } finally {
            oss.stop();
        }
    }

    @Test
    public void uploadToOssWithWrongSecretIsRefusedAndTheRefusalReachesThePage() throws Exception {
        OssServer oss = new OssServer("testKey", "testSecret").start();
        try {
            String mediaId = recordVoice();
            call("uploadFileToOSS", ossArgs(mediaId, oss, "wrongSecret"));

            // The failure is logged from a background thread under tag "ErrorCode", so the log is
            // polled for up to 10 seconds; idle() then runs callbacks posted to the main thread.
            long end = System.currentTimeMillis() + 10000;
            while (ShadowLog.getLogsForTag("ErrorCode").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            idle();
            assertEquals("SignatureDoesNotMatch", ShadowLog.getLogsForTag("ErrorCode").get(0).msg);
            // refused() lists the paths the stub rejected, showing that the PUT reached it and was
            // turned away.
            assertEquals("/bucket/voice/a.mp3", oss.refused().get(0));
            assertNull(oss.object("bucket", "voice/a.mp3"));
            // The stub's refusal message is passed on to the page.
            assertTrue(awaitPageCall("getUploadResult").contains("does not match the signature"));
        } finally {
            oss.stop();
        }
    }

    /** The page records, stops, and gets the mediaId; the recorder's bytes are then in the file. */
    private String recordVoice() throws Exception {
        // The start answer comes through callback "cb" with code 200; the stop answer comes as
        // getRecordVoiceResult carrying a 10-character mediaId of digits and capital letters.
        call("startRecordVoice", "{}");
        assertEquals(200, new JSONObject(awaitPageCall("window[\"cb\"]")).getInt("code"));
        call("stopRecordVoice", "{}");
        String mediaId = awaitPageCall("getRecordVoiceResult");
        assertTrue(mediaId, mediaId.matches("[0-9A-Z]{10}"));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs() because the directory may not exist yet; writing VOICE gives the file a known
        // content, whatever the recorder left there.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.audioFileName))) {
            out.write(VOICE);
        }
        return mediaId;
    }

    private static String ossArgs(String mediaId, OssServer oss, String secret) {
        // Builds the uploadFileToOSS argument JSON; only the secret varies between tests, and
        // bucket and object key are fixed.
        return "{\"args\":{\"mediaId\":\"" + mediaId + "\",\"endpoint\":\"" + oss.endpoint()
                + "\",\"ossKey\":\"testKey\",\"ossSecret\":\"" + secret
                + "\",\"bucketName\":\"bucket\",\"objectKey\":\"voice/a.mp3\"}}";
    }

    private void call(String method, String message) {
        // Methods are reached under the "business." namespace; answers for callback "cb" appear as
        // a script starting with window["cb"](.
        bridge.call("business." + method, message, "cb");
        idle();
    }

    /** Waits until native code last called the page's function, and returns its (single, string) argument. */
    private String awaitPageCall(String function) throws Exception {
        // The deadline is 10 seconds. Only the last evaluated script is checked, so a call
        // replaced by a later one before polling is not seen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            String script = page.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(function + "(")) {
                // For a script like getUploadResult("x"), the text between the first "(" and the
                // final ")" is wrapped in brackets and parsed, giving "x". An object argument
                // comes back as its JSON text, which callers parse with new JSONObject.
                return new JSONArray("[" + script.substring(function.length() + 1, script.length() - 1) + "]").getString(0);
            }
            Thread.sleep(20);
        }
        fail("the page got no " + function + " but " + page.getLastEvaluatedJavascript());
        // Never reached after fail(), but the method must still return a value to compile.
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
