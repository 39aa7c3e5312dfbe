package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    
    public PrefsStore(Context context){
        // Mode 0 is MODE_PRIVATE; all instances share the file quality_level_value.
        prefs = context.getSharedPreferences("quality_level_value", 0);
        editor = prefs.edit();
    }

    /**
     * defaultValue is the value stored; other types are saved as toString text, and null throws.
     */
    public void put(String key,Object defaultValue) {
        if (defaultValue instanceof String){
            editor.putString(key, (String) defaultValue);
        }else if (defaultValue instanceof Integer){
            editor.putInt(key, ((Integer) defaultValue).intValue());
        }else if (defaultValue instanceof Boolean){
            editor.putBoolean(key, ((Boolean) defaultValue).booleanValue());
        }else if (defaultValue instanceof Float){
            editor.putFloat(key, ((Float) defaultValue).floatValue());
        }else if (defaultValue instanceof Long){
            editor.putLong(key, ((Long) defaultValue).longValue());
        }else {
            editor.putString(key, defaultValue.toString());
        }
        // commit writes synchronously before put returns.
        editor.commit();
    }

    /**
     * defaultValue's class picks the getter and must match the stored type. Other classes ignore
     * it: after put("k", 2.5), get("k", 0.0) returns "2.5".
     */
    public Object get(String key, Object defaultValue) {
        Object res = null;
        if (defaultValue instanceof String){
            res = prefs.getString(key, (String) defaultValue);
        }else if (defaultValue instanceof Integer){
            res = Integer.valueOf(prefs.getInt(key, ((Integer) defaultValue).intValue()));
        }else if (defaultValue instanceof Boolean){
            res = Boolean.valueOf(prefs.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        }else if (defaultValue instanceof Float){
            res = Float.valueOf(prefs.getFloat(key, ((Float) defaultValue).floatValue()));
        }else if (defaultValue instanceof Long){
            res = Long.valueOf(prefs.getLong(key, ((Long) defaultValue).longValue()));
        }else {
            res = prefs.getString(key, null);
        }
        return res;
    }
}
