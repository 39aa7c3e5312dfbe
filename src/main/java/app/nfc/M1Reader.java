package app.nfc;

import app.device.EidCallback;
import app.usb.HexEncoder;
import com.lorvevia.sdk.EidApi;

public class M1Reader {
    private static final String TAG = M1Reader.class.getSimpleName();

    private final byte[] keyCmd = new byte[]{0x60, 0x02, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
    private final byte[] blockCmd = new byte[]{0x30, 0x02};

    final ResponseBuffer transceiver = new ResponseBuffer();
    /**
     * Set by NfcDispatcher. readM1 uses it without a null check, so it must be set before start.
     */
    EidCallback callback = null;

    public M1Reader() {
        super();
    }

    /** Starts the M1 read in the background */
    public void start() {
        new Thread(() -> readM1()).start();
    }

    /** Sends the M1 commands and reports the responses */
    private void readM1() {
        // blockCmd is sent only if keyCmd gets a reply within 1000 ms. A null at either step is
        // reported as "null".
        byte[] response = transceiver.sendAndWait(keyCmd, EidApi::sendNfcA, 1000);
        if (response != null) {
            callback.onMessage("M1 Read: " + HexEncoder.toHexSpaced(response));
            response = transceiver.sendAndWait(blockCmd, EidApi::sendNfcA, 1000);
            if (response != null) {
                callback.onMessage("M1 Read: " + HexEncoder.toHexSpaced(response));
            } else {
                callback.onMessage("M1 Read: null");
            }
        } else {
            callback.onMessage("M1 Read: null");
        }
    }
}
