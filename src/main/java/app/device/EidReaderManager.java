/*
 * Starts the ID-card SDK and routes what it reports to one EidCallback. init reports the SDK
 * versions, wires SDK logging to the callback and initializes the SDK. On success startAsync sets
 * up NFC on the calling thread and starts card checking on a new thread. sdkListener and
 * statusListener forward SDK events to the callback field, which startSdk sets just before
 * starting the check. release stops and shuts down the session, while the static findDevice and
 * isDevicePresent look for an attached USB device by vendor and product ID.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import app.debug.DebugRunner;
import app.nfc.NfcDispatcher;
import app.usb.UsbPermissionHelper;
import com.lorvevia.sdk.CheckCardCallback;
import com.lorvevia.sdk.IdCardRecord;
import com.lorvevia.sdk.EidSession;
import com.lorvevia.sdk.IdcardStatusCallback;
import com.alvenex.zhangjinggao.application.MainApplication;

import java.util.Map;

import org.json.JSONObject;

public class EidReaderManager {
    protected Context context;

    private static final String TAG = EidReaderManager.class.getSimpleName();
    // Toggle debug-only behaviors.
    private static final Boolean DEBUG = false;
    /**
     * Protected copy of DEBUG for subclasses; with false, statusListener never starts DebugRunner.
     */
    protected static final Boolean debugMode = DEBUG;

    // Whether to set up NFC reading
    private static final Boolean useNfc = true;
    /**
     * Created at most once, by initNfc, and only while useNfc is true.
     */
    private NfcDispatcher nfcDispatcher;

    // Callback for updating UI from the current activity
    EidCallback callback = null;

    // Listen to card reading results
    CheckCardCallback sdkListener = new CheckCardCallback() {
        @Override
        public void onCardCheck(int type, String message) {
            // Every event type is passed to onLog first, including 0 and 2, before the switch acts
            // on it.
            if (callback != null) {
                callback.onLog(type, message);
            }
            // 0 reports completion, 2 carries the card data
            switch (type) {
                case 0:
                    if (callback != null) callback.onComplete();
                    break;
                case 2:
                    // For type 2 the message text is parsed into an IdCardRecord, which supplies
                    // both the info JSON and the photo; the address argument is always empty here.
                    IdCardRecord card = new IdCardRecord(message);
                    JSONObject info = card.getInfo();
                    Bitmap img = card.getPhotoBitmap();
                    if (callback != null) callback.onCardRead("", info, img);
                    break;
                default:
                    break;
            }
        }
    };

    // Listen to device status changes
    IdcardStatusCallback statusListener = new IdcardStatusCallback() {
        @Override
        public void onIdcardStatus(int status) {
            if (callback != null) {
                // Status 3 first reports the hardware version, program version and SAM id;
                // onStatus then follows for every status, 3 included.
                if (status == 3) {
                    callback.onMessage("HardV:" + EidSession.getHardVersion());
                    callback.onMessage("SoftV:" + EidSession.getProVersion());
                    callback.onMessage("DevID:" + EidSession.getSamId());
                    if (DEBUG) {
                        new DebugRunner(context, callback).start();
                    }
                }
                callback.onStatus(status);
            }
        }
    };

    /** Initializes the SDK and NFC, then starts card checking in the background */
    public void init(Context ctx, EidCallback callback) {
        // Kept for initNfc, which passes it to NfcDispatcher, and for DebugRunner.
        this.context = ctx;

        // Versions are read before registerLogger and initSdk, so they do not depend on
        // initialization succeeding.
        callback.onMessage("JSdkV:" + EidSession.getVersion());
        callback.onMessage("CSdkV:" + EidSession.getSdkVersion());

        // Log wiring
        registerLogger(callback);

        callback.onMessage("EidSdk2 disableSdt");

        // initSdk gets the application context from MainApplication, not ctx; on failure init
        // returns, so neither NFC nor card checking is started and no status events follow.
        if (!EidSession.initSdk(MainApplication.appContext, false, "eid_demo")) {
            callback.onError("EidSdk2.Init Error");
            return;
        } else {
            callback.onMessage("EidSdk2.Init Success");
        }

        this.startAsync(callback);
    }

    /**
     * A second call keeps the first dispatcher, together with the callback it was built with.
     */
    protected void initNfc(EidCallback callback) {
        if (useNfc && nfcDispatcher == null) {
            nfcDispatcher = new NfcDispatcher(context, callback);
        }
    }

    private void startAsync(EidCallback callback) {
        // NFC is set up on the calling thread; the SDK is started in the background
        this.initNfc(callback);
        // startSdk runs on this new thread, so its onError call reaches the callback off the
        // calling thread.
        new Thread(() -> this.startSdk(callback)).start();
    }

    private void startSdk(EidCallback callback) {
        // Set before startCheckCard, so the listeners can reach the callback from the first event
        // they receive.
        this.callback = callback;
        if (!EidSession.startCheckCard(sdkListener, statusListener)) {
            callback.onError("EidSdk2.Start Error, Restart Please");
        }
    }

    /**
     * The lambda captures the callback passed here rather than the field, so SDK logs keep going
     * to it even if the field later changes.
     */
    protected void registerLogger(EidCallback callback) {
        EidSession.setLogCallback((type, message) ->
                logToCallback(callback, type, message)
        );
    }

    // Level 1 is only logged; levels 2 to 4 are also passed to the callback
    private static void logToCallback(EidCallback callback, int type, String message) {
        // Levels outside 1 to 4 are neither logged nor forwarded; for levels 2 to 4 the callback
        // must be non-null.
        switch (type) {
            case 1: Log.d("EidIDCardSdk", message); break;
            case 2: Log.i("EidIDCardSdk", message); callback.onMessage(message); break;
            case 3: Log.w("EidIDCardSdk", message); callback.onMessage(message); break;
            case 4: Log.e("EidIDCardSdk", message); callback.onMessage(message); break;
            default: break;
        }
    }

    /** Release resources on exit */
    public void release() {
        // Card checking is stopped before the session is shut down; the callback field and
        // nfcDispatcher are left as they are.
        EidSession.stop();
        EidSession.shutdown();
    }

    public static boolean findDevice(Context context, int vendorId, int productId) {
        // The UsbManager comes from MainApplication.appContext; the context parameter is used only
        // for the permission request.
        UsbManager usbManager = (UsbManager) MainApplication.appContext.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();

        for (Map.Entry<String, UsbDevice> deviceEntry : usbDeviceList.entrySet()) {
            UsbDevice usbDevice = deviceEntry.getValue();

            Log.i(TAG, String.format("DeviceList: Path=%s, Name=%s, ProductId=0x%x, VendorId=0x%x",
                usbDevice.getDeviceName(),
                usbDevice.getProductName(),
                usbDevice.getProductId(),
                usbDevice.getVendorId()
            ));

            // The first match wins and returns true even when permission is missing, after asking
            // for it, so true means present, not necessarily usable yet.
            if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                if (!usbManager.hasPermission(usbDevice)) {
                    UsbPermissionHelper.requestUsbPermission(context, usbManager, usbDevice);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isDevicePresent(Context context) {
        // Same vendor and product pair that UsbMonitor filters on.
        return findDevice(context, 0x0483, 0xE806);
    }
}
