/*
 * Each time a USB device is attached, two root commands run against the device node: first its
 * owner becomes this process's Linux uid, then its mode becomes 660. After that, the app can open
 * the node directly. Detach events are ignored.
 */
package com.alvenex.zhangjinggao.view;

import android.hardware.usb.UsbDevice;
import android.os.Process;

import app.device.RootCommandRunner;
import app.device.UsbMonitor;

/**
 * 监听器：设备接入/拔出等事件回调。
 *      接入到设备后执行 chmod 命令设置设备访问权限。
 *      Only the attached reader's node is changed: this app becomes its owner, the usb group (the
 *      system's USB service, which opens it for UsbManager) keeps its access, other apps get none.
 */
class ChmodUsbListener implements UsbMonitor.UsbDeviceListener {

    final FeiBoWebActivity activity;

    ChmodUsbListener(FeiBoWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceAttached(UsbDevice device) {
        // The owner changes before the mode, so when 660 applies, the owner bits already belong to
        // this app. Only the uid is given, so the node's group stays as it was.
        RootCommandRunner.runAsRoot("chown", String.valueOf(Process.myUid()), device.getDeviceName());
        RootCommandRunner.runAsRoot("chmod", "660", device.getDeviceName());
    }

    @Override
    public void onDeviceDetached(UsbDevice device) {

    }
}
