/*
 * Null, "" and whitespace-only text such as "  " all count as not valid.
 */
package com.alvenex.zhangjinggao.media;

import android.text.TextUtils;

/**
 * 视频路径检查：空路径不播放。
 */
public class PathValidator {

    public static boolean isValid(String path) {
        return !TextUtils.isEmpty(path) && path.trim().length() > 0;
    }
}
