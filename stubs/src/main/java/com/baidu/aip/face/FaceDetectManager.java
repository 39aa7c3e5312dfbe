// Stand-in for the Baidu face demo helpers (not served): runs face detection on the frames of its
// image source. Detection is the face SDK's licensed engine, which is not here: start and stop run
// the image source, and no face is ever reported by this stand-in itself.
package com.baidu.aip.face;

import android.content.Context;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectManager {

    public interface OnFaceDetectListener {
        void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame);
    }

    private final Context context;
    private ImageSource imageSource;
    private OnFaceDetectListener onFaceDetectListener;
    private FaceFilter.OnTrackListener onTrackListener;
    private final List<FaceProcessor> preProcessors = new ArrayList<>();

    public FaceDetectManager(Context context) {
        this.context = context;
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        this.onFaceDetectListener = listener;
    }

    public void setOnTrackListener(FaceFilter.OnTrackListener listener) {
        this.onTrackListener = listener;
    }

    public void addPreProcessor(FaceProcessor processor) {
        preProcessors.add(processor);
    }

    public void start() {
        if (imageSource != null) {
            imageSource.start();
        }
    }

    public void stop() {
        if (imageSource != null) {
            imageSource.stop();
        }
    }
}
