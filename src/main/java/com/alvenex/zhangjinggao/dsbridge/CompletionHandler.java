/*
 * DWebView's PageAnswer implements this; each complete call sends one value to the page.
 */
package com.alvenex.zhangjinggao.dsbridge;

/**
 * Handed to a bridge method together with the page's message; complete answers the page.
 */
public interface CompletionHandler<T> {

    void complete(T retValue);
}
