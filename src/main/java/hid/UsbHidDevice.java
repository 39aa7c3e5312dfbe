/*
 * Keeps at most one open USB connection to a device chosen by vendor and product id, and exposes
 * its file descriptor as an int handle. open always closes the previous connection first, so open,
 * getHandle and close can be called again in any order.
 */
package hid;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * The card reader's USB HID device, opened through UsbManager; its handle is the connection's file
 * descriptor, which the native reader library uses.
 */
public class UsbHidDevice {
    public static UsbHidDevice instance;

    private UsbDeviceConnection connection;

    /**
     * Opens the first attached device with the given vendor and product id. Returns false when the
     * device is absent, permission is missing or opening fails.
     */
    public boolean open(Context context, int vid, int pid) {
        close();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return false;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() != vid || device.getProductId() != pid) continue;
            // The first matching device decides the result: without permission the method returns
            // false at once and never tries a later device with the same ids.
            if (!usbManager.hasPermission(device)) return false;
            connection = usbManager.openDevice(device);
            return connection != null;
        }
        return false;
    }

    /** The open connection's file descriptor, or 0 when nothing is open. */
    public int getHandle() {
        return connection == null ? 0 : connection.getFileDescriptor();
    }

    public void close() {
        if (connection != null) {
            connection.close();
            // Clearing the field makes a second close do nothing and makes getHandle report 0.
            connection = null;
        }
    }
}
