/*
 * Checks DialogLifeCycleActivity's NFC start-up message and its timed close. The image view is
 * hidden and the text is set at creation. Stepping the main looper's clock to 900 ms and then to
 * 1000 ms shows that the activity finishes after more than 900 ms and no later than one second.
 */
package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvenex.fzpt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogLifeCycleActivityTest {

    @Test
    public void showsNfcMessageWithoutImageAndClosesAfterASecond() {
        DialogLifeCycleActivity activity = Robolectric.buildActivity(DialogLifeCycleActivity.class).setup().get();

        assertEquals("NFC模块初始化中...", ((TextView) activity.findViewById(R.id.textview)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.imageview).getVisibility());
        // Advancing to just short of the delay must leave the activity open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
