// Stand-in for the Baidu face demo helpers (not served): asked when the camera needs its permission.
package com.baidu.aip.face.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
