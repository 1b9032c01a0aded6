/*
 * Maps Station objects to rows of the STATION table for greenDAO's AbstractDao, keyed by the long
 * ID column. Each field has a fixed position shared by the Properties ordinals, the column order
 * in createTable, the 1-based bind indices in both bindValues methods and the cursor offsets in
 * both readEntity methods, so all of these must change together. String fields are stored in
 * nullable TEXT columns; the numbers and the boolean go into NOT NULL columns. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity.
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
 * DAO for table "STATION".
*/
public class StationDao extends AbstractDao<Station, Long> {

    /**
     * greenDAO uses this as the table name, and createTable and dropTable write the same name as a
     * quoted literal, so a rename has to match in all three places.
     */
    public static final String TABLENAME = "STATION";

    /**
     * Properties of entity Station.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. Ordinal n is read from cursor column offset+n and bound at index n+1; for example,
         * Serial at 6 is read at offset+6 and bound at 7. Id is the only property flagged as
         * primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Created = new Property(1, String.class, "created", false, "CREATED");
        public final static Property Updated = new Property(2, String.class, "updated", false, "UPDATED");
        public final static Property Visibly = new Property(3, boolean.class, "visibly", false, "VISIBLY");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Serial = new Property(6, String.class, "serial", false, "SERIAL");
        public final static Property Capacity = new Property(7, int.class, "capacity", false, "CAPACITY");
        public final static Property Current_capacity = new Property(8, int.class, "current_capacity", false, "CURRENT_CAPACITY");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
        public final static Property Lng = new Property(10, double.class, "lng", false, "LNG");
        public final static Property Lat = new Property(11, double.class, "lat", false, "LAT");
        public final static Property Distance = new Property(12, double.class, "distance", false, "DISTANCE");
        public final static Property Radius = new Property(13, double.class, "radius", false, "RADIUS");
        public final static Property Stype = new Property(14, int.class, "stype", false, "STYPE");
        public final static Property Lnglats = new Property(15, String.class, "lnglats", false, "LNGLATS");
        public final static Property Bikes_count = new Property(16, int.class, "bikes_count", false, "BIKES_COUNT");
    }


    public StationDao(DaoConfig config) {
        super(config);
    }
    
    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the clause turns the call into a no-op when the table already
        // exists; with false, creating it a second time makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. Columns for primitive fields get
        // NOT NULL, while String columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STATION\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CREATED\" TEXT," + // 1: created
                "\"UPDATED\" TEXT," + // 2: updated
                "\"VISIBLY\" INTEGER NOT NULL ," + // 3: visibly
                "\"NAME\" TEXT," + // 4: name
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"SERIAL\" TEXT," + // 6: serial
                "\"CAPACITY\" INTEGER NOT NULL ," + // 7: capacity
                "\"CURRENT_CAPACITY\" INTEGER NOT NULL ," + // 8: current_capacity
                "\"STATUS\" INTEGER NOT NULL ," + // 9: status
                "\"LNG\" REAL NOT NULL ," + // 10: lng
                "\"LAT\" REAL NOT NULL ," + // 11: lat
                "\"DISTANCE\" REAL NOT NULL ," + // 12: distance
                "\"RADIUS\" REAL NOT NULL ," + // 13: radius
                "\"STYPE\" INTEGER NOT NULL ," + // 14: stype
                "\"LNGLATS\" TEXT," + // 15: lnglats
                "\"BIKES_COUNT\" INTEGER NOT NULL );"); // 16: bikes_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Station entity) {
        // Clearing first matters because a statement can be reused. A null string skips its bind
        // call, and without clearing, that parameter would keep the previous entity's value
        // instead of becoming NULL.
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
        // The boolean is stored as 1 or 0 in an INTEGER column and read back with getShort != 0,
        // so a stored 1 gives true.
        stmt.bindLong(4, entity.getVisibly() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(7, serial);
        }
        stmt.bindLong(8, entity.getCapacity());
        stmt.bindLong(9, entity.getCurrent_capacity());
        stmt.bindLong(10, entity.getStatus());
        stmt.bindDouble(11, entity.getLng());
        stmt.bindDouble(12, entity.getLat());
        stmt.bindDouble(13, entity.getDistance());
        stmt.bindDouble(14, entity.getRadius());
        stmt.bindLong(15, entity.getStype());
 
        String lnglats = entity.getLnglats();
        if (lnglats != null) {
            stmt.bindString(16, lnglats);
        }
        stmt.bindLong(17, entity.getBikes_count());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Station entity) {
        // Binds the same values as the DatabaseStatement version, but for the platform
        // SQLiteStatement. The two must be edited together, or inserts through one path will write
        // different columns than the other.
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
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(7, serial);
        }
        stmt.bindLong(8, entity.getCapacity());
        stmt.bindLong(9, entity.getCurrent_capacity());
        stmt.bindLong(10, entity.getStatus());
        stmt.bindDouble(11, entity.getLng());
        stmt.bindDouble(12, entity.getLat());
        stmt.bindDouble(13, entity.getDistance());
        stmt.bindDouble(14, entity.getRadius());
        stmt.bindLong(15, entity.getStype());
 
        String lnglats = entity.getLnglats();
        if (lnglats != null) {
            stmt.bindString(16, lnglats);
        }
        stmt.bindLong(17, entity.getBikes_count());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The ID is the first Station column, read at offset + 0, so a query that puts the Station
        // columns after other columns still finds the key.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Station readEntity(Cursor cursor, int offset) {
        // Builds a new Station from the row, turning SQL NULL in the text columns into null.
        // Numeric columns are read directly, and the offset lets the Station columns start
        // anywhere in the cursor.
        Station entity = new Station(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // created
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // updated
            cursor.getShort(offset + 3) != 0, // visibly
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // serial
            cursor.getInt(offset + 7), // capacity
            cursor.getInt(offset + 8), // current_capacity
            cursor.getInt(offset + 9), // status
            cursor.getDouble(offset + 10), // lng
            cursor.getDouble(offset + 11), // lat
            cursor.getDouble(offset + 12), // distance
            cursor.getDouble(offset + 13), // radius
            cursor.getInt(offset + 14), // stype
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // lnglats
            cursor.getInt(offset + 16) // bikes_count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        // Fills an existing Station in place using the same column mapping as the constructor
        // form, so both readEntity methods must stay in step.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdated(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisibly(cursor.getShort(offset + 3) != 0);
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSerial(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCapacity(cursor.getInt(offset + 7));
        entity.setCurrent_capacity(cursor.getInt(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setLng(cursor.getDouble(offset + 10));
        entity.setLat(cursor.getDouble(offset + 11));
        entity.setDistance(cursor.getDouble(offset + 12));
        entity.setRadius(cursor.getDouble(offset + 13));
        entity.setStype(cursor.getInt(offset + 14));
        entity.setLnglats(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBikes_count(cursor.getInt(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Station entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so the SQLite row id of the insert is the ID itself;
        // writing it back keeps the entity's id equal to its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Station entity) {
        // A null entity gives a null key instead of failing on getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Station entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
