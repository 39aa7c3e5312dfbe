/*
 * Stores and reads simple values in one private preferences file. `put` picks the typed setter
 * from the runtime type of the value and commits at once. `get` picks the typed getter from the
 * runtime type of the default value, so reading back requires a default of the same type used when
 * the value was written.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    
    public PrefsStore(Context context){
        // All instances share the file quality_level_value.
        prefs = context.getSharedPreferences("quality_level_value", Context.MODE_PRIVATE);
        // One editor is created per instance and reused, so any edits left pending on it are
        // committed along with the next put.
        editor = prefs.edit();
    }

    /**
     * value is stored as it is; other types are saved as toString text, and null throws.
     */
    public void put(String key,Object value) {
        if (value instanceof String){
            editor.putString(key, (String) value);
        }else if (value instanceof Integer){
            editor.putInt(key, (Integer) value);
        }else if (value instanceof Boolean){
            editor.putBoolean(key, (Boolean) value);
        }else if (value instanceof Float){
            editor.putFloat(key, (Float) value);
        }else if (value instanceof Long){
            editor.putLong(key, (Long) value);
        }else {
            editor.putString(key, value.toString());
        }
        // commit writes to disk synchronously on the calling thread, and its boolean success
        // result is not checked.
        editor.commit();
    }

    public Object get(String key, Object defaultValue) {
        Object res = null;
        // For example, get("k", 0) calls getInt. If "k" was stored as a String, SharedPreferences
        // throws ClassCastException.
        if (defaultValue instanceof String){
            res = prefs.getString(key, (String) defaultValue);
        }else if (defaultValue instanceof Integer){
            res = prefs.getInt(key, (Integer) defaultValue);
        }else if (defaultValue instanceof Boolean){
            res = prefs.getBoolean(key, (Boolean) defaultValue);
        }else if (defaultValue instanceof Float){
            res = prefs.getFloat(key, (Float) defaultValue);
        }else if (defaultValue instanceof Long){
            res = prefs.getLong(key, (Long) defaultValue);
        }else {
            // A null or unlisted default type reads the key as a string with null as the default,
            // which matches how put stores unlisted types as text.
            res = prefs.getString(key, null);
        }
        return res;
    }
}
