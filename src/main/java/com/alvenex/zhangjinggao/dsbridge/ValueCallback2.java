package com.alvenex.zhangjinggao.dsbridge;

/**
 * The same callback as {@link OnReturnValue}, under the name some callers use.
 */
public interface ValueCallback2<T> extends OnReturnValue<T> {
}
