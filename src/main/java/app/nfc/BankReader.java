/*
 * Reads a card over NFC-A on a background thread. readBank sends one command and waits up to 1000
 * ms for the reply that NfcDispatcher passes into transceiver. Only if a reply comes does it send
 * a second command. Each reply is reported to the callback as spaced hex, or as null when none
 * arrives.
 */
package app.nfc;

import app.device.EidCallback;
import app.usb.HexEncoder;
import com.lorvevia.sdk.EidApi;

public class BankReader {
    private static final String TAG = BankReader.class.getSimpleName();

    private final byte[] selectAppCmd = new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x04, 0x00, (byte) 0x07, (byte) 0xa0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01};
    private final byte[] readCmd = new byte[]{(byte) 0x00, (byte) 0xB2, (byte) 0x01, (byte) 0x14, 0x00};

    final ResponseBuffer transceiver = new ResponseBuffer();
    /**
     * Must be set before start, because readBank calls it without a null check.
     */
    EidCallback callback = null;

    public BankReader() {
        super();
    }

    /** 银行卡读卡 */
    public void start() {
        new Thread(() -> readBank()).start();
    }

    /** 银行卡读取 */
    private void readBank() {
        // A null from sendAndWait covers both a failed send and no reply within 1000 ms, and in
        // either case the second command is skipped.
        byte[] response = transceiver.sendAndWait(selectAppCmd, EidApi::sendNfcA, 1000);
        if (response != null) {
            callback.onMessage("NfcCmd Bank Read: " + HexEncoder.toHexSpaced(response));
            response = transceiver.sendAndWait(readCmd, EidApi::sendNfcA, 1000);
            if (response != null) {
                callback.onMessage("NfcCmd Bank Read: " + HexEncoder.toHexSpaced(response));
            } else {
                callback.onMessage("NfcCmd Bank Read: null");
            }
        } else {
            callback.onMessage("NfcCmd Bank Read: null");
        }
    }
}
