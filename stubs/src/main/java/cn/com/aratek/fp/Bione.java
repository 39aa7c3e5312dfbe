// Stand-in for the Aratek fingerprint algorithm API (not served): no licence and no sensor here, so
// initialize refuses and every other call reports it is not initialised.
package cn.com.aratek.fp;

import android.content.Context;

public class Bione {
    public static final int RESULT_OK = 0;
    public static final int INIT_FAILED = -1006;

    /** Refuses: the algorithm's licence is not available. */
    public static int initialize(Context context, String licensePath) {
        return INIT_FAILED;
    }

    public static int exit() {
        return RESULT_OK;
    }

    /** Never initialised, so no quality can be computed. */
    public static int getFingerprintQuality(FingerprintImage image) {
        return INIT_FAILED;
    }
}
