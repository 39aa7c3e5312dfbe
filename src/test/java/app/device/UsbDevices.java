/*
 * Makes UsbDevice objects for the tests by reflection. The caller gives the name and the vendor
 * and product ids, and every other argument is fixed. reader() supplies the ids that the other
 * tests treat as the card reader.
 */
package app.device;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Builds UsbDevice objects for Robolectric's UsbManager (its constructor is hidden). */
final class UsbDevices {
    static UsbDevice create(String name, int vendorId, int productId) {
        // callConstructor picks the constructor by these parameter types in this order, so the
        // list must match it exactly or the call fails.
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, name),
                ClassParameter.from(int.class, vendorId), ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "maker"), ClassParameter.from(String.class, "device"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    // Every device gives the same serial to any calling package.
                    @Override public String getSerial(String packageName) { return "0001"; }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    static UsbDevice reader() {
        // This name is what getDeviceName returns, which UsbMonitorTest expects in its event text
        // and in the chown and chmod commands.
        return create("/dev/bus/usb/001/002", 0x0483, 0xE806);
    }
}
