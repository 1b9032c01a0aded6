/*
 * Declares the schema version and the 11 DAO classes of the database, creates and drops all their
 * tables together, and produces DaoSessions. The constructor registers each DAO class so its
 * configuration lands in daoConfigMap, which DaoSession then clones for each session. The nested
 * open helpers create the tables on a new database, and the dev helper also rebuilds them on
 * upgrade. Adding an entity means adding it to createAllTables, dropAllTables, the constructor and
 * DaoSession.
 */
package com.velviria.motor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * This version is passed to the base master and to every OpenHelper. A stored database with a
     * lower version triggers onUpgrade when it is opened.
     */
    public static final int SCHEMA_VERSION = 28;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BikeDao.createTable(db, ifNotExists);
        PointDao.createTable(db, ifNotExists);
        RechargeAmountDao.createTable(db, ifNotExists);
        RideDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        CouponDao.createTable(db, ifNotExists);
        StationDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        LevelDao.createTable(db, ifNotExists);
        TransactionDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BikeDao.dropTable(db, ifExists);
        PointDao.dropTable(db, ifExists);
        RechargeAmountDao.dropTable(db, ifExists);
        RideDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        CouponDao.dropTable(db, ifExists);
        StationDao.dropTable(db, ifExists);
        SearchDao.dropTable(db, ifExists);
        LevelDao.dropTable(db, ifExists);
        TransactionDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Because this opens through DevOpenHelper, a version change drops every table together
        // with its data.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each call adds a DaoConfig keyed by that DAO class. DaoSession looks up exactly these
        // classes, so a missing registration leaves its entry null.
        registerDaoClass(BikeDao.class);
        registerDaoClass(PointDao.class);
        registerDaoClass(RechargeAmountDao.class);
        registerDaoClass(RideDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(CouponDao.class);
        registerDaoClass(StationDao.class);
        registerDaoClass(SearchDao.class);
        registerDaoClass(LevelDao.class);
        registerDaoClass(TransactionDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities within that one session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means an existing table would make creation fail. That does not arise here,
            // since onCreate runs only for a newly created database file.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing on tables absent in the old schema; onCreate
            // then rebuilds all of them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
