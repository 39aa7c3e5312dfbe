// Stand-in for the Baidu face demo helpers (not served): a source of frames for face detection.
package com.baidu.aip.face;

public abstract class ImageSource {
    public abstract void start();

    public abstract void stop();
}
