/*
 * Plays a video from a URI on this view's surface through one MediaPlayer. Opening waits for the
 * surface: setVideoPath or openVideo called without a surface only store the URI, surfaceCreated
 * opens it once a holder arrives, and surfaceDestroyed releases the player. The view's own
 * listeners record a numeric playState, the duration and the video size, then forward each event
 * to the listener the caller set. Volume, looping and position calls check playState before
 * touching the player.
 */
package com.alvenex.zhangjinggao.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private Uri uri;

    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;

    private int videoWidth;
    private int videoHeight;

    private int duration;

    /**
     * Set to -1 after an error, 1 once prepareAsync is called, 2 when prepared, and 5 after
     * completion or release; setVolume, setLooping and getCurrentPosition act only for certain
     * values.
     */
    private int playState;
    private int targetState;

    private OnCompletionListener completionListener;
    private OnVideoSizeChangedListener videoSizeListener;

    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;

    /**
     * Sets the state to 5 before the caller's listener runs, so getCurrentPosition then returns
     * the full duration.
     */
    private OnCompletionListener internalCompletionListener = mp -> {
        playState = 5;
        if (completionListener != null) completionListener.onCompletion(mp);
    };

    private OnErrorListener internalErrorListener = (mp, what, extra) -> {
        playState = -1;
        if (errorListener != null) errorListener.onError(mp, what, extra);
        // Returning true tells MediaPlayer the error is handled, so its completion listener is not
        // also called after an error.
        return true;
    };

    private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = mp -> {
        if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(mp);
    };

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Duration is read here because it is only known once preparation is done; it stays 0 while
     * preparing.
     */
    OnPreparedListener defaultPreparedListener = mp -> {
        playState = 2;
        duration = mp.getDuration();
        if (preparedListener != null) preparedListener.onPrepared(mp);
    };

    OnVideoSizeChangedListener defaultVideoSizeListener = (mp, width, height) -> {
        videoWidth = width;
        videoHeight = height;
        if (videoSizeListener != null) videoSizeListener.onVideoSizeChanged(mp, width, height);
    };

    /**
     * Returns false when no caller listener is set, which marks the info event as not handled.
     */
    OnInfoListener defaultInfoListener = (mp, what, extra) -> infoListener != null && infoListener.onInfo(mp, what, extra);

    public interface PlayStateListener {

    }
    public void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private PlayStateListener playStateListener;

    public void setOnPlayStateListener(PlayStateListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setVideoPath(String path) {
        // An invalid path changes nothing, leaving any current video and state as they were.
        if (PathValidator.isValid(path)) {
            targetState         =   2;
            openVideo(Uri.parse(path));
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }
    public int getVideoHeight() {
        return videoHeight;
    }
    /**
     * Reopens the last stored URI; with none stored, openVideo does nothing.
     */
    public void openVideo() {
        targetState = 2;
        openVideo(uri);
    }
    public int getDuration() {
        return duration;
    }

    public void setVolume(float volume) {
        // Accepts only states 2 through 5; in any other state, or if the player throws, the call
        // has no effect.
        if (mediaPlayer != null && (playState == 2 ||
                playState == 3 || playState == 4 || playState == 5)) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {

            }
        }
    }

    public void setLooping(boolean isLoop) {
        if (mediaPlayer != null &&
                (playState == 2 || playState == 3 || playState == 4 || playState == 5)) {
            try {
                mediaPlayer.setLooping(isLoop);
            } catch (Exception e) {

            }
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            // Asks the player only in states 3 and 4; state 5 reports the full duration, and any
            // other state, a missing player or an exception gives 0.
            if (playState != 3 && playState != 4) {
                if (playState == 5) {
                    return getDuration();
                }
            } else {
                try {
                    return mediaPlayer.getCurrentPosition();
                } catch (Exception e) {

                }
            }
        }
        return 0;
    }

    public void release() {
        // Both states become 5 and the player is dropped, so the next openVideo builds a fresh
        // player with its listeners and display.
        targetState     =   5;
        playState       =   5;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }
            mediaPlayer =   null;
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void openVideo(Uri videoUri) {
        if (videoUri != null){
            // With no surface yet, the URI is only stored, and surfaceCreated opens it later.
            if (surfaceHolder != null && getContext() != null) {
                uri = videoUri;
                // Reset so getDuration reports 0 until the new source is prepared.
                duration = 0;

                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        // The view's own listeners are attached once, when the player is created;
                        // they keep the states and pass each event on to the caller's listener.
                        mediaPlayer.setOnPreparedListener(defaultPreparedListener);
                        mediaPlayer.setOnCompletionListener(internalCompletionListener);
                        mediaPlayer.setOnErrorListener(internalErrorListener);

                        mediaPlayer.setOnVideoSizeChangedListener(defaultVideoSizeListener);

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
                        mediaPlayer.setOnInfoListener(defaultInfoListener);
                        mediaPlayer.setDisplay(surfaceHolder);
                    } else {
                        // Reusing the player keeps its listeners and display; reset returns it to
                        // the idle state so a new data source can be set.
                        mediaPlayer.reset();
                    }
                    mediaPlayer.setDataSource(getContext(), videoUri);
                    mediaPlayer.prepareAsync();
                    // Set after prepareAsync returns; the prepared callback later moves the state
                    // to 2.
                    playState = 1;
                } catch (IOException |IllegalArgumentException e) {
                    // A failure during setup goes through the internal listener, which sets state
                    // -1 and forwards MEDIA_ERROR_UNKNOWN to the caller's error listener.
                    playState = -1;
                    if (internalErrorListener != null){
                        internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }

                } catch (Exception e) {
                    playState = -1;
                    if (internalErrorListener != null) {
                        internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }

                }
            } else if (surfaceHolder == null &&videoUri != null) {
                uri = videoUri;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens only when no holder was stored before, which is on the first surface or after
        // surfaceDestroyed cleared it; a repeat callback with a holder already set does not
        // reopen.
        boolean surfaceNull = this.surfaceHolder == null;
        this.surfaceHolder = holder;
        if (surfaceNull) {
            openVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared before release so a later surfaceCreated reopens the stored URI on
        // a new player.
        surfaceHolder = null;
        release();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }
}
