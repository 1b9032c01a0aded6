/*
 * Maps Search objects to rows of the SEARCH table through greenDAO in the same pattern as the
 * other DAOs: DDL helpers, two identical bindValues overloads for writing and two readEntity
 * overloads for reading. All of these are tied to the six-column order in Properties. The string
 * ID is unique but nullable and is not a greenDAO key, so the key methods report no key.
 */
package com.velviria.motor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH".
*/
public class SearchDao extends AbstractDao<Search, Void> {

    public static final String TABLENAME = "SEARCH";

    /**
     * Properties of entity Search.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Unlike Ride's int id, this id is a String and may be null.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Longitude = new Property(1, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Snippet = new Property(4, String.class, "snippet", false, "SNIPPET");
        public final static Property IsHistory = new Property(5, boolean.class, "isHistory", false, "ISHISTORY");
    }


    public SearchDao(DaoConfig config) {
        super(config);
    }
    
    public SearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is UNIQUE without NOT NULL. SQLite treats NULLs as distinct under UNIQUE, so many
        // rows may have a null ID, while two rows with the same non-null ID conflict.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH\" (" + //
                "\"ID\" TEXT UNIQUE ," + // 0: id
                "\"LONGITUDE\" REAL NOT NULL ," + // 1: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"TITLE\" TEXT," + // 3: title
                "\"SNIPPET\" TEXT," + // 4: snippet
                "\"ISHISTORY\" INTEGER NOT NULL );"); // 5: isHistory
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Search entity) {
        // Parameters are reset to NULL first, so a null id, title or snippet on this entity does
        // not keep a value bound for an earlier one.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which the UNIQUE constraint allows any number
            // of times.
            stmt.bindString(1, id);
        }
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String snippet = entity.getSnippet();
        if (snippet != null) {
            stmt.bindString(5, snippet);
        }
        // isHistory is stored as 1 or 0 in the INTEGER column.
        stmt.bindLong(6, entity.getIsHistory() ? 1L: 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement, and must stay in step
     * with it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Search entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindDouble(2, entity.getLongitude());
        stmt.bindDouble(3, entity.getLatitude());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String snippet = entity.getSnippet();
        if (snippet != null) {
            stmt.bindString(5, snippet);
        }
        stmt.bindLong(6, entity.getIsHistory() ? 1L: 0L);
    }

    /**
     * With no key column, the key read from any row is null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public Search readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal, and a NULL TEXT value becomes a null field. With
        // offset 0, title comes from column 3 and isHistory from column 5.
        Search entity = new Search( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getDouble(offset + 1), // longitude
            cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // snippet
            cursor.getShort(offset + 5) != 0 // isHistory
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Search entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLongitude(cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSnippet(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero stored value reads as true.
        entity.setIsHistory(cursor.getShort(offset + 5) != 0);
     }
    
    /**
     * The insert rowid is discarded because Search has no key field. getKey and hasKey below also
     * report no key for every entity.
     */
    @Override
    protected final Void updateKeyAfterInsert(Search entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(Search entity) {
        return null;
    }

    @Override
    public boolean hasKey(Search entity) {
        return false;
    }

    /**
     * Fields can be set after construction, as the in-place readEntity overload does.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
