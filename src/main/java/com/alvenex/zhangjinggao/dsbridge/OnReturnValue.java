/*
 * Called once per callHandler with the decoded value, which is a String or null.
 */
package com.alvenex.zhangjinggao.dsbridge;

/**
 * Receives the return value of a page handler called by {@link DWebView#callHandler}.
 */
public interface OnReturnValue<T> {

    void onValue(T retValue);
}
