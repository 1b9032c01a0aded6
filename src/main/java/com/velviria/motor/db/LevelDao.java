/*
 * Maps Level objects to and from the nine-column LEVEL SQLite table for greenDAO. The Properties
 * ordinals, the column order in createTable, the 1-based bind slots in bindValues and the cursor
 * offsets in readEntity all follow one order: slot n+1 and cursor column offset+n hold property n.
 * Changing one of these without the others misreads data. The entity has no primary key, so the
 * key type is Void, the key hooks return null or false, and ID is only a NOT NULL UNIQUE column.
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
 * DAO for table "LEVEL".
 */
public class LevelDao extends AbstractDao<Level, Void> {

    public static final String TABLENAME = "LEVEL";

    /**
     * Properties of entity Level.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that bindValues uses plus one and readEntity
         * adds to offset. No property is flagged as primary key, which is why the key methods
         * below have nothing to return.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property Created = new Property(1, String.class, "created", false, "CREATED");
        public final static Property Updated = new Property(2, String.class, "updated", false, "UPDATED");
        /**
         * Visibly is a boolean held in an INTEGER column as 1 or 0.
         */
        public final static Property Visibly = new Property(3, boolean.class, "visibly", false, "VISIBLY");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Image_url = new Property(5, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Icon_url = new Property(6, String.class, "icon_url", false, "ICON_URL");
        public final static Property Min_points = new Property(7, int.class, "min_points", false, "MIN_POINTS");
        public final static Property Max_points = new Property(8, int.class, "max_points", false, "MAX_POINTS");
    };


    /**
     * Used when the DAO has no session; the second constructor ties it to a DaoSession.
     */
    public LevelDao(DaoConfig config) {
        super(config);
    }
    
    public LevelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the TEXT columns may hold NULL; the NOT NULL columns match primitive fields that
        // always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"LEVEL\" (" + //
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 0: id
                "\"CREATED\" TEXT," + // 1: created
                "\"UPDATED\" TEXT," + // 2: updated
                "\"VISIBLY\" INTEGER NOT NULL ," + // 3: visibly
                "\"NAME\" TEXT," + // 4: name
                "\"IMAGE_URL\" TEXT," + // 5: image_url
                "\"ICON_URL\" TEXT," + // 6: icon_url
                "\"MIN_POINTS\" INTEGER NOT NULL ," + // 7: min_points
                "\"MAX_POINTS\" INTEGER NOT NULL );"); // 8: max_points
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LEVEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Level entity) {
        // Clearing first matters because the statement is reused: a null string field is simply
        // not bound, and without the clear it would carry the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
        // Slot 1 holds the int id widened to long; each slot is the property ordinal plus one.
        stmt.bindLong(1, entity.getId());
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(2, created);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(3, updated);
        }
        // true is stored as 1 and false as 0, which matches readEntity's non-zero test.
        stmt.bindLong(4, entity.getVisibly() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(6, image_url);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(7, icon_url);
        }
        stmt.bindLong(8, entity.getMin_points());
        stmt.bindLong(9, entity.getMax_points());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement; edits
     * to one must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Level entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(2, created);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(3, updated);
        }
        stmt.bindLong(4, entity.getVisibly() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(6, image_url);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(7, icon_url);
        }
        stmt.bindLong(8, entity.getMin_points());
        stmt.bindLong(9, entity.getMax_points());
    }

    /**
     * There is no key column, so no key is read.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Level readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so a row joined with
        // other tables still maps; for example, with offset 3 the name comes from column 7. Null
        // TEXT columns become null fields, and visibly is true for any non-zero value.
        Level entity = new Level( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // created
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // updated
            cursor.getShort(offset + 3) != 0, // visibly
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image_url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon_url
            cursor.getInt(offset + 7), // min_points
            cursor.getInt(offset + 8) // max_points
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Level entity, int offset) {
        // Refills an existing Level in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.getInt(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdated(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisibly(cursor.getShort(offset + 3) != 0);
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMin_points(cursor.getInt(offset + 7));
        entity.setMax_points(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(Level entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Level entity) {
        // Returning null here, and false from hasKey, leaves greenDAO with no key for a Level.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public boolean hasKey(Level entity) {
        return false;
    }

}
