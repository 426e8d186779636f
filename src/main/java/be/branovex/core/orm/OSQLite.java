/*
 * Keeps one SQLiteOpenHelper per account database file and grows each model's table to match its
 * columns on demand. get caches helpers by file name for the life of the process. ensureTable
 * creates a table with fixed _id, id, write_date and _is_dirty columns, then adds each missing
 * model column with ALTER TABLE. It remembers each table and column list it has already handled.
 */
package be.branovex.core.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import be.branovex.core.orm.fields.OColumn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local database of one account; a model's table is made, or given its new columns, when first used.
 */
public class OSQLite extends SQLiteOpenHelper {
    private static final Map<String, OSQLite> databases = new HashMap<>();
    private final Set<String> tablesReady = new HashSet<>();

    private OSQLite(Context context, String name) {
        // The schema version stays 1, since tables come from ensureTable rather than from onCreate
        // or onUpgrade.
        super(context, name, null, 1);
    }

    public static synchronized OSQLite get(Context context, String accountName) {
        // Characters other than letters, digits, _, . and - become _, so "a b" gives a_b.db; with
        // no account the file is local.db.
        String name = (accountName == null ? "local" : accountName.replaceAll("[^A-Za-z0-9_.-]", "_")) + ".db";
        OSQLite database = databases.get(name);
        if (database == null) {
            // The application context is kept, so a cached helper does not hold on to an activity.
            database = new OSQLite(context.getApplicationContext(), name);
            databases.put(name, database);
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void ensureTable(String table, List<OColumn> columns) {
        StringBuilder key = new StringBuilder(table);
        for (OColumn column : columns) key.append(' ').append(column.getName());
        // The key is the table name plus each column name, so a model with a different column list
        // checks the table again.
        if (tablesReady.contains(key.toString())) return;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id INTEGER DEFAULT 0, write_date TEXT, _is_dirty INTEGER DEFAULT 0)");
        Set<String> existing = new HashSet<>();
        // Column 1 of table_info is the column name.
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) existing.add(cursor.getString(1));
        }
        for (OColumn column : columns) {
            if (!existing.contains(column.getName())) {
                // Columns are only added, never dropped or retyped.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column.getName() + " " + column.getSqlType());
            }
        }
        tablesReady.add(key.toString());
    }
}
