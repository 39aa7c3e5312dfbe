// Stand-in for the Baidu face demo helpers (not served): limits detection to one region of the frame.
package com.baidu.aip.face;

import android.graphics.RectF;

public class DetectRegionProcessor implements FaceProcessor {
    private final RectF detectedRect = new RectF();

    public void setDetectedRect(RectF rect) {
        detectedRect.set(rect);
    }
}
