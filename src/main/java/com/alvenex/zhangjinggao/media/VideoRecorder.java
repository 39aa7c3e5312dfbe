/*
 * All setters must be called before start, which opens the camera, shows its preview on the view
 * and hands the camera to a new MediaRecorder that writes to the output file. stop ends the
 * recording and then, like a failed start, goes through release, which frees the recorder first
 * and then relocks and frees the camera. The recording flag is set only after the recorder has
 * started, so isRecording is false after any failure.
 */
package com.alvenex.zhangjinggao.media;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;

/**
 * 视频录制：打开摄像头预览到 SurfaceView，用 MediaRecorder 录制到 输出目录/文件名。
 */
public class VideoRecorder {

    private static final String TAG = "VideoRecorder";

    private final Context context;
    private int cameraId;
    private File outputDir;
    private String fileName;
    private SurfaceView previewView;
    private int videoWidth;
    private int videoHeight;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    private String outputPath;

    public VideoRecorder(Context context) {
        this.context = context;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPreviewView(SurfaceView previewView) {
        this.previewView = previewView;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void start() {
        // A second start while recording does nothing, so only one camera and one recorder are
        // held at a time.
        if (recording) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = PreviewSizeHelper.chooseBestPreviewSize(parameters.getSupportedVideoSizes(),
                    parameters.getSupportedPreviewSizes(), videoWidth, videoHeight);
            // When no size is chosen the preview keeps the camera's default, while the recorder
            // below still asks for videoWidth by videoHeight.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            // The camera must be unlocked before setCamera so the recorder can use it; release
            // relocks it before freeing it.
            camera.unlock();

            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            outputPath = new File(outputDir, fileName).getAbsolutePath();

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then prepare and start; calls out of order throw and end in release.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (size != null) {
                mediaRecorder.setVideoSize(size.width, size.height);
            } else {
                mediaRecorder.setVideoSize(videoWidth, videoHeight);
            }
            mediaRecorder.setOrientationHint(orientationHint());
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setPreviewDisplay(previewView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            Log.e(TAG, "start recording failed", e);
            // Any failure, such as an unset outputDir or a camera already in use, frees whatever
            // was opened, so a later start can try again.
            release();
        }
    }

    public void stop() {
        if (recording && mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws when no valid data was recorded, for example when stop
                // comes right after start; the error is only logged and release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop recording failed", e);
            }
        }
        release();
    }

    public void release() {
        recording = false;
        if (mediaRecorder != null) {
            // Each field is nulled once it is freed, so a second release does nothing more.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // lock can throw; the error is only logged, so the preview is still stopped and
                // the camera still released.
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera lock failed", e);
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public String getOutputPath() {
        // Set by start and not cleared by release, so after stop it still names the recorded file.
        return outputPath;
    }

    /** 摄像头安装角度与设备方向合成的录制角度 */
    private int orientationHint() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int deviceOrientation = MediaRecorderActivity.getRecordOrientation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera mounted at 270 with the device at 90 gives (270 - 90 + 360) % 360 =
            // 180; a back camera at 90 with the device at 90 also gives 180; adding 360 keeps the
            // front result from going negative.
            return (info.orientation - deviceOrientation + 360) % 360;
        }
        return (info.orientation + deviceOrientation) % 360;
    }
}
