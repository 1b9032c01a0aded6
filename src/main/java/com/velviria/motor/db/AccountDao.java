/*
 * Maps Account objects to the ACCOUNT table for greenDAO. createTable and dropTable manage the
 * schema, the two bindValues overloads write an entity into a prepared statement, and the
 * readEntity overloads turn a cursor row back into an Account. The entity has no primary key, so
 * the key type is Void and each key hook reports none. Property ordinals, the SQL column order,
 * bind indexes and cursor offsets must stay aligned.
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
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Void> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal i is both the cursor column offset+i and the bind index i+1, so Id (0) binds at
         * 1 and Balance (6) binds at 7. Reordering these means changing the table and both the
         * bind and read methods together.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property User_id = new Property(1, int.class, "user_id", false, "USER_ID");
        public final static Property Visibly = new Property(2, boolean.class, "visibly", false, "VISIBLY");
        public final static Property Created = new Property(3, String.class, "created", false, "CREATED");
        public final static Property Updated = new Property(4, String.class, "updated", false, "UPDATED");
        public final static Property Deposit = new Property(5, double.class, "deposit", false, "DEPOSIT");
        public final static Property Balance = new Property(6, double.class, "balance", false, "BALANCE");
    };


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call can run against a database that already has ACCOUNT; with
        // false, CREATE TABLE fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: user_id
                "\"VISIBLY\" INTEGER NOT NULL ," + // 2: visibly
                "\"CREATED\" TEXT," + // 3: created
                "\"UPDATED\" TEXT," + // 4: updated
                "\"DEPOSIT\" REAL NOT NULL ," + // 5: deposit
                "\"BALANCE\" REAL NOT NULL );"); // 6: balance
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Statements are reused, so clearing first makes a null created or updated value bind as
        // SQL NULL instead of keeping the previous entity's string.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUser_id());
        // Booleans are stored as INTEGER 1 or 0, which readEntity turns back into a boolean with
        // getShort != 0.
        stmt.bindLong(3, entity.getVisibly() ? 1L: 0L);
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(4, created);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(5, updated);
        }
        stmt.bindDouble(6, entity.getDeposit());
        stmt.bindDouble(7, entity.getBalance());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; any
        // column change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUser_id());
        stmt.bindLong(3, entity.getVisibly() ? 1L: 0L);
 
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(4, created);
        }
 
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(5, updated);
        }
        stmt.bindDouble(6, entity.getDeposit());
        stmt.bindDouble(7, entity.getBalance());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null because Account has no key column.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. Nullable text columns are
        // checked with isNull, so a stored NULL is read explicitly as null.
        Account entity = new Account( //
            cursor.getInt(offset + 0), // id
            cursor.getInt(offset + 1), // user_id
            cursor.getShort(offset + 2) != 0, // visibly
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // created
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updated
            cursor.getDouble(offset + 5), // deposit
            cursor.getDouble(offset + 6) // balance
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.getInt(offset + 0));
        entity.setUser_id(cursor.getInt(offset + 1));
        entity.setVisibly(cursor.getShort(offset + 2) != 0);
        entity.setCreated(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeposit(cursor.getDouble(offset + 5));
        entity.setBalance(cursor.getDouble(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(Account entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Account entity) {
        return null;
    }

    @Override
    public boolean hasKey(Account entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
