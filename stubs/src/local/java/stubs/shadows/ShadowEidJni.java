// Stand-in for the card reader SDK's native library (libeididcard_sdk, not served): a Robolectric
// shadow of com.lorvevia.sdk.EidJni's native methods that acts as a connected USB HID reader.
package stubs.shadows;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.lorvevia.sdk.EidJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The reader: init in USBHID mode succeeds when the reader (the vid/pid given to setUsbHid) is
 * attached with permission, and opens it through EidJni.openUsbHid as the library does; other
 * modes succeed. start reports status 3 (reader ready). A card record handed over by handCard
 * (JSON with "info" and base64 "img") is delivered as event 2 followed by 0 (done) once started.
 * An NFC card placed by placeNfcCard is announced (90 kind, 91 UID) and answers the commands it
 * is sent (event 92) from its own thread as a card would; a command the card does not answer gets
 * no event. wltUnpack refuses: the photo decoder is licensed.
 */
@Implements(EidJni.class)
public class ShadowEidJni {
    private static int status;
    private static int vid, pid;
    private static String pendingCard;
    private static int cardType = -1, cardSubType;
    private static byte[] cardUid, cardSecret, cardData;
    private static boolean m1Authenticated, cpuSelected;

    @RealObject
    private EidJni realObject;

    @Resetter
    public static void reset() {
        status = 0;
        vid = pid = 0;
        pendingCard = null;
        cardType = -1;
        cardUid = cardSecret = cardData = null;
        m1Authenticated = cpuSelected = false;
    }

    /** Hands the reader a card record; it is delivered now if the reader runs, else at start. */
    public static void handCard(String json) {
        pendingCard = json;
        if (status >= 2) deliverCard();
    }

    /**
     * Puts an NFC card on the reader: type/subType as the reader reports them (0/0 M1, 0/32 CPU,
     * 3/0 NfcV), its UID, its secret (M1 key A, or the CPU card's application id) and its data
     * (the M1 block, the CPU record, or the NfcV blocks).
     */
    public static void placeNfcCard(int type, int subType, byte[] uid, byte[] secret, byte[] data) {
        cardType = type;
        cardSubType = subType;
        cardUid = uid;
        cardSecret = secret;
        cardData = data;
        m1Authenticated = cpuSelected = false;
        if (status < 2) return;
        EidJni.getInst().onIdcardCB(90, new byte[]{(byte) type, (byte) subType});
        EidJni.getInst().onIdcardCB(91, uid);
    }

    public static void removeNfcCard() {
        cardType = -1;
        EidJni.getInst().onIdcardCB(93, null);
    }

    private static void deliverCard() {
        String json = pendingCard;
        pendingCard = null;
        EidJni.getInst().onIdcardCB(2, json.getBytes(StandardCharsets.UTF_8));
        EidJni.getInst().onIdcardCB(0, null);
    }

    @Implementation
    protected boolean setUsbHid(boolean bReset, int vid, int pid) {
        ShadowEidJni.vid = vid;
        ShadowEidJni.pid = pid;
        return true;
    }

    @Implementation
    protected boolean init(String appId, String mode) {
        if ("USBHID".equals(mode)) {
            Context context = realObject.context;
            UsbManager usbManager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) return false;
            boolean attached = false;
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (device.getVendorId() == vid && device.getProductId() == pid && usbManager.hasPermission(device)) {
                    attached = true;
                }
            }
            if (!attached) return false;
            realObject.openUsbHid(vid, pid);
        }
        status = 1;
        return true;
    }

    @Implementation
    protected boolean start() {
        if (status < 1) return false;
        status = 3;
        realObject.onIdcardStatusCB(3);
        if (pendingCard != null) deliverCard();
        return true;
    }

    @Implementation
    protected boolean restart() {
        return start();
    }

    @Implementation
    protected boolean stop() {
        if (status >= 2) status = 1;
        return true;
    }

    @Implementation
    protected boolean disconnect() {
        realObject.closeUsbHid();
        return true;
    }

    @Implementation
    protected void release() {
        status = 0;
    }

    @Implementation
    protected int getStatus() {
        return status;
    }

    @Implementation
    protected boolean onApduMode(boolean onlyApdu) {
        return true;
    }

    @Implementation
    protected boolean setCfg(int cfgType, int openFlag, byte[] data) {
        return status >= 1;
    }

    @Implementation
    protected byte[] wltUnpack(byte[] idcardData) {
        return null;
    }

    @Implementation
    protected String getSdkVersion() {
        return "stub-1.0";
    }

    @Implementation
    protected String getProVersion() {
        return "stub-fw-1.0";
    }

    @Implementation
    protected String getHardVersion() {
        return "stub-hw-1.0";
    }

    @Implementation
    protected String getSAMID() {
        return "STUB-SAM-0001";
    }

    /** Sends a card command; true when a card is there to take it. Its answer comes as event 92. */
    @Implementation
    protected boolean sendCmd(byte module, byte subnum, byte cmd, byte[] data, int len) {
        if (status < 2 || cardType < 0) return false;
        byte[] command = Arrays.copyOf(data, len);
        final byte[] answer = subnum == 0x50 ? answerNfcV(command) : subnum == 0 ? answerNfcA(command) : null;
        if (answer != null) {
            new Thread(() -> {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                EidJni.getInst().onIdcardCB(92, answer);
            }).start();
        }
        return true;
    }

    private static byte[] answerNfcA(byte[] c) {
        if (cardType == 0 && cardSubType == 0) {
            // M1: authenticate with key A, then read the block
            if (c.length == 8 && c[0] == 0x60 && Arrays.equals(Arrays.copyOfRange(c, 2, 8), cardSecret)) {
                m1Authenticated = true;
                return new byte[]{0x0A};
            }
            if (c.length == 2 && c[0] == 0x30 && m1Authenticated) return cardData;
            return null;
        }
        if (cardType == 0 && cardSubType == 32) {
            // CPU card: SELECT by AID, READ RECORD
            if (c.length >= 5 && c[0] == 0x00 && c[1] == (byte) 0xA4) {
                byte[] aid = Arrays.copyOfRange(c, 5, Math.min(c.length, 5 + (c[4] & 0xFF)));
                if (!Arrays.equals(aid, cardSecret)) return new byte[]{0x6A, (byte) 0x82};
                cpuSelected = true;
                byte[] fci = new byte[aid.length + 6];
                fci[0] = 0x6F;
                fci[1] = (byte) (aid.length + 2);
                fci[2] = (byte) 0x84;
                fci[3] = (byte) aid.length;
                System.arraycopy(aid, 0, fci, 4, aid.length);
                fci[fci.length - 2] = (byte) 0x90;
                return fci;
            }
            if (c.length >= 4 && c[0] == 0x00 && c[1] == (byte) 0xB2) {
                if (!cpuSelected) return new byte[]{0x69, (byte) 0x85};
                byte[] rsp = Arrays.copyOf(cardData, cardData.length + 2);
                rsp[rsp.length - 2] = (byte) 0x90;
                return rsp;
            }
            return new byte[]{0x6D, 0x00};
        }
        return null;
    }

    private static byte[] answerNfcV(byte[] c) {
        if (cardType != 3) return null;
        // addressed commands carry the 8-byte UID after flags and command code
        if (c.length < 10 || !Arrays.equals(Arrays.copyOfRange(c, 2, 10), Arrays.copyOf(cardUid, 8))) return null;
        if (c[1] != 0x23) return new byte[]{0x01, 0x01};
        byte[] rsp = new byte[cardData.length + 1];
        System.arraycopy(cardData, 0, rsp, 1, cardData.length);
        return rsp;
    }
}
