/*
 * Opens a named private SharedPreferences file, or an editor on it; for an empty or null name
 * getSharedPreferences returns null, and getEditor then calls edit() on that null.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPrefsUtils {
    public static SharedPreferences getSharedPreferences(Context context, String prefName) {
        if (TextUtils.isEmpty(prefName)) { return null; }
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context, String prefName) {
        return getSharedPreferences(context, prefName).edit();
    }
}
