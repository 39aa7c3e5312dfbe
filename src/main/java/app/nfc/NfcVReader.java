package app.nfc;

import app.device.EidCallback;
import app.usb.HexEncoder;
import com.lorvevia.sdk.EidApi;

public class NfcVReader {

    byte[] selectCmd = new byte[]{0x22, 0x2B, 0, 0, 0, 0, 0, 0, 0, 0};
    byte[] inventoryCmd = new byte[]{0x22, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    byte[] readCmd = new byte[]{0x22, 0x23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    final ResponseBuffer transceiver = new ResponseBuffer();
    EidCallback callback = null;

    private static final String TAG = NfcVReader.class.getSimpleName();

    /** Puts the card UID into the read command and starts the read in the background */
    public void start(byte[] uid) {
        // Bytes 10 and 11 become 0x00 and 0x04, and bytes 2 to 9 take the first 8 uid bytes. A uid
        // shorter than 8 bytes throws.
        readCmd[10] = 0x00;
        readCmd[11] = 0x04;
        System.arraycopy(uid, 0, readCmd, 2, 8);
        new Thread(this::readNfcV).start();
    }

    /** Sends the NfcV read command and reports the response */
    private void readNfcV() {
        byte[] response = transceiver.sendAndWait(readCmd, EidApi::sendNfcV, 1000);
        if (response != null) {
            callback.onMessage("NfcCmd NfcV Read: " + HexEncoder.toHexSpaced(response));
        } else {
            callback.onMessage("NfcCmd NfcV Read: null");
        }
    }
}
