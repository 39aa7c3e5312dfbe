/*
 * Classifies NFC cards found by the SDK and hands reading to one of three readers. The constructor
 * gives each reader the callback, enables the SDK's NFC command events, and registers nfcListener.
 * Event 90 records the card type and subtype, and 91 reports the UID and starts the matching
 * reader's thread. Event 92 passes a reply into that reader's ResponseBuffer, waking its waiting
 * sendAndWait. cardType and cardSubType are shared state written by event 90 and read by 91 and
 * 92, so a card is handled correctly only when its 90 arrives first.
 */
package app.nfc;

import android.content.Context;

import app.device.EidCallback;
import app.usb.HexEncoder;
import com.lorvevia.sdk.EidSession;
import com.lorvevia.sdk.NfcCmdCallback;

public class NfcDispatcher {
    private static final String TAG = NfcDispatcher.class.getSimpleName();

    private final Context context;
    private final EidCallback callback;

    private final M1Reader m1Reader = new M1Reader();
    private final BankReader cpuReader = new BankReader();
    private final NfcVReader nfcvReader = new NfcVReader();
    /**
     * Both start at 0, which isM1 matches, so a 91 or 92 event arriving before any 90 is treated
     * as an M1 card.
     */
    private int cardType = 0;
    private int cardSubType = 0;

    NfcCmdCallback nfcListener = new NfcCmdCallback() {
        @Override
        public void onNfcCmd(int type, byte[] value) {
            switch (type) {
                case 90:
                    // Stored as signed byte values; for example, value[1] of 0x20 gives
                    // cardSubType 32, which isCpu matches.
                    cardType = value[0];
                    cardSubType = value[1];
                    if (isM1()) {
                        callback.onMessage("NfcCmd Find: M1");
                    } else if (isCpu()) {
                        callback.onMessage("NfcCmd Find: Cpu");
                    } else if (isNfcV()) {
                        callback.onMessage("NfcCmd Find: NfcV");
                    }
                    break;
                case 91:
                    callback.onMessage("NfcCmd UID: " + HexEncoder.toHexSpaced(value));
                    if (isM1()) {
                        callback.onMessage("NfcCmd Start: M1");
                        m1Reader.start();
                    } else if (isCpu()) {
                        callback.onMessage("NfcCmd Start: CPU");
                        cpuReader.start();
                    } else if (isNfcV()) {
                        callback.onMessage("NfcCmd Start: NfcV");
                        // NfcVReader copies the first 8 bytes of this UID into its read command,
                        // so value must hold at least 8 bytes.
                        nfcvReader.start(value);
                    }
                    break;
                case 92:
                    if (isM1()) {
                        m1Reader.transceiver.onResponse(value);
                    } else if (isCpu()) {
                        cpuReader.transceiver.onResponse(value);
                    } else if (isNfcV()) {
                        callback.onMessage("NfcCmd Cmd: NfcV");
                        nfcvReader.transceiver.onResponse(value);
                    } else {
                        // A reply with no recognised card type is only logged, and no reader is
                        // woken.
                        callback.onMessage("NfcCmd Cmd: " + HexEncoder.toHexSpaced(value));
                    }
                    break;
                case 93:
                    callback.onMessage("NfcCmd Leave");
                    break;
                case -90:
                    callback.onMessage("NfcCmd Error");
                    break;
                default:
                    break;
            }
        }
    };

    public NfcDispatcher(Context context, EidCallback callback) {
        super();
        this.context = context;
        this.callback = callback;

        // Readers get the callback before any events are enabled, because their read methods call
        // it without a null check.
        cpuReader.callback = callback;
        m1Reader.callback = callback;
        nfcvReader.callback = callback;

        EidSession.setNfcCmdSwitch((byte) 0, true);   // M1
        EidSession.setNfcCmdSwitch((byte) 32, true);  // Cpu
        EidSession.setMiscCmdSwitch(true);

        // Registered last, once the readers are wired, so no event reaches a reader whose callback
        // is unset.
        EidSession.setNfcCmdCallback(nfcListener);
    }

    private boolean isM1() {
        return cardType == 0 && cardSubType == 0;
    }

    private boolean isCpu() {
        return cardType == 0 && cardSubType == 32;
    }

    private boolean isNfcV() {
        // Type 3 matches whatever the subtype; the checks run in order M1, Cpu, NfcV.
        return cardType == 3;
    }
}
