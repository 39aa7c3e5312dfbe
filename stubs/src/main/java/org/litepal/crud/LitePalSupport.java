// Stand-in for LitePal (not served): the model base class; save() inserts the object's fields as a row of its
// mapped table in SQLite (values bound by ContentValues) and keeps the new row id.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    public long baseObjId;

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                String column = field.getName();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1L : 0L);
                } else if (value instanceof java.util.Date) {
                    values.put(column, ((java.util.Date) value).getTime());
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        long id = LitePal.getDatabase().insert(LitePal.tableName(getClass()), null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }
}
