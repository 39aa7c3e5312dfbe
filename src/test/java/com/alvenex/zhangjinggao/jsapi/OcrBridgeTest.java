/*
 * Calls the bridge's ocrIdCard on a PadWebActivity and follows the call through. isFront is
 * required; true or false picks the side passed to the OCR CameraActivity, which is started for a
 * result under request code 999 with pic.jpg in the app's files directory as output. When the
 * camera returns, recognition runs and its refusal is shown as a toast. Answers to the page are
 * checked by the code text in the last evaluated script.
 */
package com.alvenex.zhangjinggao.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.view.PadWebActivity;
import com.baidu.ocr.ui.camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The page's ID-card OCR call: its argument, the OCR camera and the refused recognition. */
@RunWith(RobolectricTestRunner.class)
public class OcrBridgeTest {

    private PadWebActivity activity;
    private ShadowWebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PadWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/pad")).setup().get();
        // Shadow of the page's WebView, kept to reach the bridge interface and the scripts
        // evaluated into the page.
        webView = shadowOf((android.webkit.WebView) activity.getBinding().webContent.getView());
    }

    private void ocrIdCard(String args) {
        ((DWebView.Bridge) webView.getJavascriptInterface("_dsbridge"))
                .call("business.ocrIdCard", "{\"args\":" + args + "}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingIsFrontIsRefusedWithoutACamera() {
        ocrIdCard("{}");

        // Without isFront the answer contains 502 and no camera is started, so the argument is
        // checked before anything launches.
        assertTrue(webView.getLastEvaluatedJavascript().contains("502"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void frontSideOpensTheOcrCameraForTheFront() {
        ocrIdCard("{\"isFront\":true}");

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, camera.requestCode);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // true selects contentType "IDCardFront"; the output path is an absolute path under
        // getFilesDir().
        assertEquals("IDCardFront", camera.intent.getStringExtra("contentType"));
        assertEquals(new File(activity.getFilesDir(), "pic.jpg").getAbsolutePath(),
                camera.intent.getStringExtra("outputFilePath"));
        // The page gets its 200 answer as soon as the camera is started, before any result comes
        // back.
        assertTrue(webView.getLastEvaluatedJavascript().contains("200"));
    }

    @Test
    public void refusedRecognitionIsShownAsAToast() {
        ocrIdCard("{\"isFront\":false}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();

        // The result names the back side, matching the false argument; the toast read afterwards
        // carries the refused recognition.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("contentType", "IDCardBack"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("licence"));
    }
}
