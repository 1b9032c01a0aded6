package com.velviria.motor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of every listed table across a schema upgrade: the table is copied to a temp
 * table, dropped and created again by its DAO, and the columns both versions share are copied
 * back. A new NOT NULL column is filled with 0. Names are quoted, since one table is called
 * TRANSACTION. A table that fails is logged and skipped, so the others still migrate.
 */
public class MigrationHelper {
    public static boolean DEBUG = false;
    private static final String TAG = "MigrationHelper";

    @SafeVarargs
    public static void migrate(SQLiteDatabase sqliteDatabase, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqliteDatabase);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String temp = table + "_TEMP";
            try {
                boolean existed = !columns(db, table, false).isEmpty();
                if (existed) {
                    // A temp table left by an earlier failed run is dropped first, or the CREATE
                    // would fail.
                    db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
                    db.execSQL("CREATE TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
                }
                // The DAO's static dropTable(db, ifExists=true) and createTable(db,
                // ifNotExists=false) are called by reflection. A DAO without them throws, and the
                // catch handles it.
                daoClass.getMethod("dropTable", Database.class, boolean.class).invoke(null, db, true);
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
                if (existed) {
                    restore(db, table, temp);
                }
                if (DEBUG) {
                    Log.d(TAG, "migrated " + table + (existed ? "" : " (new table)"));
                }
            } catch (Exception e) {
                Log.e(TAG, "migrating " + table + " failed", e);
            }
        }
    }

    private static void restore(Database db, String table, String temp) {
        List<String> oldColumns = columns(db, temp, false);
        List<String> notNull = columns(db, table, true);
        StringBuilder into = new StringBuilder();
        StringBuilder select = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (String column : columns(db, table, false)) {
            // Shared columns keep their old values. A new NOT NULL column gets 0 through a bound
            // argument. A new nullable column is left out and takes its default.
            if (oldColumns.contains(column)) {
                select.append(select.length() == 0 ? "" : ",").append('"').append(column).append('"');
            } else if (notNull.contains(column)) {
                select.append(select.length() == 0 ? "" : ",").append('?');
                args.add(0);
            } else {
                continue;
            }
            into.append(into.length() == 0 ? "" : ",").append('"').append(column).append('"');
        }
        // With no shared or NOT NULL column there is nothing to copy, yet the temp table is still
        // dropped.
        if (into.length() > 0) {
            db.execSQL("INSERT INTO \"" + table + "\" (" + into + ") SELECT " + select
                    + " FROM \"" + temp + "\"", args.toArray());
        }
        db.execSQL("DROP TABLE \"" + temp + "\"");
    }

    /**
     * Column names of a table, or only its NOT NULL ones; empty when the table does not exist.
     */
    private static List<String> columns(Database db, String table, boolean notNullOnly) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                // notnull is 1 for a NOT NULL column and 0 otherwise.
                if (!notNullOnly || cursor.getInt(cursor.getColumnIndex("notnull")) != 0) {
                    names.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
