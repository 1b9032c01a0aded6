/*
 * Maps Transaction objects to the TRANSACTION table for greenDAO with the key type Void. The table
 * has no primary key column, so readKey, getKey and updateKeyAfterInsert return null and hasKey
 * returns false; rows are told apart by the UNIQUE ORDER_NO column instead. The Property ordinals,
 * the column order in createTable, the bind indices in both bindValues methods and the cursor
 * offsets in both readEntity methods share one fixed field order and must change together.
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
 * DAO for table "TRANSACTION".
 */
public class TransactionDao extends AbstractDao<Transaction, Void> {

    /**
     * TRANSACTION is an SQL keyword, which is why createTable and dropTable always put the name in
     * double quotes.
     */
    public static final String TABLENAME = "TRANSACTION";

    /**
     * Properties of entity Transaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Order_no is not flagged as a primary key. Its ordinal 0 is read at offset+0 and bound at
         * index 1.
         */
        public final static Property Order_no = new Property(0, String.class, "order_no", false, "ORDER_NO");
        public final static Property Amount = new Property(1, double.class, "amount", false, "AMOUNT");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Channel = new Property(3, String.class, "channel", false, "CHANNEL");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
    }


    public TransactionDao(DaoConfig config) {
        super(config);
    }

    public TransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ORDER_NO is UNIQUE but may be NULL, and SQLite lets several rows hold NULL in it. AMOUNT
        // is NOT NULL because it holds a primitive double.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSACTION\" (" +
                "\"ORDER_NO\" TEXT UNIQUE ," + // 0: order_no
                "\"AMOUNT\" REAL NOT NULL ," + // 1: amount
                "\"STATUS\" TEXT," + // 2: status
                "\"CHANNEL\" TEXT," + // 3: channel
                "\"TIME\" TEXT);"); // 4: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Transaction entity) {
        // Clearing first turns each skipped null string into SQL NULL, instead of leaving a value
        // bound from an earlier entity.
        stmt.clearBindings();

        String order_no = entity.getOrder_no();
        if (order_no != null) {
            stmt.bindString(1, order_no);
        }
        // Amount is always bound, since a double cannot be null.
        stmt.bindDouble(2, entity.getAmount());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(4, channel);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Transaction entity) {
        // Binds the same values as the DatabaseStatement version; the two must stay identical.
        stmt.clearBindings();

        String order_no = entity.getOrder_no();
        if (order_no != null) {
            stmt.bindString(1, order_no);
        }
        stmt.bindDouble(2, entity.getAmount());

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(4, channel);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read here.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Transaction readEntity(Cursor cursor, int offset) {
        // Text columns holding SQL NULL become null fields; amount is read directly from its NOT
        // NULL column.
        Transaction entity = new Transaction(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // order_no
                cursor.getDouble(offset + 1), // amount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // channel
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // time
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Transaction entity, int offset) {
        // Refills an existing Transaction using the same mapping as the constructor form.
        entity.setOrder_no(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAmount(cursor.getDouble(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Void updateKeyAfterInsert(Transaction entity, long rowId) {
        // The new SQLite row id is dropped because the entity has no key field to hold it.
        return null;
     }

    @Override
    public Void getKey(Transaction entity) {
        return null;
    }

    @Override
    public boolean hasKey(Transaction entity) {
        return false;
     }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
