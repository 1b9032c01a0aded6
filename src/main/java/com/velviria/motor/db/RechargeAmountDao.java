/*
 * Maps RechargeAmount objects to the RECHARGE_AMOUNT table for greenDAO, with a Long key stored in
 * the _id column. It creates and drops the table, binds the five values into statements in
 * property order, rebuilds entities from cursors, and copies the rowid of a fresh insert back into
 * the entity. Property ordinals, column order, bind index (ordinal plus one) and cursor offset
 * (offset plus ordinal) share one ordering that must stay aligned.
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
 * DAO for table "RECHARGE_AMOUNT".
*/
public class RechargeAmountDao extends AbstractDao<RechargeAmount, Long> {

    public static final String TABLENAME = "RECHARGE_AMOUNT";

    /**
     * Properties of entity RechargeAmount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and its column is named _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Currency = new Property(1, String.class, "currency", false, "CURRENCY");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property Gift = new Property(3, double.class, "gift", false, "GIFT");
        public final static Property Amount = new Property(4, double.class, "amount", false, "AMOUNT");
    }


    public RechargeAmountDao(DaoConfig config) {
        super(config);
    }

    public RechargeAmountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so a row inserted without
        // an id receives the next rowid. GIFT and AMOUNT are NOT NULL because they come from
        // primitive doubles.
        db.execSQL("CREATE TABLE " + constraint + "\"RECHARGE_AMOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CURRENCY\" TEXT," + // 1: currency
                "\"SUBJECT\" TEXT," + // 2: subject
                "\"GIFT\" REAL NOT NULL ," + // 3: gift
                "\"AMOUNT\" REAL NOT NULL );"); // 4: amount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECHARGE_AMOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RechargeAmount entity) {
        // Clearing first matters because statements are reused: a parameter left unbound then
        // stays NULL instead of holding the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the insert stores NULL in _id and SQLite picks the rowid;
        // a set id inserts or replaces that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(2, currency);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
        stmt.bindDouble(4, entity.getGift());
        stmt.bindDouble(5, entity.getAmount());
    }

    /**
     * Mirror of the DatabaseStatement overload for a raw SQLiteStatement; both must bind the same
     * indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RechargeAmount entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(2, currency);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }
        stmt.bindDouble(4, entity.getGift());
        stmt.bindDouble(5, entity.getAmount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it is read at offset + 0; a NULL
        // value yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset lets the entity's five columns start anywhere in a wider cursor; with offset 2, gift
     * is read at index 5 and amount at index 6.
     */
    @Override
    public RechargeAmount readEntity(Cursor cursor, int offset) {
        RechargeAmount entity = new RechargeAmount( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // currency
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subject
                cursor.getDouble(offset + 3), // gift
                cursor.getDouble(offset + 4) // amount
        );
        return entity;
    }

    /**
     * In-place refresh that uses the same mapping as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, RechargeAmount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrency(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGift(cursor.getDouble(offset + 3));
        entity.setAmount(cursor.getDouble(offset + 4));
    }

    /**
     * After an insert, the new rowid is written into the entity and returned, so an entity
     * inserted with a null id and given rowid 7 ends up with id 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(RechargeAmount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key instead of a failure.
     */
    @Override
    public Long getKey(RechargeAmount entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only once an id is set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(RechargeAmount entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
