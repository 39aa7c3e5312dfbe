// Stand-in for the Baidu face demo helpers (not served): the view that shows the camera preview.
package com.baidu.aip.face;

import android.graphics.RectF;

public interface PreviewView {
    enum ScaleType {
        FIT_WIDTH,
        FIT_HEIGHT
    }

    void setScaleType(ScaleType scaleType);

    /** Maps a rectangle of the camera frame onto this view, in place. */
    void mapFromOriginalRect(RectF rect);
}
