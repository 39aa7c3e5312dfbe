// Stand-in for Baidu face SDK (not served): one detected face (its centre and width in the frame).
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int mWidth;
    public int mCenter_x;
    public int mCenter_y;
}
