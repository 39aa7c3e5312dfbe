// Stand-in for the Baidu face demo helpers (not served): the camera's settings.
package com.baidu.aip.face.camera;

import com.baidu.aip.face.PreviewView;

public interface ICameraControl {
    int CAMERA_FACING_BACK = 0;
    int CAMERA_FACING_FRONT = 1;

    void start();

    void stop();

    void setPermissionCallback(PermissionCallback callback);

    void setPreviewView(PreviewView previewView);

    void setDisplayOrientation(int displayOrientation);

    void setCameraFacing(int cameraFacing);
}
