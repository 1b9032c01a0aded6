/*
 * Maps User objects to and from the USER table of an SQLite database through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The two bindValues methods copy an
 * entity's fields into a prepared statement, and the two readEntity methods copy a cursor row
 * back, either into a new User or over an existing one. All 34 columns share one order across the
 * CREATE TABLE text, the Properties ordinals, the 1-based bind positions and the 0-based cursor
 * offsets, so adding or moving a column means changing all four together. The Level field passes
 * through the converter held at the end of the class in both directions, and the table has no DAO
 * key.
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
 * The key type is Void, so none of the key hooks below has a value to return, and User rows are
 * identified only through their own columns.
 */
public class  UserDao extends AbstractDao<User, Void> {

    /**
     * Must stay equal to the quoted table name written into createTable and dropTable.
     */
    public static final String TABLENAME = "USER";

    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the one-argument form, but also passes the DaoSession to the AbstractDao base.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER" (...), so
        // calling it against a database that already has the table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Text columns may hold NULL, while every integer, boolean and real column is NOT NULL,
        // which is why the read methods check isNull only on text columns. ID carries UNIQUE
        // rather than PRIMARY KEY, so inserting a second row with an existing id violates the
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 0
                "\"UPDATED\" TEXT," +                // 1
                "\"CREATED\" TEXT," +                // 2
                "\"PHONE\" TEXT," +                  // 3
                "\"NAME\" TEXT," +                    // 4
                "\"REAL_NAME\" TEXT," +               // 5
                "\"IMGURL\" TEXT," +                  // 6
                "\"INVITE\" TEXT," +                  // 7
                "\"IS_STAFF\" INTEGER NOT NULL ," +                  // 8
                "\"IS_IDENTIFY_VERIFIED\" INTEGER NOT NULL ," +      // 9
                "\"UNREAD_MESSAGE_COUNT\" TEXT," +       // 10
                "\"READ_MESSAGE_TIME\" TEXT," +       // 11
                "\"RIDE_TIME\" INTEGER NOT NULL ," +              // 12
                "\"RIDE_COUNT\" INTEGER NOT NULL ," +                 // 13
                "\"RIDE_DISTANCE\" INTEGER NOT NULL ," +              // 14
                "\"DEPOSIT\" REAL NOT NULL ," +               // 15
                "\"TOTAL_BALANCE\" REAL NOT NULL ," +             // 16
                "\"REAL_BALANCE\" REAL NOT NULL ," +             // 17
                "\"GIFT_BALANCE\" REAL NOT NULL ," +             // 18
                "\"CONSUME_REAL\" REAL NOT NULL ," +             // 19
                "\"CONSUME_GIFT\" REAL NOT NULL ," +             // 20
                "\"OPENIM\" INTEGER NOT NULL ," + // 21
                "\"OPENIM_USERID\" TEXT," +                // 22
                "\"OPENIM_PASSWORD\" TEXT," +                // 23
                "\"OPENIM_GROUP_ID\" INTEGER NOT NULL ," + // 24
                "\"TOKEN\" TEXT," +                // 25
                "\"RENT_START\" INTEGER NOT NULL ," +              // 26
                "\"RENT_END\" INTEGER NOT NULL ," +                 // 27
                "\"CREDITS\" INTEGER NOT NULL ," +              // 28
                "\"POINTS\" INTEGER NOT NULL ," +               // 29
                "\"TOTAL_POINTS\" INTEGER NOT NULL ," +             // 30
                "\"RANKING_COUNT\" INTEGER NOT NULL ," +             // 31
                "\"RANKING_RATE\" INTEGER NOT NULL ," +             // 32
                "\"CURRENT_LEVEL\" TEXT);");                         // 33
    }

    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is absent, so pass true when
        // the table's presence is not known.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Statements are reused between entities, and SQLite keeps earlier bindings until they are
        // cleared. Without this call, a null field would be skipped and the previous entity's
        // value would be written in its place.
        stmt.clearBindings();
        // The int id is widened to a long for binding; it lands in ID, column 0.
        stmt.bindLong(1, entity.getId());
        String updated = entity.getUpdated();
        // Each nullable string is bound only when present. A skipped position stays unbound after
        // clearBindings and is written as SQL NULL, matching the nullable TEXT column.
        if (updated != null) {
            stmt.bindString(2, updated);
        }
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(3, created);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(6, real_name);
        }
        String imgurl = entity.getImgurl();
        if (imgurl != null) {
            stmt.bindString(7, imgurl);
        }
        String invite = entity.getInvite();
        if (invite != null) {
            stmt.bindString(8, invite);
        }
        // Booleans are stored as 1 or 0 in NOT NULL integer columns; true for is_staff binds 1 at
        // position 9.
        stmt.bindLong(9, entity.getIs_staff() ? 1L: 0L);
        stmt.bindLong(10, entity.getIs_identity_verified() ? 1L: 0L);
        String unread_message_count = entity.getUnread_message_count();
        if (unread_message_count != null) {
            stmt.bindString(11, unread_message_count);
        }
        String read_message_time = entity.getRead_message_time();
        if (read_message_time != null) {
            stmt.bindString(12, read_message_time);
        }
        // Numeric fields are bound without null checks because they come from getters with
        // primitive results and their columns are NOT NULL.
        stmt.bindLong(13, entity.getRide_time());
        stmt.bindLong(14, entity.getRide_count());
        stmt.bindLong(15, entity.getRide_distance());
        stmt.bindDouble(16, entity.getDeposit());
        stmt.bindDouble(17, entity.getTotal_balance());
        stmt.bindDouble(18, entity.getReal_balance());
        stmt.bindDouble(19, entity.getGift_balance());
        stmt.bindDouble(20, entity.getConsume_real());
        stmt.bindDouble(21, entity.getConsume_gift());
        stmt.bindLong(22, entity.getOpenim() ? 1L: 0L);
        String openim_userid = entity.getOpenim_userid();
        if (openim_userid != null) {
            stmt.bindString(23, openim_userid);
        }
        String openim_password = entity.getOpenim_password();
        if (openim_password != null) {
            stmt.bindString(24, openim_password);
        }
        stmt.bindLong(25, entity.getOpenim_group_id());
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(26, token);
        }
        // The rent values are bound as longs, and readEntity reads them back with getLong, so they
        // keep their full 64-bit range.
        stmt.bindLong(27, entity.getLong_rent_start());
        stmt.bindLong(28, entity.getLong_rent_end());
        stmt.bindLong(29, entity.getCredits());
        stmt.bindLong(30, entity.getPoints());
        stmt.bindLong(31, entity.getTotal_points());
        stmt.bindLong(32, entity.getRanking_count());
        stmt.bindLong(33, entity.getRanking_rate());

        // A null level leaves position 34 as NULL. Otherwise the converter turns the Level into
        // the string stored in CURRENT_LEVEL, and readEntity reverses the conversion.
        Level current_level = entity.getCurrent_level();
        if (current_level != null) {
            stmt.bindString(34, current_levelConverter.convertToDatabaseValue(current_level));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Clears the bindings for the same reason as the other overload: a reused statement would
        // otherwise keep the last entity's value for any null field.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindString(2, updated);
        }
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(3, created);
        }
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(6, real_name);
        }
        String imgurl = entity.getImgurl();
        if (imgurl != null) {
            stmt.bindString(7, imgurl);
        }
        String invite = entity.getInvite();
        if (invite != null) {
            stmt.bindString(8, invite);
        }
        stmt.bindLong(9, entity.getIs_staff() ? 1L: 0L);
        stmt.bindLong(10, entity.getIs_identity_verified() ? 1L: 0L);
        String unread_message_count = entity.getUnread_message_count();
        if (unread_message_count != null) {
            stmt.bindString(11, unread_message_count);
        }
        String read_message_time = entity.getRead_message_time();
        if (read_message_time != null) {
            stmt.bindString(12, read_message_time);
        }
        stmt.bindLong(13, entity.getRide_time());
        stmt.bindLong(14, entity.getRide_count());
        stmt.bindLong(15, entity.getRide_distance());
        stmt.bindDouble(16, entity.getDeposit());
        stmt.bindDouble(17, entity.getTotal_balance());
        stmt.bindDouble(18, entity.getReal_balance());
        stmt.bindDouble(19, entity.getGift_balance());
        stmt.bindDouble(20, entity.getConsume_real());
        stmt.bindDouble(21, entity.getConsume_gift());
        stmt.bindLong(22, entity.getOpenim() ? 1L: 0L);
        String openim_userid = entity.getOpenim_userid();
        if (openim_userid != null) {
            stmt.bindString(23, openim_userid);
        }
        String openim_password = entity.getOpenim_password();
        if (openim_password != null) {
            stmt.bindString(24, openim_password);
        }
        stmt.bindLong(25, entity.getOpenim_group_id());
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(26, token);
        }
        stmt.bindLong(27, entity.getLong_rent_start());
        stmt.bindLong(28, entity.getLong_rent_end());
        stmt.bindLong(29, entity.getCredits());
        stmt.bindLong(30, entity.getPoints());
        stmt.bindLong(31, entity.getTotal_points());
        stmt.bindLong(32, entity.getRanking_count());
        stmt.bindLong(33, entity.getRanking_rate());
        Level current_level = entity.getCurrent_level();
        if (current_level != null) {
            stmt.bindString(34, current_levelConverter.convertToDatabaseValue(current_level));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Nullable text columns go through isNull so that an SQL NULL becomes a Java null. NOT
        // NULL numeric columns are read directly.
        User entity = new User(
                cursor.getInt(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getShort(offset + 8) != 0,
                cursor.getShort(offset + 9) != 0,
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.getInt(offset + 12),
                cursor.getInt(offset + 13),
                cursor.getInt(offset + 14),
                cursor.getDouble(offset + 15),
                cursor.getDouble(offset + 16),
                cursor.getDouble(offset + 17),
                cursor.getDouble(offset + 18),
                cursor.getDouble(offset + 19),
                cursor.getDouble(offset + 20),
                cursor.getShort(offset + 21) != 0,
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
                cursor.getInt(offset + 24),
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25),
                cursor.getLong(offset + 26),
                cursor.getLong(offset + 27),
                cursor.getInt(offset + 28),
                cursor.getInt(offset + 29),
                cursor.getInt(offset + 30),
                cursor.getInt(offset + 31),
                cursor.getInt(offset + 32),
                cursor.isNull(offset + 33) ? null : current_levelConverter.convertToEntityProperty(cursor.getString(offset + 33))

        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setUpdated(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReal_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImgurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInvite(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero stored value reads as true, so a stored 1 gives true and 0 gives false,
        // matching what bindValues writes.
        entity.setIs_staff(cursor.getShort(offset + 8) != 0);
        entity.setIs_identity_verified(cursor.getShort(offset + 9) != 0);
        entity.setUnread_message_count(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));

        entity.setRead_message_time(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRide_time(cursor.getInt(offset + 12));
        entity.setRide_count(cursor.getInt(offset + 13));
        entity.setRide_distance(cursor.getInt(offset + 14));
        entity.setDeposit(cursor.getDouble(offset + 15));
        entity.setTotal_balance(cursor.getDouble(offset + 16));
        entity.setReal_balance(cursor.getDouble(offset + 17));
        entity.setGift_balance(cursor.getDouble(offset + 18));
        entity.setConsume_real(cursor.getDouble(offset + 19));
        entity.setConsume_gift(cursor.getDouble(offset + 20));
        entity.setOpenim(cursor.getShort(offset + 21) != 0);
        entity.setOpenim_userid(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOpenim_password(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setOpenim_group_id(cursor.getInt(offset + 24));
        entity.setToken(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // The rent columns use getLong, while the other integer columns use getInt and are limited
        // to the int range.
        entity.setLong_rent_start(cursor.getLong(offset + 26));
        entity.setLong_rent_end(cursor.getLong(offset + 27));
        entity.setCredits(cursor.getInt(offset + 28));
        entity.setPoints(cursor.getInt(offset + 29));
        entity.setTotal_points(cursor.getInt(offset + 30));
        entity.setRanking_count(cursor.getInt(offset + 31));
        entity.setRanking_rate(cursor.getInt(offset + 32));
        // NULL in CURRENT_LEVEL gives a null level; otherwise the stored string goes back through
        // the same converter that produced it.
        entity.setCurrent_level(cursor.isNull(offset + 33) ? null : current_levelConverter.convertToEntityProperty(cursor.getString(offset + 33)));
    }

    @Override
    protected final Void updateKeyAfterInsert(User entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(User entity) {
        return null;
    }

    @Override
    public boolean hasKey(User entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity User, with constants on all properties.
     */
    public static class Properties {
        /**
         * Each Property records the ordinal, Java type, entity field name, whether it is the
         * primary key (false throughout) and the column name. The ordinal equals the cursor offset
         * used in readEntity, so queries built from these constants address the right columns.
         */
        public final static Property Id = new Property(0, int.class, "id", false, "ID");
        public final static Property Updated = new Property(1, String.class, "updated", false, "UPDATED");
        public final static Property Created = new Property(2, String.class, "created", false, "CREATED");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Real_name = new Property(5, String.class, "real_name", false, "REAL_NAME");
        public final static Property Imgurl = new Property(6, String.class, "imgurl", false, "IMGURL");
        public final static Property Invite = new Property(7, String.class, "invite", false, "INVITE");
        public final static Property Is_staff = new Property(8, boolean.class, "is_staff", false, "IS_STAFF");
        /**
         * The column name here is IS_IDENTIFY_VERIFIED, as written in createTable, while the
         * entity field is is_identity_verified. This Property pairs the two, so queries should use
         * it rather than a typed-out column name.
         */
        public final static Property Is_identity_verified = new Property(9, boolean.class, "is_identity_verified", false, "IS_IDENTIFY_VERIFIED");
        public final static Property Unread_message_count = new Property(10, String.class, "unread_message_count", false, "UNREAD_MESSAGE_COUNT");
        public final static Property Read_message_time = new Property(11, String.class, "read_message_time", false, "READ_MESSAGE_TIME");
        public final static Property Ride_time = new Property(12, int.class, "ride_time", false, "RIDE_TIME");
        public final static Property Ride_count = new Property(13, int.class, "ride_count", false, "RIDE_COUNT");
        public final static Property Ride_distance = new Property(14, int.class, "ride_distance", false, "RIDE_DISTANCE");
        public final static Property Deposit = new Property(15, double.class, "deposit", false, "DEPOSIT");
        public final static Property Total_balance = new Property(16, double.class, "total_balance", false, "TOTAL_BALANCE");
        public final static Property Real_balance = new Property(17, double.class, "real_balance", false, "REAL_BALANCE");
        public final static Property Gift_balance = new Property(18, double.class, "gift_balance", false, "GIFT_BALANCE");
        public final static Property Consume_real = new Property(19, double.class, "consume_real", false, "CONSUME_REAL");
        public final static Property Consume_gift = new Property(20, double.class, "consume_gift", false, "CONSUME_GIFT");
        public final static Property Openim = new Property(21, boolean.class, "openim", false, "OPENIM");
        public final static Property Openim_userid = new Property(22, String.class, "openim_userid", false, "OPENIM_USERID");
        public final static Property Openim_password = new Property(23, String.class, "openim_password", false, "OPENIM_PASSWORD");
        public final static Property Openim_group_id = new Property(24, int.class, "openim_group_id", false, "OPENIM_GROUP_ID");
        public final static Property Token = new Property(25, String.class, "token", false, "TOKEN");
        /**
         * Maps the long_rent_start field to the RENT_START column; Long_rent_end pairs
         * long_rent_end with RENT_END in the same way.
         */
        public final static Property Long_rent_start = new Property(26, long.class, "long_rent_start", false, "RENT_START");
        public final static Property Long_rent_end = new Property(27, long.class, "long_rent_end", false, "RENT_END");
        public final static Property Credits = new Property(28, int.class, "credits", false, "CREDITS");
        public final static Property Points = new Property(29, int.class, "points", false, "POINTS");
        public final static Property Total_points = new Property(30, int.class, "total_points", false, "TOTAL_POINTS");
        public final static Property Ranking_count = new Property(31, int.class, "ranking_count", false, "RANKING_COUNT");
        public final static Property Ranking_rate = new Property(32, int.class, "ranking_rate", false, "RANKING_RATE");
        /**
         * Typed as String, the form the converter writes to CURRENT_LEVEL, even though the entity
         * exposes the value as a Level.
         */
        public final static Property Current_level = new Property(33, String.class, "current_level", false, "CURRENT_LEVEL");
    }

    /**
     * A single converter instance is shared by both bindValues methods and both readEntity
     * methods, so the Level-to-string mapping stays the same for writing and reading.
     */
    private final LevelConvert current_levelConverter = new LevelConvert();
}
