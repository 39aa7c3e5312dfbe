// Stand-in for the Baidu face demo helpers (not served): frames from the camera. The camera is a
// device: this stand-in asks for the camera permission when it is missing and delivers no frames.
package com.baidu.aip.face;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.baidu.aip.face.camera.ICameraControl;
import com.baidu.aip.face.camera.PermissionCallback;

public class CameraImageSource extends ImageSource {
    private final Context context;
    private final CameraControl cameraControl = new CameraControl();

    public CameraImageSource(Context context) {
        this.context = context;
    }

    public ICameraControl getCameraControl() {
        return cameraControl;
    }

    public void setPreviewView(PreviewView previewView) {
        cameraControl.setPreviewView(previewView);
    }

    @Override
    public void start() {
        cameraControl.start();
    }

    @Override
    public void stop() {
        cameraControl.stop();
    }

    private class CameraControl implements ICameraControl {
        private PermissionCallback permissionCallback;
        private PreviewView previewView;
        private int displayOrientation;
        private int cameraFacing = CAMERA_FACING_BACK;
        private boolean started;

        @Override
        public void start() {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissionCallback != null) {
                    permissionCallback.onRequestPermission();
                }
                return;
            }
            started = true;
        }

        @Override
        public void stop() {
            started = false;
        }

        @Override
        public void setPermissionCallback(PermissionCallback callback) {
            this.permissionCallback = callback;
        }

        @Override
        public void setPreviewView(PreviewView previewView) {
            this.previewView = previewView;
        }

        @Override
        public void setDisplayOrientation(int displayOrientation) {
            this.displayOrientation = displayOrientation;
        }

        @Override
        public void setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
        }
    }
}
