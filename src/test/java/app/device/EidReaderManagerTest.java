/*
 * Drives EidReaderManager with Robolectric's UsbManager and ShadowEidJni. A card handed over
 * before init comes back through onCardRead, init without an attached reader fails at once, and
 * NFC cards of different kinds each produce their own reader's message. Recorder collects every
 * callback so the test thread can assert on them after waiting.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.shadows.ShadowEidJni;

@RunWith(RobolectricTestRunner.class)
public class EidReaderManagerTest {
    /**
     * Copy-on-write lists and volatile fields let the test thread see what callbacks record on
     * another thread without locking; complete opens once onComplete runs.
     */
    static class Recorder implements EidCallback {
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        final CountDownLatch complete = new CountDownLatch(1);
        volatile JSONObject info;
        volatile Bitmap img;

        @Override public void onStatus(int status) { statuses.add(status); }
        @Override public void onMessage(String message) { messages.add(message); }
        @Override public void onError(String message) { errors.add(message); }
        @Override public void onLog(int type, String message) { }
        @Override public void onCardRead(String address, JSONObject info, Bitmap img) { this.info = info; this.img = img; }
        @Override public void onComplete() { complete.countDown(); }

        boolean waitFor(String message) throws InterruptedException {
            // Polls up to 100 times at 50 ms, about five seconds, then returns whatever the last
            // check finds.
            for (int i = 0; i < 100 && !messages.contains(message); i++) Thread.sleep(50);
            return messages.contains(message);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private EidReaderManager manager;

    @Before
    public void setUp() {
        manager = new EidReaderManager();
    }

    @After
    public void tearDown() {
        // Releasing after every test keeps one manager's work from carrying into the next test.
        manager.release();
    }

    private void attachReader() {
        // The second argument grants the app permission to the reader when it is attached.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(UsbDevices.reader(), true);
    }

    @Test
    public void cardHandedToReaderReachesOnCardRead() throws Exception {
        attachReader();
        // The card is handed over before init, and the test then only waits for onComplete, so
        // init alone must lead to the read; the JSON holds an info object and a Base64 img.
        ShadowEidJni.handCard("{\"info\":{\"name\":\"ZHANG SAN\",\"idnum\":\"110101199001011234\"},\"img\":\"AAECAw==\"}");

        manager.init(app, recorder);

        assertTrue(recorder.complete.await(5, TimeUnit.SECONDS));
        assertEquals("ZHANG SAN", recorder.info.getString("name"));
        assertNull(recorder.img); // the photo decoder is licensed: wltUnpack refuses
        assertTrue(recorder.messages.contains("EidSdk2.Init Success"));
        // Exactly one message sits between the hardware version and the device id.
        assertEquals(recorder.messages.indexOf("HardV:stub-hw-1.0") + 2, recorder.messages.indexOf("DevID:STUB-SAM-0001"));
        assertTrue(recorder.statuses.contains(3));
    }

    @Test
    public void initWithoutReaderReportsError() {
        manager.init(app, recorder);

        // Checked right after init with no waiting, so the error is reported before init returns,
        // and no status is ever sent.
        assertEquals("EidSdk2.Init Error", recorder.errors.get(0));
        assertTrue(recorder.statuses.isEmpty());
    }

    @Test
    public void nfcEventsRouteToTheCardKindsReader() throws Exception {
        attachReader();
        manager.init(app, recorder);
        // Waiting for the device id message makes sure the reader is ready before any card is
        // placed.
        assertTrue(recorder.waitFor("DevID:STUB-SAM-0001"));
        byte[] key = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        byte[] block = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

        ShadowEidJni.placeNfcCard(0, 0, new byte[]{0x11, 0x22, 0x33, 0x44}, key, block);
        // Checked with no waiting: placing a card reports the kind found straight away, while the
        // block read arrives later.
        assertTrue(recorder.messages.contains("NfcCmd Find: M1"));
        // The 16 placed data bytes come back in HexEncoder's spaced upper-case form, trailing
        // space included.
        assertTrue(recorder.waitFor("M1 Read: 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F 10 "));

        ShadowEidJni.placeNfcCard(0, 32, new byte[]{0x55, 0x66, 0x77, 0x10},
                new byte[]{(byte) 0xA0, 0, 0, 3, 0x33, 1, 1}, new byte[]{0x70, 0x02, 0x5A, 0x00});
        // The message holds the four placed data bytes followed by 90 00.
        assertTrue(recorder.waitFor("NfcCmd Bank Read: 70 02 5A 00 90 00 "));

        byte[] uid = {(byte) 0xE0, 4, 1, 2, 3, 4, 5, 6};
        ShadowEidJni.placeNfcCard(3, 0, uid, null, new byte[]{9, 8, 7, 6});
        // The four placed bytes come back after a leading 00 byte.
        assertTrue(recorder.waitFor("NfcCmd NfcV Read: 00 09 08 07 06 "));

        // an M1 card with another key does not answer the authentication: the read times out
        ShadowEidJni.placeNfcCard(0, 0, new byte[]{0x11, 0x22, 0x33, 0x45}, new byte[6], block);
        assertTrue(recorder.messages.toString(), recorder.waitFor("M1 Read: null"));

        ShadowEidJni.removeNfcCard();
        assertTrue(recorder.messages.contains("NfcCmd Leave"));
    }
}
