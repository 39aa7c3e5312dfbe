/*
 * Watches USB attach and detach broadcasts for one device, vendor 0x0483 and product 0xE806, and
 * reports them to a UsbDeviceListener. register builds an IntentFilter for three actions and
 * registers, on the activity, a receiver that drops intents with no action, no device extra or
 * other IDs. Matching attach and detach events are logged and passed to the listener when it is
 * not null. The nested UsbDeviceListener interface defines the two events.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class UsbMonitor {
    static final String TAG = UsbMonitor.class.getSimpleName();

    private final AppCompatActivity activity;
    private BroadcastReceiver usbReceiver;


    public UsbMonitor(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void register(UsbDeviceListener listener) {
        IntentFilter intentFilter = new IntentFilter();
        // Permission broadcasts reach the receiver but match no case in the switch, so they are
        // ignored.
        intentFilter.addAction("com.lorvevia.hidusbmanager.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        BroadcastReceiver usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Checked before the switch because switching on a null String throws a
                // NullPointerException.
                if (action == null) return;

                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A detach of another device, or one with no device extra, ends here
                        // without calling the listener.
                        if (detachedDevice == null || detachedDevice.getProductId() != 0xe806 || detachedDevice.getVendorId() != 0x0483)
                            break;
                        Log.e(TAG, "USBMonitor 设备掉线");
                        if (listener != null) listener.onDeviceDetached(detachedDevice);
                        break;

                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        UsbDevice attachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (attachedDevice == null) break;
                        // Both IDs must match; for example, vendor 0x0483 with any product other
                        // than 0xE806 is dropped.
                        if (attachedDevice.getProductId() != 0xe806 || attachedDevice.getVendorId() != 0x0483) break;
                        Log.e(TAG, "USBMonitor 设备上线");
                        if (listener != null) listener.onDeviceAttached(attachedDevice);
                        break;
                }
            }
        };

        // Register receiver; not exported: the USB broadcasts come from the system, the permission
        // result from this app's own PendingIntent (Android 14 refuses a receiver without the flag).
        ContextCompat.registerReceiver(activity, usbReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (usbReceiver != null) {
            this.activity.unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }

    /**
     * Registered without a Handler, so both methods are called on the activity's main thread.
     */
    public interface UsbDeviceListener {
        void onDeviceAttached(UsbDevice usbDevice);

        void onDeviceDetached(UsbDevice usbDevice);
    }
}
