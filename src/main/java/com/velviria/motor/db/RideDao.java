/*
 * Maps Ride objects to rows of the RIDE table through greenDAO. createTable and dropTable issue
 * the DDL, the two bindValues overloads copy an entity's 22 fields into the parameters of an
 * insert or update statement, and the two readEntity overloads build or refill an entity from a
 * cursor row. Properties, the CREATE TABLE column list, the bind indexes and the cursor offsets
 * all follow one column order, so a column that is added, removed or moved must change in all four
 * places together. No property is marked as the primary key, so the key methods report no key.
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
 * DAO for table "RIDE".
*/
public class RideDao extends AbstractDao<Ride, Void> {

    public static final String TABLENAME = "RIDE";

    /**
     * Properties of entity Ride.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the column's ordinal, Java type, field name, primary-key flag (false
         * for every property here) and column name. The ordinal is the column's position:
         * readEntity reads it at offset + ordinal, and bindValues binds it at ordinal + 1 because
         * statement parameters are 1-based.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property User_id = new Property(1, int.class, "user_id", false, "USER_ID");
        public final static Property Bike_id = new Property(2, int.class, "bike_id", false, "BIKE_ID");
        /**
         * String fields such as created are the only ones that map to nullable TEXT columns;
         * numeric and boolean fields are primitives and always have a value.
         */
        public final static Property Created = new Property(3, String.class, "created", false, "CREATED");
        public final static Property Updated = new Property(4, String.class, "updated", false, "UPDATED");
        /**
         * The boolean is stored in an INTEGER column as 1 or 0.
         */
        public final static Property Visibly = new Property(5, boolean.class, "visibly", false, "VISIBLY");
        public final static Property Lng_from = new Property(6, double.class, "lng_from", false, "LNG_FROM");
        public final static Property Lat_from = new Property(7, double.class, "lat_from", false, "LAT_FROM");
        public final static Property Time_from = new Property(8, String.class, "time_from", false, "TIME_FROM");
        public final static Property Lng_to = new Property(9, double.class, "lng_to", false, "LNG_TO");
        public final static Property Lat_to = new Property(10, double.class, "lat_to", false, "LAT_TO");
        public final static Property Time_to = new Property(11, String.class, "time_to", false, "TIME_TO");
        public final static Property Distance = new Property(12, double.class, "distance", false, "DISTANCE");
        public final static Property Lnglat_cnt = new Property(13, int.class, "lnglat_cnt", false, "LNGLAT_CNT");
        public final static Property Track_points = new Property(14, String.class, "track_points", false, "TRACK_POINTS");
        public final static Property Fee = new Property(15, double.class, "fee", false, "FEE");
        public final static Property Gift_fee = new Property(16, double.class, "gift_fee", false, "GIFT_FEE");
        public final static Property Real_fee = new Property(17, double.class, "real_fee", false, "REAL_FEE");
        public final static Property Discount_fee = new Property(18, double.class, "discount_fee", false, "DISCOUNT_FEE");
        public final static Property Status = new Property(19, int.class, "status", false, "STATUS");
        public final static Property Points = new Property(20, int.class, "points", false, "POINTS");
        public final static Property Credits = new Property(21, int.class, "credits", false, "CREDITS");
    }


    /**
     * The single-argument form takes only the table configuration, while the other form also
     * attaches the DaoSession that owns this DAO.
     */
    public RideDao(DaoConfig config) {
        super(config);
    }
    
    public RideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds even when RIDE already exists; with false,
        // a second call fails because the table is present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is NOT NULL UNIQUE but is not declared PRIMARY KEY, so SQLite keeps its own rowid for
        // each row, and a second row with an existing ID breaks the unique constraint. Only the
        // TEXT columns allow NULL, which matches the null checks in bindValues and the isNull
        // checks in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"RIDE\" (" + //
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: user_id
                "\"BIKE_ID\" INTEGER NOT NULL ," + // 2: bike_id
                "\"CREATED\" TEXT," + // 3: created
                "\"UPDATED\" TEXT," + // 4: updated
                "\"VISIBLY\" INTEGER NOT NULL ," + // 5: visibly
                "\"LNG_FROM\" REAL NOT NULL ," + // 6: lng_from
                "\"LAT_FROM\" REAL NOT NULL ," + // 7: lat_from
                "\"TIME_FROM\" TEXT," + // 8: time_from
                "\"LNG_TO\" REAL NOT NULL ," + // 9: lng_to
                "\"LAT_TO\" REAL NOT NULL ," + // 10: lat_to
                "\"TIME_TO\" TEXT," + // 11: time_to
                "\"DISTANCE\" REAL NOT NULL ," + // 12: distance
                "\"LNGLAT_CNT\" INTEGER NOT NULL ," + // 13: lnglat_cnt
                "\"TRACK_POINTS\" TEXT," + // 14: track_points
                "\"FEE\" REAL NOT NULL ," + // 15: fee
                "\"GIFT_FEE\" REAL NOT NULL ," + // 16: gift_fee
                "\"REAL_FEE\" REAL NOT NULL ," + // 17: real_fee
                "\"DISCOUNT_FEE\" REAL NOT NULL ," + // 18: discount_fee
                "\"STATUS\" INTEGER NOT NULL ," + // 19: status
                "\"POINTS\" INTEGER NOT NULL ," + // 20: points
                "\"CREDITS\" INTEGER NOT NULL );"); // 21: credits
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RIDE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Ride entity) {
        // Statements are reused between entities, and a null string field is skipped rather than
        // bound. Clearing first resets every parameter to NULL, so a skipped field stores NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
        // Parameter index is ordinal + 1: id has ordinal 0 and binds at 1, and credits has ordinal
        // 21 and binds at 22.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUser_id());
        stmt.bindLong(3, entity.getBike_id());
 
        String created = entity.getCreated();
        if (created != null) {
            // When created is null, parameter 4 stays unbound after clearBindings and the CREATED
            // column gets NULL.
            stmt.bindString(4, created);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(5, updated);
        }
        // true binds 1 and false binds 0, which readEntity turns back into a boolean by testing
        // for nonzero.
        stmt.bindLong(6, entity.getVisibly() ? 1L: 0L);
        stmt.bindDouble(7, entity.getLng_from());
        stmt.bindDouble(8, entity.getLat_from());
 
        String time_from = entity.getTime_from();
        if (time_from != null) {
            stmt.bindString(9, time_from);
        }
        stmt.bindDouble(10, entity.getLng_to());
        stmt.bindDouble(11, entity.getLat_to());
 
        String time_to = entity.getTime_to();
        if (time_to != null) {
            stmt.bindString(12, time_to);
        }
        stmt.bindDouble(13, entity.getDistance());
        // The int count is bound as a long, because SQLite integer binding works on 64-bit values.
        stmt.bindLong(14, entity.getLnglat_cnt());
 
        String track_points = entity.getTrack_points();
        if (track_points != null) {
            // track_points is bound as a single string, so whatever encoding Ride uses for it is
            // stored unchanged.
            stmt.bindString(15, track_points);
        }
        stmt.bindDouble(16, entity.getFee());
        stmt.bindDouble(17, entity.getGift_fee());
        stmt.bindDouble(18, entity.getReal_fee());
        stmt.bindDouble(19, entity.getDiscount_fee());
        stmt.bindLong(20, entity.getStatus());
        stmt.bindLong(21, entity.getPoints());
        stmt.bindLong(22, entity.getCredits());
    }

    /**
     * Same bindings for Android's SQLiteStatement. It must stay identical to the DatabaseStatement
     * version, or rows written through the two statement types would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Ride entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUser_id());
        stmt.bindLong(3, entity.getBike_id());
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(4, created);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(5, updated);
        }
        stmt.bindLong(6, entity.getVisibly() ? 1L: 0L);
        stmt.bindDouble(7, entity.getLng_from());
        stmt.bindDouble(8, entity.getLat_from());
 
        String time_from = entity.getTime_from();
        if (time_from != null) {
            stmt.bindString(9, time_from);
        }
        stmt.bindDouble(10, entity.getLng_to());
        stmt.bindDouble(11, entity.getLat_to());
 
        String time_to = entity.getTime_to();
        if (time_to != null) {
            stmt.bindString(12, time_to);
        }
        stmt.bindDouble(13, entity.getDistance());
        stmt.bindLong(14, entity.getLnglat_cnt());
 
        String track_points = entity.getTrack_points();
        if (track_points != null) {
            stmt.bindString(15, track_points);
        }
        stmt.bindDouble(16, entity.getFee());
        stmt.bindDouble(17, entity.getGift_fee());
        stmt.bindDouble(18, entity.getReal_fee());
        stmt.bindDouble(19, entity.getDiscount_fee());
        stmt.bindLong(20, entity.getStatus());
        stmt.bindLong(21, entity.getPoints());
        stmt.bindLong(22, entity.getCredits());
    }

    /**
     * There is no key column to read, so the key is always null whatever the cursor holds.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public Ride readEntity(Cursor cursor, int offset) {
        // Builds a new Ride with the constructor arguments in column order. Column i is read at
        // offset + i, so with offset 0 created is column 3, and if five columns come before RIDE's
        // in the result, created is read at 8.
        Ride entity = new Ride( //
            cursor.getInt(offset + 0), // id
            cursor.getInt(offset + 1), // user_id
            cursor.getInt(offset + 2), // bike_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // created
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updated
            cursor.getShort(offset + 5) != 0, // visibly
            cursor.getDouble(offset + 6), // lng_from
            cursor.getDouble(offset + 7), // lat_from
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // time_from
            cursor.getDouble(offset + 9), // lng_to
            cursor.getDouble(offset + 10), // lat_to
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // time_to
            cursor.getDouble(offset + 12), // distance
            cursor.getInt(offset + 13), // lnglat_cnt
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // track_points
            cursor.getDouble(offset + 15), // fee
            cursor.getDouble(offset + 16), // gift_fee
            cursor.getDouble(offset + 17), // real_fee
            cursor.getDouble(offset + 18), // discount_fee
            cursor.getInt(offset + 19), // status
            cursor.getInt(offset + 20), // points
            cursor.getInt(offset + 21) // credits
        );
        return entity;
    }
     
    /**
     * Refills an existing Ride from the row, using the same offsets and null handling as the
     * constructor form, so that the object is updated in place instead of being replaced.
     */
    @Override
    public void readEntity(Cursor cursor, Ride entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setUser_id(cursor.getInt(offset + 1));
        entity.setBike_id(cursor.getInt(offset + 2));
        entity.setCreated(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero value in VISIBLY reads as true, not only 1.
        entity.setVisibly(cursor.getShort(offset + 5) != 0);
        entity.setLng_from(cursor.getDouble(offset + 6));
        entity.setLat_from(cursor.getDouble(offset + 7));
        entity.setTime_from(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLng_to(cursor.getDouble(offset + 9));
        entity.setLat_to(cursor.getDouble(offset + 10));
        entity.setTime_to(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDistance(cursor.getDouble(offset + 12));
        entity.setLnglat_cnt(cursor.getInt(offset + 13));
        entity.setTrack_points(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFee(cursor.getDouble(offset + 15));
        entity.setGift_fee(cursor.getDouble(offset + 16));
        entity.setReal_fee(cursor.getDouble(offset + 17));
        entity.setDiscount_fee(cursor.getDouble(offset + 18));
        entity.setStatus(cursor.getInt(offset + 19));
        entity.setPoints(cursor.getInt(offset + 20));
        entity.setCredits(cursor.getInt(offset + 21));
     }
    
    /**
     * The rowid SQLite assigns on insert is ignored, because Ride has no key field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(Ride entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * Together with hasKey, this tells greenDAO that no Ride carries an identity key.
     */
    @Override
    public Void getKey(Ride entity) {
        return null;
    }

    @Override
    public boolean hasKey(Ride entity) {
        return false;
    }

    /**
     * Returning true declares that Ride's fields can be set after construction, which the in-place
     * readEntity overload depends on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
