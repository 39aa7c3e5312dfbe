// Stand-in for Baidu OCR SDK UI (not served): the OCR camera's native quality-control helper. Its
// native model needs the OCR licence; without a granted licence the init is refused.
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.text.TextUtils;

public class CameraNativeHelper {
    /** Code of a failed licence (quality-control token) check. */
    private static final int NATIVE_AUTH_FAIL = 11;

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String token, CameraNativeInitCallback callback) {
        String reason = TextUtils.isEmpty(token) ? "no OCR licence" : "OCR licence refused";
        callback.onError(NATIVE_AUTH_FAIL, new IllegalStateException(reason));
    }
}
