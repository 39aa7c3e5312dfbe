/*
 * Wraps one private SharedPreferences file with a put and get that choose the typed call at run
 * time. put picks the setter from the value's class and commits at once. get picks the getter from
 * the default's class, so the default must have the type that was stored under that key.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private final SharedPreferences prefs;
    /**
     * One editor is made in the constructor and reused by every put.
     */
    private final SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("quality_level_value",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void put(String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString() text; a null value fails here with
            // NullPointerException.
            editor.putString(key, value.toString());
        }
        // commit() writes synchronously before put returns.
        editor.commit();
    }

    public Object get(String key, Object defaultobject) {
        if (defaultobject instanceof String) {
            return prefs.getString(key, (String) defaultobject);
        } else if (defaultobject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultobject);
        } else if (defaultobject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultobject);
        } else if (defaultobject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultobject);
        } else if (defaultobject instanceof Long) {
            return prefs.getLong(key, (Long) defaultobject);
        } else {
            // For a default of any other type, or null, the value is read as a String with null as
            // fallback, which matches the toString() branch of put.
            return prefs.getString(key, null);
        }
    }
}
