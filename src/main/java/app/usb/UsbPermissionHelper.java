/*
 * Asks the system to prompt the user for access to a USB device, with the answer delivered as a
 * broadcast carrying a fixed custom action.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import androidx.annotation.NonNull;

public class UsbPermissionHelper {
    public static void requestUsbPermission(@NonNull Context context, @NonNull UsbManager usbManager, @NonNull UsbDevice usbDevice) {
        try {
            // From Android 12 a PendingIntent must state its mutability; FLAG_MUTABLE lets the
            // system add the device and the grant result as extras before sending the broadcast.
            usbManager.requestPermission(usbDevice, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.getBroadcast(context, 0, new Intent("com.lorvevia.hidusbmanager.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE) : PendingIntent.getBroadcast(context, 0, new Intent("com.lorvevia.hidusbmanager.USB_PERMISSION"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        catch (Exception ex) {
        }
    }
}
