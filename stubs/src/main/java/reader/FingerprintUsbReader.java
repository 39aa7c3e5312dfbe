// Stand-in for the USB fingerprint reader base class (not served): opens the given device through
// UsbManager; there is no sensor behind it, so a capture always times out.
package reader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class FingerprintUsbReader {
    public static final int OK = 0;
    public static final int NO_DEVICE = -1;
    public static final int TIMEOUT = -3;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection;

    public FingerprintUsbReader(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    /** 0 when the device is attached and opens, otherwise -1. */
    public int initialize(Context context, byte[] key) {
        return usbDevice != null && usbManager.getDeviceList().containsValue(usbDevice) ? OK : NO_DEVICE;
    }

    public int openDevice() {
        if (usbDevice == null || !usbManager.getDeviceList().containsValue(usbDevice)) return NO_DEVICE;
        connection = usbManager.openDevice(usbDevice);
        return connection != null ? OK : NO_DEVICE;
    }

    public int closeDevice(int index) {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        return OK;
    }

    public int cancelCapture(int index) {
        return connection != null ? OK : NO_DEVICE;
    }

    /** No sensor answers here: -3 (timeout) when open, -1 when not. */
    public int captureImage(int index, byte[] image) {
        return connection != null ? TIMEOUT : NO_DEVICE;
    }

    /** One device, no stored fingerprints when open; -1 when not. */
    public int getDeviceInfo(int[] deviceNumbers, int[] enableOptical, int[] hardModuleNumbers) {
        if (connection == null) return NO_DEVICE;
        deviceNumbers[0] = 1;
        hardModuleNumbers[0] = 0;
        return OK;
    }
}
