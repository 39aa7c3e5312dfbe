/*
 * Exercises MediaRecorderActivity's record button and elapsed-time label under Robolectric. setUp
 * registers a front camera and launches the activity with a 640x480 size and a 5000 maximum
 * length. Each test then presses the record button, advancing the main looper's clock between
 * presses to stand for recording time. A second press two seconds after the first finishes with a
 * path, while an immediate second press is rejected as too short.
 */
package com.alvenex.zhangjinggao.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.alvenex.zhangjinggao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivityTest {

    private ActivityController<MediaRecorderActivity> controller;
    private MediaRecorderActivity activity;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera id 1 is the front camera with orientation 270; ShadowCamera keeps this
        // statically, which is why tearDown clears it.
        ShadowCamera.addCameraInfo(1, front);
        controller = Robolectric.buildActivity(MediaRecorderActivity.class,
                new Intent().putExtra("width", 640).putExtra("height", 480).putExtra("maxLength", 5000)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private void pressRecord() {
        activity.findViewById(R.id.bt_record).performClick();
        // Draining the looper runs whatever the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingThatLastsReturnsItsPath() {
        pressRecord();
        // Two seconds of looper time is the shortest gap these tests treat as long enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pressRecord();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertTrue(path, path.endsWith(".mp4"));
    }

    @Test
    public void secondPressWithinTwoSecondsIsTooShort() {
        pressRecord();
        pressRecord();

        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void tooShortRecordingCanBeRecordedAgain() {
        pressRecord();
        pressRecord();
        // After a too-short recording, the looper is advanced again before the button is expected
        // to read 录制 and accept a new recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(activity.isFinishing());
        assertEquals("录制", ((TextView) activity.findViewById(R.id.bt_record)).getText().toString());
        pressRecord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pressRecord();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void timeLabelShowsMinutesAndSeconds() {
        TextView time = activity.findViewById(R.id.startTime);
        long[] seconds = {5, 75, 700};
        String[] labels = {"00:05", "01:15", "10:00"};
        for (int i = 0; i < seconds.length; i++) {
            Message msg = new Message();
            // what 3 carries elapsed seconds as a Long in obj, autoboxed from the long array; 5
            // gives 00:05 and 75 gives 01:15, one minute and fifteen seconds.
            msg.what = 3;
            msg.obj = seconds[i];
            activity.handleMessage(msg);
            assertEquals(labels[i], time.getText().toString());
        }
    }
}
