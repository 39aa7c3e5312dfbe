package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbMonitorTest {
    @Test
    public void reportsOnlyTheReadersAttachAndDetach() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        List<String> events = new ArrayList<>();
        new UsbMonitor(activity).register(new UsbMonitor.UsbDeviceListener() {
            @Override public void onDeviceAttached(UsbDevice d) { events.add("attached " + d.getDeviceName()); }
            @Override public void onDeviceDetached(UsbDevice d) { events.add("detached " + d.getDeviceName()); }
        });
        UsbDevice reader = UsbDevices.reader();
        UsbDevice other = UsbDevices.create("/dev/bus/usb/001/003", 0x0483, 0x5740);

        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("attached /dev/bus/usb/001/002", "detached /dev/bus/usb/001/002"), events);
    }
}
