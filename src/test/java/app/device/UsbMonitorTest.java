/*
 * Checks how UsbMonitor filters devices and what USB handling FeiBoWebActivity sets up. Broadcasts
 * are sent through an activity and delivered by idling the main looper. A shadow of
 * RootCommandRunner records the commands the screen runs as root so the test can compare them.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenex.zhangjinggao.view.FeiBoWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
        // Same vendor id as the reader but another product id, so the monitor must ignore it.
        UsbDevice other = UsbDevices.create("/dev/bus/usb/001/003", 0x0483, 0x5740);

        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, reader));
        // A detach broadcast without a device extra is sent as well and must produce no event.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // Receivers run only when the main looper is idled, so the list is still empty before this
        // line.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("attached /dev/bus/usb/001/002", "detached /dev/bus/usb/001/002"), events);
    }

    /** The device's root shell is not here: the commands handed to su are recorded instead. */
    @Implements(RootCommandRunner.class)
    public static class ShadowRootCommandRunner {
        static final List<String> commands = new ArrayList<>();

        @Implementation
        protected static int runAsRoot(String... args) {
            // Arguments are joined with single spaces, the form the expected commands take.
            commands.add(String.join(" ", args));
            return 0;
        }
    }

    @Test
    @Config(shadows = ShadowRootCommandRunner.class)
    public void webScreenRegistersUnderAndroid14RulesAndOpensOnlyTheAttachedReaderToThisApp() {
        // Set only around setup, where the activity registers its USB receiver, and cleared in
        // finally so other tests in the same JVM are unaffected.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        ActivityController<FeiBoWebActivity> screen;
        try {
            screen = Robolectric.buildActivity(FeiBoWebActivity.class,
                    new Intent().putExtra("url", "http://127.0.0.1:9/page")).setup();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // Cleared after setup, so only the commands caused by the attach broadcast are compared.
        ShadowRootCommandRunner.commands.clear();

        screen.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, UsbDevices.reader()));
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the rest of the lifecycle so the screen is torn down before the check.
        screen.pause().stop().destroy();

        // The reader's device node is first given to this app's uid, then made readable and
        // writable by owner and group.
        assertEquals(List.of("chown " + Process.myUid() + " /dev/bus/usb/001/002",
                "chmod 660 /dev/bus/usb/001/002"), ShadowRootCommandRunner.commands);
    }
}
