package com.alvenex.zhangjinggao.view;

import android.hardware.usb.UsbDevice;

import app.device.RootCommandRunner;
import app.device.UsbMonitor;

/**
 * 监听器：设备接入/拔出等事件回调。
 *      接入到设备后执行 chmod 命令设置设备访问权限。
 */
class ChmodUsbListener implements UsbMonitor.UsbDeviceListener {

    final FeiBoWebActivity activity;

    ChmodUsbListener(FeiBoWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceAttached(UsbDevice device) {
        RootCommandRunner.runAsRoot("chmod -R 777 /dev/bus/usb");
    }

    @Override
    public void onDeviceDetached(UsbDevice device) {

    }
}
