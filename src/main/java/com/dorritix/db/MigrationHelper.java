/*
 * Saves, rebuilds and restores tables during a greenDAO schema upgrade. migrate copies each
 * existing table to NAME_TEMP and lets the listener drop and recreate every table. It then inserts
 * back the columns present in both the new table and its copy, and drops the copy.
 */
package com.dorritix.db;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the rows of the named tables across a schema upgrade: each is copied to a temporary table,
 * all tables are dropped and created anew, then the columns the old and new tables share are copied back.
 */
public class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name from the DAO class.
            String table = new DaoConfig(db, daoClass).tablename;
            // Tables that don't exist yet are skipped and are simply created empty.
            if (tableExists(db, table)) {
                // Ensures that the CREATE below never meets an existing table of that name.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
                saved.add(table);
            }
        }

        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (String table : saved) {
            List<String> columns = columns(db, table);
            // Example: old columns KEY, VALUE and new columns KEY, VALUE, CREATE_TIME leave KEY,
            // VALUE, so CREATE_TIME is NULL in the copied rows.
            columns.retainAll(columns(db, table + "_TEMP"));
            // With no shared column nothing is copied back, but the copy is still dropped.
            if (!columns.isEmpty()) {
                String list = "\"" + String.join("\",\"", columns) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + table + "_TEMP\"");
            }
            db.execSQL("DROP TABLE \"" + table + "_TEMP\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 reads the column names without fetching any row.
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null)) {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        }
    }
}
