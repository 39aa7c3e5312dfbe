/*
 * Tests FaceCheckInActivity's screen brightness, its person-info panel and its posting of face
 * crops. setUp fixes the system brightness before launch and registers a subscriber that gathers
 * every Base64Payload the activity posts on the default EventBus. track() reaches through private
 * fields to the face detector's track listener and calls it directly, standing in for the camera
 * and face engine, so the test decides how many frames carry a face. The frame test shows that a
 * picture is posted only on the twentieth tracked frame.
 */
package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.jsapi.BusinessApi;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FaceFilter;
import com.baidu.idl.facesdk.FaceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import stubs.shadows.ShadowSurfaceTextureView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.Base64Payload;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckInActivityTest {

    private ActivityController<FaceCheckInActivity> controller;
    private FaceCheckInActivity activity;
    private final List<String> posted = new ArrayList<>();

    public class PayloadCatcher {
        @Subscribe
        public void onPayload(Base64Payload payload) {
            posted.add(payload.getBase64());
        }
    }

    private final PayloadCatcher catcher = new PayloadCatcher();

    @Before
    public void setUp() {
        // System brightness is set low so the test shows that the window setting below comes from
        // the activity, not from the system value.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 80);
        controller = Robolectric.buildActivity(FaceCheckInActivity.class).setup();
        activity = controller.get();
        // Registered after launch, so only payloads posted later are caught.
        EventBus.getDefault().register(catcher);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test, so the catcher is removed before the next test
        // registers a new one.
        EventBus.getDefault().unregister(catcher);
        controller.destroy();
    }

    /** The face detector as the camera and the face engine would drive it: one tracked face. */
    private void track(FaceFilter.TrackedModel face) throws Exception {
        // The reflection depends on the field names faceSdkManager and onTrackListener; renaming
        // either breaks these tests with NoSuchFieldException.
        Field managerField = FaceCheckInActivity.class.getDeclaredField("faceSdkManager");
        managerField.setAccessible(true);
        Field listenerField = FaceDetectManager.class.getDeclaredField("onTrackListener");
        listenerField.setAccessible(true);
        ((FaceFilter.OnTrackListener) listenerField.get(managerField.get(activity))).onTrack(face);
    }

    @Test
    public void startsBrightAndShowsThePersonInfoForASecond() throws Exception {
        // 200/255 is about 0.784.
        assertEquals(200 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        JSONObject args = new JSONObject().put("postName", "Inspector")
                .put("departmentName", "Safety").put("time", "08:59");
        new BusinessApi(activity, (DWebView) activity.findViewById(R.id.webContent))
                .faceSignReturnPersonInfo(new JSONObject().put("args", args), null);
        shadowOf(Looper.getMainLooper()).idle();

        View info = activity.findViewById(R.id.rel_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Inspector", ((TextView) activity.findViewById(R.id.postName)).getText().toString());
        assertEquals("Safety", ((TextView) activity.findViewById(R.id.departmentName)).getText().toString());
        assertEquals("08:59", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        // The panel hides itself after one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void twentiethTrackedFrameIsPostedAsBase64Jpeg() throws Exception {
        int[] argb = new int[64 * 64];
        // A 64x64 frame of opaque mid-grey.
        java.util.Arrays.fill(argb, 0xff808080);
        FaceInfo info = new FaceInfo();
        // A face 32 px wide, centred in the frame.
        info.mWidth = 32;
        info.mCenter_x = 32;
        info.mCenter_y = 32;
        FaceFilter.TrackedModel face = new FaceFilter.TrackedModel(info, new ImageFrame(argb, 64, 64));

        for (int i = 0; i < 19; i++) {
            track(face);
        }
        // No post after 19 frames, even with time for any posted work to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(posted.isEmpty());

        track(face);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ShadowSurfaceTextureView faceFrames = Shadow.extract(activity.findViewById(R.id.texture_view));
        // The shadow counts one posted frame per tracked call.
        assertEquals(20, faceFrames.getPostedFrames());
        assertEquals(1, posted.size());
        String prefix = "data:image/jpeg;base64,";
        assertTrue(posted.get(0).startsWith(prefix));
        // The payload is a data URI; stripping the prefix leaves Base64 JPEG bytes.
        byte[] jpeg = Base64.decode(posted.get(0).substring(prefix.length()), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sent image is 32 px wide, the face width rather than the 64 px frame.
        assertEquals(32, sent.getWidth());
    }
}
