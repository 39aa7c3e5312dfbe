// Stand-in for Baidu OCR SDK (not served): the OCR cloud client. The cloud and its licence are not
// here, so the access token and every recognition are refused, as a licence server refuses an
// unlicensed app; the refusal reaches the listener on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {
    /** Error code of a refused licence / access token. */
    public static final int ERROR_LICENSE_REFUSED = 110;
    private static final String REFUSED = "OCR licence refused: no valid access token";

    private static OCR instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The licence is only set by a granted token, which this stand-in never gets. */
    private String license;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public String getLicense() {
        return license;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        refuse(listener);
    }

    public <T extends IDCardResult> void recognizeIDCard(IDCardParams params, final OnResultListener<T> listener) {
        refuse(listener);
    }

    private void refuse(final OnResultListener<?> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(ERROR_LICENSE_REFUSED, REFUSED));
            }
        });
    }
}
