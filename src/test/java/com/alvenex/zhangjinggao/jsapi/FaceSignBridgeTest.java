/*
 * Calls the bridge's faceSignSingle on a PadWebActivity and checks two effects: the call's
 * arguments are saved in the "jssdk" shared preferences, and the screen started depends on
 * isOpenLiveness, with "0" giving FaceDetectExpActivity and "1" giving FaceLivenessExpActivity.
 * Camera permission is granted before each activity is built so the call goes straight to starting
 * that screen.
 */
package com.alvenex.zhangjinggao.jsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.face.FaceDetectExpActivity;
import com.alvenex.zhangjinggao.face.FaceLivenessExpActivity;
import com.alvenex.zhangjinggao.view.PadWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's single face sign-in: stored arguments and the face screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class FaceSignBridgeTest {

    private PadWebActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(PadWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/pad")).setup().get();
    }

    /**
     * Wraps the arguments as {"args": ...} the way the page sends them, idles the main looper for
     * posted work and returns the class name of the started activity; it throws when nothing was
     * started.
     */
    private String faceSignSingle(String args) {
        ((DWebView.Bridge) shadowOf((android.webkit.WebView) activity.getBinding().webContent.getView())
                .getJavascriptInterface("_dsbridge"))
                .call("business.faceSignSingle", "{\"args\":" + args + "}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutLivenessStoresArgumentsAndOpensPlainDetection() {
        String opened = faceSignSingle("{\"isOpenLiveness\":\"0\",\"group_id_list\":\"g1,g2\","
                + "\"idCardNo\":\"110101199001011234\",\"match_threshold\":\"80\"}");

        assertEquals(FaceDetectExpActivity.class.getName(), opened);
        SharedPreferences jssdk = activity.getSharedPreferences("jssdk", Context.MODE_PRIVATE);
        // All four values are stored as the strings given, so they are read back with getString
        // and the threshold stays "80".
        assertEquals("0", jssdk.getString("isOpenLiveness", null));
        assertEquals("g1,g2", jssdk.getString("group_id_list", null));
        assertEquals("110101199001011234", jssdk.getString("idCardNo", null));
        assertEquals("80", jssdk.getString("match_threshold", null));
    }

    @Test
    public void withLivenessOpensLivenessDetection() {
        assertEquals(FaceLivenessExpActivity.class.getName(), faceSignSingle("{\"isOpenLiveness\":\"1\"}"));
    }
}
