/*
 * Maps Coupon objects to rows of the COUPON table for greenDAO and back. Properties fixes each
 * field's column position and name, and createTable builds the table in that same order. The
 * bindValues overloads write an entity into a statement and the readEntity methods rebuild one
 * from a cursor, so all of them must list the 14 columns in the same order. The table has no
 * primary key; ID is only UNIQUE, so insert-or-replace overwrites a row with the same ID.
 */
package com.velviria.motor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CouponDao extends AbstractDao<Coupon, Void> {

    /**
     * Only the DAO uses this name; the quoted "COUPON" literals in the DDL below repeat it and
     * must change with it.
     */
    public static final String TABLENAME = "COUPON";

    /**
     * Properties of entity Coupon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based column ordinal, used as the cursor offset in
         * readEntity; the bind index is that ordinal plus one. The false flag marks that this
         * property is not a primary key, and the same holds for every other property.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property Created = new Property(1, String.class, "created", false, "CREATED");
        public final static Property Updated = new Property(2, String.class, "updated", false, "UPDATED");
        public final static Property Visibly = new Property(3, boolean.class, "visibly", false, "VISIBLY");
        public final static Property User_id = new Property(4, int.class, "user_id", false, "USER_ID");
        public final static Property Order_id = new Property(5, int.class, "order_id", false, "ORDER_ID");
        public final static Property Coupon_id = new Property(6, int.class, "coupon_id", false, "COUPON_ID");
        public final static Property Is_redeemed = new Property(7, boolean.class, "is_redeemed", false, "IS_REDEEMED");
        public final static Property Redeemed_time = new Property(8, String.class, "redeemed_time", false, "REDEEMED_TIME");
        public final static Property Begin_time = new Property(9, String.class, "begin_time", false, "BEGIN_TIME");
        public final static Property Expire_time = new Property(10, String.class, "expire_time", false, "EXPIRE_TIME");
        public final static Property Subject = new Property(11, String.class, "subject", false, "SUBJECT");
        public final static Property Amount_off = new Property(12, double.class, "amount_off", false, "AMOUNT_OFF");
        /**
         * This is the column CouponDBUtil filters with le(amount) in its ride-coupon query.
         */
        public final static Property Amount_available = new Property(13, double.class, "amount_available", false, "AMOUNT_AVAILABLE");
    }


    public CouponDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this constructor and passes its own cloned config, so the DAO shares that
     * session's identity scope.
     */
    public CouponDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of making the
        // statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by primitives are NOT NULL, while TEXT columns allow NULL. This matches
        // the null checks in bindValues and the isNull checks in readEntity. Booleans are stored
        // as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"COUPON\" (" + //
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 0: id
                "\"CREATED\" TEXT," + // 1: created
                "\"UPDATED\" TEXT," + // 2: updated
                "\"VISIBLY\" INTEGER NOT NULL ," + // 3: visibly
                "\"USER_ID\" INTEGER NOT NULL ," + // 4: user_id
                "\"ORDER_ID\" INTEGER NOT NULL ," + // 5: order_id
                "\"COUPON_ID\" INTEGER NOT NULL ," + // 6: coupon_id
                "\"IS_REDEEMED\" INTEGER NOT NULL ," + // 7: is_redeemed
                "\"REDEEMED_TIME\" TEXT," + // 8: redeemed_time
                "\"BEGIN_TIME\" TEXT," + // 9: begin_time
                "\"EXPIRE_TIME\" TEXT," + // 10: expire_time
                "\"SUBJECT\" TEXT," + // 11: subject
                "\"AMOUNT_OFF\" REAL NOT NULL ," + // 12: amount_off
                "\"AMOUNT_AVAILABLE\" REAL NOT NULL );"); // 13: amount_available
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUPON\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Coupon entity) {
        // Clearing first matters because the statement can be reused. A null String field is
        // simply not bound, so it must fall back to NULL rather than keep the previous entity's
        // value.
        stmt.clearBindings();

        // SQLite parameter indexes start at 1, so each property is bound at its ordinal plus one.
        // For example, Amount_available with ordinal 13 is bound at index 14.
        stmt.bindLong(1, entity.getId());

        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(2, created);
        }

        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(3, updated);
        }
        // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(4, entity.getVisibly() ? 1L : 0L);
        stmt.bindLong(5, entity.getUser_id());
        stmt.bindLong(6, entity.getOrder_id());
        stmt.bindLong(7, entity.getCoupon_id());
        stmt.bindLong(8, entity.getIs_redeemed() ? 1L : 0L);

        String redeemed_time = entity.getRedeemed_time();
        if (redeemed_time != null) {
            stmt.bindString(9, redeemed_time);
        }

        String begin_time = entity.getBegin_time();
        if (begin_time != null) {
            stmt.bindString(10, begin_time);
        }

        String expire_time = entity.getExpire_time();
        if (expire_time != null) {
            stmt.bindString(11, expire_time);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(12, subject);
        }
        stmt.bindDouble(13, entity.getAmount_off());
        stmt.bindDouble(14, entity.getAmount_available());
    }

    /**
     * Same binding for the platform SQLiteStatement path. Keep it identical to the
     * DatabaseStatement overload whenever columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Coupon entity) {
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
        stmt.bindLong(4, entity.getVisibly() ? 1L : 0L);
        stmt.bindLong(5, entity.getUser_id());
        stmt.bindLong(6, entity.getOrder_id());
        stmt.bindLong(7, entity.getCoupon_id());
        stmt.bindLong(8, entity.getIs_redeemed() ? 1L : 0L);

        String redeemed_time = entity.getRedeemed_time();
        if (redeemed_time != null) {
            stmt.bindString(9, redeemed_time);
        }

        String begin_time = entity.getBegin_time();
        if (begin_time != null) {
            stmt.bindString(10, begin_time);
        }

        String expire_time = entity.getExpire_time();
        if (expire_time != null) {
            stmt.bindString(11, expire_time);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(12, subject);
        }
        stmt.bindDouble(13, entity.getAmount_off());
        stmt.bindDouble(14, entity.getAmount_available());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is no key to read.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Coupon readEntity(Cursor cursor, int offset) {
        // Arguments must follow the Coupon constructor's parameter order. Each value is read at
        // offset plus the column ordinal, so the Coupon columns may start partway into the cursor
        // row.
        Coupon entity = new Coupon( //
                cursor.getInt(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // created
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // updated
                cursor.getShort(offset + 3) != 0, // visibly
                cursor.getInt(offset + 4), // user_id
                cursor.getInt(offset + 5), // order_id
                cursor.getInt(offset + 6), // coupon_id
                cursor.getShort(offset + 7) != 0, // is_redeemed
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // redeemed_time
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // begin_time
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // expire_time
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subject
                cursor.getDouble(offset + 12), // amount_off
                cursor.getDouble(offset + 13) // amount_available
        );
        // NULL TEXT columns come back as null, not as an empty string, and nullable columns keep
        // that distinction.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Coupon entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.getInt(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdated(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisibly(cursor.getShort(offset + 3) != 0);
        entity.setUser_id(cursor.getInt(offset + 4));
        entity.setOrder_id(cursor.getInt(offset + 5));
        entity.setCoupon_id(cursor.getInt(offset + 6));
        entity.setIs_redeemed(cursor.getShort(offset + 7) != 0);
        entity.setRedeemed_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBegin_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExpire_time(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubject(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAmount_off(cursor.getDouble(offset + 12));
        entity.setAmount_available(cursor.getDouble(offset + 13));
    }

    /**
     * With no key property, the row id that SQLite assigns on insert is not written back into the
     * entity.
     */
    @Override
    protected final Void updateKeyAfterInsert(Coupon entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(Coupon entity) {
        return null;
    }

    @Override
    public boolean hasKey(Coupon entity) {
        // Reports that no Coupon carries a key, consistent with getKey yielding null.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
