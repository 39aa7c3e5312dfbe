// Stand-in for Sophix (not served): the hot-fix manager. There is no patch server here, so
// initialize() only reports to the listener that no patch was found; nothing is loaded.
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    /** Status code of this stand-in: no patch available. */
    public static final int CODE_NO_PATCH = 6;
    private static final String TAG = "Sophix";
    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean debug;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        if (debug) {
            Log.d(TAG, "initialize " + (context == null ? "" : context.getPackageName()) + " " + appVersion + ": no patch");
        }
        if (listener != null) {
            listener.onLoad(0, CODE_NO_PATCH, "no patch", 0);
        }
    }
}
