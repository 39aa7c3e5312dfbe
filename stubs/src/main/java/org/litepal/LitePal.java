// Stand-in for LitePal (not served): the ORM entry point. Reads assets/litepal.xml (dbname, version, mapped classes),
// keeps the rows for real in an SQLite database through android.database.sqlite, one table per mapped class.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context appContext) {
        Context ctx = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (ctx != context && helper != null) {
            helper.close();
            helper = null;
        }
        context = ctx;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** The database of assets/litepal.xml, its mapped tables created when missing. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal is not initialized: call LitePal.initialize(context) first");
        }
        if (helper == null) {
            final Element config = readConfig(context);
            String dbName = text(config, "dbname");
            String version = text(config, "version");
            final NodeList mappings = config.getElementsByTagName("mapping");
            helper = new SQLiteOpenHelper(context, dbName.endsWith(".db") ? dbName : dbName + ".db", null,
                    version.isEmpty() ? 1 : Integer.parseInt(version)) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db, mappings);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    createTables(db, mappings);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static Element readConfig(Context ctx) {
        try (InputStream in = ctx.getAssets().open("litepal.xml")) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return doc.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml is missing or unreadable in assets", e);
        }
    }

    private static String text(Element config, String tag) {
        NodeList nodes = config.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : ((Element) nodes.item(0)).getAttribute("value").trim();
    }

    private static void createTables(SQLiteDatabase db, NodeList mappings) {
        for (int i = 0; i < mappings.getLength(); i++) {
            String className = ((Element) mappings.item(i)).getAttribute("class").trim();
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps an unknown class " + className, e);
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    // Stand-in internals shared with LitePalSupport and FluentQuery.
    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The persisted fields: instance fields of the model class and its model superclasses. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class
                && !c.getName().startsWith("org.litepal."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == java.util.Date.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == byte[].class) return "BLOB";
        return null;
    }
}
