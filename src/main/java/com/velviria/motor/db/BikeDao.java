/*
 * Maps Bike objects to the BIKE table for greenDAO, using a long primary key. createTable and
 * dropTable manage the schema, the two bindValues overloads copy a bike's twenty fields into a
 * prepared statement, and the readEntity overloads rebuild a bike from a cursor row. readKey,
 * getKey and updateKeyAfterInsert all work on the ID column, which lets greenDAO find, update and
 * delete a bike by that value. Property ordinals, the column order in CREATE TABLE, bind indexes
 * and cursor offsets have to stay in step, so any column change touches every method here.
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
 * DAO for table "BIKE".
*/
public class BikeDao extends AbstractDao<Bike, Long> {

    public static final String TABLENAME = "BIKE";

    /**
     * Properties of entity Bike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key, and it is the only property with that flag.
         * Ordinal n maps to cursor column offset+n and bind index n+1; for example Distance,
         * ordinal 9, binds at 10 and is read at offset+9.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        /**
         * RIDE_ID 0 is the value BikeDBUtil uses to select its nearby set of bikes.
         */
        public final static Property Ride_id = new Property(1, int.class, "ride_id", false, "RIDE_ID");
        public final static Property Btype = new Property(2, int.class, "btype", false, "BTYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Serial = new Property(5, String.class, "serial", false, "SERIAL");
        public final static Property Qrcode = new Property(6, String.class, "qrcode", false, "QRCODE");
        public final static Property Lng = new Property(7, double.class, "lng", false, "LNG");
        public final static Property Lat = new Property(8, double.class, "lat", false, "LAT");
        /**
         * DISTANCE is the sort column of BikeDBUtil.queryList, so it stays REAL so that ascending
         * order compares numbers rather than text.
         */
        public final static Property Distance = new Property(9, double.class, "distance", false, "DISTANCE");
        public final static Property Battery_level = new Property(10, int.class, "battery_level", false, "BATTERY_LEVEL");
        public final static Property Mileage_left = new Property(11, double.class, "mileage_left", false, "MILEAGE_LEFT");
        /**
         * Is_lock and Is_side_lock are Java booleans stored as INTEGER 0 or 1.
         */
        public final static Property Is_lock = new Property(12, boolean.class, "is_lock", false, "IS_LOCK");
        public final static Property Is_side_lock = new Property(13, boolean.class, "is_side_lock", false, "IS_SIDE_LOCK");
        public final static Property Station_id = new Property(14, int.class, "station_id", false, "STATION_ID");
        public final static Property Bluetooth = new Property(15, String.class, "bluetooth", false, "BLUETOOTH");
        public final static Property Cmd = new Property(16, String.class, "cmd", false, "CMD");
        public final static Property Hardware_version = new Property(17, String.class, "hardware_version", false, "HARDWARE_VERSION");
        public final static Property Price = new Property(18, double.class, "price", false, "PRICE");
        public final static Property Duration = new Property(19, int.class, "duration", false, "DURATION");
    };


    public BikeDao(DaoConfig config) {
        super(config);
    }
    
    public BikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails when BIKE already exists; with true,
        // repeated calls do nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid, which lets
        // updateKeyAfterInsert copy the returned row id into the entity. The TEXT columns are the
        // only nullable ones.
        db.execSQL("CREATE TABLE " + constraint + "\"BIKE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"RIDE_ID\" INTEGER NOT NULL ," + // 1: ride_id
                "\"BTYPE\" INTEGER NOT NULL ," + // 2: btype
                "\"NAME\" TEXT," + // 3: name
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"SERIAL\" TEXT," + // 5: serial
                "\"QRCODE\" TEXT," + // 6: qrcode
                "\"LNG\" REAL NOT NULL ," + // 7: lng
                "\"LAT\" REAL NOT NULL ," + // 8: lat
                "\"DISTANCE\" REAL NOT NULL ," + // 9: distance
                "\"BATTERY_LEVEL\" INTEGER NOT NULL ," + // 10: battery_level
                "\"MILEAGE_LEFT\" REAL NOT NULL ," + // 11: mileage_left
                "\"IS_LOCK\" INTEGER NOT NULL ," + // 12: is_lock
                "\"IS_SIDE_LOCK\" INTEGER NOT NULL ," + // 13: is_side_lock
                "\"STATION_ID\" INTEGER NOT NULL ," + // 14: station_id
                "\"BLUETOOTH\" TEXT," + // 15: bluetooth
                "\"CMD\" TEXT," + // 16: cmd
                "\"HARDWARE_VERSION\" TEXT," + // 17: hardware_version
                "\"PRICE\" REAL NOT NULL ," + // 18: price
                "\"DURATION\" INTEGER NOT NULL );"); // 19: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the drop runs even on a database without the table; with false it
        // fails in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIKE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Bike entity) {
        // Clearing first matters because statements are reused. A null name, description, serial,
        // qrcode, bluetooth, cmd or hardware_version is skipped rather than bound, and only the
        // clear makes that column NULL instead of the previous bike's value.
        stmt.clearBindings();
        // The ID is always bound, so an insert stores the entity's own ID, and an ID of 0 is
        // stored as 0 rather than left for SQLite to assign.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getRide_id());
        stmt.bindLong(3, entity.getBtype());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(6, serial);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(7, qrcode);
        }
        // Coordinates and distance bind as doubles at 8 to 10, one above their ordinals 7 to 9.
        stmt.bindDouble(8, entity.getLng());
        stmt.bindDouble(9, entity.getLat());
        stmt.bindDouble(10, entity.getDistance());
        stmt.bindLong(11, entity.getBattery_level());
        stmt.bindDouble(12, entity.getMileage_left());
        // Booleans become 1L or 0L, matching how readEntity reads them back with getShort != 0.
        stmt.bindLong(13, entity.getIs_lock() ? 1L: 0L);
        stmt.bindLong(14, entity.getIs_side_lock() ? 1L: 0L);
        stmt.bindLong(15, entity.getStation_id());
 
        String bluetooth = entity.getBluetooth();
        if (bluetooth != null) {
            stmt.bindString(16, bluetooth);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(17, cmd);
        }
 
        String hardware_version = entity.getHardware_version();
        if (hardware_version != null) {
            stmt.bindString(18, hardware_version);
        }
        stmt.bindDouble(19, entity.getPrice());
        // Duration, ordinal 19, fills the last of the twenty parameters.
        stmt.bindLong(20, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Bike entity) {
        // Mirror of the DatabaseStatement overload for the platform SQLiteStatement; both must
        // bind the same index for each column.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getRide_id());
        stmt.bindLong(3, entity.getBtype());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(6, serial);
        }
 
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(7, qrcode);
        }
        stmt.bindDouble(8, entity.getLng());
        stmt.bindDouble(9, entity.getLat());
        stmt.bindDouble(10, entity.getDistance());
        stmt.bindLong(11, entity.getBattery_level());
        stmt.bindDouble(12, entity.getMileage_left());
        // Same 1L/0L encoding as the other overload.
        stmt.bindLong(13, entity.getIs_lock() ? 1L: 0L);
        stmt.bindLong(14, entity.getIs_side_lock() ? 1L: 0L);
        stmt.bindLong(15, entity.getStation_id());
 
        String bluetooth = entity.getBluetooth();
        if (bluetooth != null) {
            stmt.bindString(16, bluetooth);
        }
 
        String cmd = entity.getCmd();
        if (cmd != null) {
            stmt.bindString(17, cmd);
        }
 
        String hardware_version = entity.getHardware_version();
        if (hardware_version != null) {
            stmt.bindString(18, hardware_version);
        }
        stmt.bindDouble(19, entity.getPrice());
        stmt.bindLong(20, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, read at offset + 0, where offset is where the
        // entity's columns start in the cursor.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Bike readEntity(Cursor cursor, int offset) {
        // Arguments follow the Bike constructor's parameter order, which must match the ordinals.
        // Nullable text columns go through isNull, so NULL columns are read explicitly as null.
        Bike entity = new Bike( //
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // ride_id
            cursor.getInt(offset + 2), // btype
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // serial
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // qrcode
            cursor.getDouble(offset + 7), // lng
            cursor.getDouble(offset + 8), // lat
            cursor.getDouble(offset + 9), // distance
            cursor.getInt(offset + 10), // battery_level
            cursor.getDouble(offset + 11), // mileage_left
            cursor.getShort(offset + 12) != 0, // is_lock
            cursor.getShort(offset + 13) != 0, // is_side_lock
            cursor.getInt(offset + 14), // station_id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // bluetooth
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // cmd
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // hardware_version
            cursor.getDouble(offset + 18), // price
            cursor.getInt(offset + 19) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Bike entity, int offset) {
        // Overwrites every field of an existing instance with the same mapping as the constructor
        // form, so an object already held can be refreshed in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setRide_id(cursor.getInt(offset + 1));
        entity.setBtype(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSerial(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQrcode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLng(cursor.getDouble(offset + 7));
        entity.setLat(cursor.getDouble(offset + 8));
        entity.setDistance(cursor.getDouble(offset + 9));
        entity.setBattery_level(cursor.getInt(offset + 10));
        entity.setMileage_left(cursor.getDouble(offset + 11));
        entity.setIs_lock(cursor.getShort(offset + 12) != 0);
        entity.setIs_side_lock(cursor.getShort(offset + 13) != 0);
        entity.setStation_id(cursor.getInt(offset + 14));
        entity.setBluetooth(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCmd(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHardware_version(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPrice(cursor.getDouble(offset + 18));
        entity.setDuration(cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Bike entity, long rowId) {
        // Because ID is the rowid, rowId equals the ID just inserted; for example, an insert
        // returning 42 sets the id to 42, which keeps the entity and its row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Bike entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Bike entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
