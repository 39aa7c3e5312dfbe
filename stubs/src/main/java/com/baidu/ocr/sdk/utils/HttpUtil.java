// Stand-in for Baidu OCR SDK (not served): its HTTP helper. No request ever leaves this stand-in,
// so init has nothing to set up.
package com.baidu.ocr.sdk.utils;

public class HttpUtil {
    private static final HttpUtil INSTANCE = new HttpUtil();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
