// Stand-in for the Baidu face demo helpers (not served): one camera frame as ARGB pixels.
package com.baidu.aip;

public class ImageFrame {
    private final int[] argb;
    private final int width;
    private final int height;
    /** Holders of this frame; a pooled frame is reused only when none is left. */
    private int references;

    public ImageFrame(int[] argb, int width, int height) {
        this.argb = argb;
        this.width = width;
        this.height = height;
    }

    public int[] getArgb() {
        return argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void retain() {
        references++;
    }
}
