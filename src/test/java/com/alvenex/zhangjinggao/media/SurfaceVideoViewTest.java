/*
 * Plays a clip through SurfaceVideoView on Robolectric's MediaPlayer and fake surface, recording
 * the listener callbacks in order. Playback begins only once the surface exists, so
 * playOnNewSurface sets the path and then fires surfaceCreated itself. ShadowMediaPlayer entries
 * registered per data source decide whether the clip prepares with a duration or fails on open.
 */
package com.alvenex.zhangjinggao.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurfaceVideoViewTest {

    private static final String PATH = "/sdcard/Movies/clip.mp4";

    private Activity activity;
    private SurfaceVideoView view;
    /**
     * Holds listener calls in the order they arrived; each test compares the whole list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        view = new SurfaceVideoView(activity, null);
        view.setOnPreparedListener(mp -> {
            events.add("prepared " + view.getDuration());
            // Starting playback inside onPrepared is what lets the completion event follow.
            mp.start();
        });
        view.setOnCompletionListener(mp -> events.add("completed"));
        view.setOnErrorListener((mp, what, extra) -> events.add("error " + what));
    }

    /** Opens PATH and lets the platform create the view's surface. */
    private void playOnNewSurface() {
        view.setVideoPath(PATH);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy so a callback that registers or removes callbacks cannot disturb
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Four seconds outlasts the 3000 ms clip, so completion has fired before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void videoOpensOnTheSurfaceAndTellsTheCaller() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(PATH)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        playOnNewSurface();

        assertEquals(List.of("prepared 3000", "completed"), events);
        // After completion, the position sits at the end of the clip.
        assertEquals(3000, view.getCurrentPosition());
    }

    @Test
    public void missingVideoIsReportedToTheCaller() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(PATH)), new FileNotFoundException(PATH));
        playOnNewSurface();

        // 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the open failure yields no prepared or completed
        // event.
        assertEquals(List.of("error 1"), events);
    }
}
