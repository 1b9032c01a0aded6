/*
 * Maps Point objects to rows of the POINT table for greenDAO: it creates and drops the table,
 * binds an entity's fourteen values into insert or update statements, and rebuilds entities from
 * cursor rows. Property ordinals, the CREATE TABLE column order, bind indexes (ordinal plus one)
 * and cursor offsets (offset plus ordinal) all follow one ordering, so a column that is added or
 * moved must change in each of these places together. The entity has no primary key: the key type
 * is Void, and every key method returns null or false.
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
 * DAO for table "POINT".
*/
public class PointDao extends AbstractDao<Point, Void> {

    /**
     * Table name used by the SQL below; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "POINT";

    /**
     * Properties of entity Point.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name; Id is flagged false, so greenDAO treats it as an ordinary column even though ID is
         * UNIQUE in the table.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property Created = new Property(1, String.class, "created", false, "CREATED");
        public final static Property Updated = new Property(2, String.class, "updated", false, "UPDATED");
        public final static Property Visibly = new Property(3, boolean.class, "visibly", false, "VISIBLY");
        public final static Property User_id = new Property(4, int.class, "user_id", false, "USER_ID");
        public final static Property Order_no = new Property(5, String.class, "order_no", false, "ORDER_NO");
        public final static Property Order_type = new Property(6, int.class, "order_type", false, "ORDER_TYPE");
        public final static Property Order_status = new Property(7, int.class, "order_status", false, "ORDER_STATUS");
        public final static Property Ride_id = new Property(8, int.class, "ride_id", false, "RIDE_ID");
        public final static Property Trade_no = new Property(9, String.class, "trade_no", false, "TRADE_NO");
        public final static Property Points = new Property(10, int.class, "points", false, "POINTS");
        public final static Property Credits = new Property(11, int.class, "credits", false, "CREDITS");
        public final static Property Subject = new Property(12, String.class, "subject", false, "SUBJECT");
        public final static Property Comment = new Property(13, String.class, "comment", false, "COMMENT");
    }


    /**
     * Both constructors only pass the configuration, and in the second form the session, on to
     * AbstractDao; all table metadata comes from the config.
     */
    public PointDao(DaoConfig config) {
        super(config);
    }

    public PointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "POINT" (...), so
        // calling it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is NOT NULL UNIQUE but is not a primary key, so SQLite still keeps its own rowid. A
        // second row with the same ID fails a plain insert, while INSERT OR REPLACE removes the
        // older row first. The int and boolean columns are NOT NULL because their Java fields are
        // primitives and always have a value.
        db.execSQL("CREATE TABLE " + constraint + "\"POINT\" (" + //
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 0: id
                "\"CREATED\" TEXT," + // 1: created
                "\"UPDATED\" TEXT," + // 2: updated
                "\"VISIBLY\" INTEGER NOT NULL ," + // 3: visibly
                "\"USER_ID\" INTEGER NOT NULL ," + // 4: user_id
                "\"ORDER_NO\" TEXT," + // 5: order_no
                "\"ORDER_TYPE\" INTEGER NOT NULL ," + // 6: order_type
                "\"ORDER_STATUS\" INTEGER NOT NULL ," + // 7: order_status
                "\"RIDE_ID\" INTEGER NOT NULL ," + // 8: ride_id
                "\"TRADE_NO\" TEXT," + // 9: trade_no
                "\"POINTS\" INTEGER NOT NULL ," + // 10: points
                "\"CREDITS\" INTEGER NOT NULL ," + // 11: credits
                "\"SUBJECT\" TEXT," + // 12: subject
                "\"COMMENT\" TEXT);"); // 13: comment
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the drop throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Point entity) {
        // Statements are reused across entities, so bindings are cleared first; a null string
        // below is then left unbound and stored as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        // The bind index is the property ordinal plus one: Id has ordinal 0 and is bound at 1, and
        // Comment has ordinal 13 and is bound at 14.
        stmt.bindLong(1, entity.getId());

        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(2, created);
        }

        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(3, updated);
        }
        // Booleans are stored as 1 or 0 in an INTEGER column; readEntity turns any non-zero value
        // back into true.
        stmt.bindLong(4, entity.getVisibly() ? 1L : 0L);
        stmt.bindLong(5, entity.getUser_id());

        String order_no = entity.getOrder_no();
        if (order_no != null) {
            stmt.bindString(6, order_no);
        }
        stmt.bindLong(7, entity.getOrder_type());
        stmt.bindLong(8, entity.getOrder_status());
        stmt.bindLong(9, entity.getRide_id());

        String trade_no = entity.getTrade_no();
        if (trade_no != null) {
            stmt.bindString(10, trade_no);
        }
        stmt.bindLong(11, entity.getPoints());
        stmt.bindLong(12, entity.getCredits());

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(13, subject);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement; the
     * two must be kept identical, or rows written through one path would differ from rows written
     * through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Point entity) {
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

        String order_no = entity.getOrder_no();
        if (order_no != null) {
            stmt.bindString(6, order_no);
        }
        stmt.bindLong(7, entity.getOrder_type());
        stmt.bindLong(8, entity.getOrder_status());
        stmt.bindLong(9, entity.getRide_id());

        String trade_no = entity.getTrade_no();
        if (trade_no != null) {
            stmt.bindString(10, trade_no);
        }
        stmt.bindLong(11, entity.getPoints());
        stmt.bindLong(12, entity.getCredits());

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(13, subject);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(14, comment);
        }
    }

    /**
     * There is no key column, so there is nothing to read and the key is always null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Builds a new Point from one cursor row. offset is where this entity's columns start, so with
     * offset 3 the created column is read at index 4. Text columns are checked with isNull so that
     * SQL NULL becomes null; numeric columns are read directly.
     */
    @Override
    public Point readEntity(Cursor cursor, int offset) {
        Point entity = new Point( //
                cursor.getInt(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // created
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // updated
                cursor.getShort(offset + 3) != 0, // visibly
                cursor.getInt(offset + 4), // user_id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // order_no
                cursor.getInt(offset + 6), // order_type
                cursor.getInt(offset + 7), // order_status
                cursor.getInt(offset + 8), // ride_id
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // trade_no
                cursor.getInt(offset + 10), // points
                cursor.getInt(offset + 11), // credits
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // subject
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // comment
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place, using the same column mapping as the constructor
     * form; a change to one must be mirrored in the other.
     */
    @Override
    public void readEntity(Cursor cursor, Point entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setCreated(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdated(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisibly(cursor.getShort(offset + 3) != 0);
        entity.setUser_id(cursor.getInt(offset + 4));
        entity.setOrder_no(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrder_type(cursor.getInt(offset + 6));
        entity.setOrder_status(cursor.getInt(offset + 7));
        entity.setRide_id(cursor.getInt(offset + 8));
        entity.setTrade_no(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPoints(cursor.getInt(offset + 10));
        entity.setCredits(cursor.getInt(offset + 11));
        entity.setSubject(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setComment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    /**
     * Called after an insert with the new rowid; with no key field there is nothing to set, so the
     * rowid is discarded.
     */
    @Override
    protected final Void updateKeyAfterInsert(Point entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(Point entity) {
        return null;
    }

    /**
     * Together with getKey returning null, this tells the base class that a Point never carries a
     * key, so key-based lookups have nothing to work with.
     */
    @Override
    public boolean hasKey(Point entity) {
        return false;
    }

    /**
     * Marks Point as updateable, not read-only, to the base class.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
