/*
 * Builds one line of text from the reader library's getStatus and isStart values and delivers it
 * through EidCallback.onMessage.
 */
package app.debug;

import android.content.Context;

import app.device.EidCallback;
import com.lorvevia.sdk.EidJni;

/**
 * Debug aid started when the reader reports status 3: reports the reader's state to the callback
 * from a background thread.
 */
public class DebugRunner {
    private final Context context;
    private final EidCallback callback;

    public DebugRunner(Context context, EidCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call starts a new thread, so the message arrives on that thread after start has
     * returned, never on the caller's.
     */
    public void start() {
        new Thread(() -> callback.onMessage("Debug: status=" + EidJni.getInst().getStatus()
                + ", started=" + EidJni.getInst().isStart())).start();
    }
}
