/*
 * Opens the app database through DaoMaster.OpenHelper. On a schema version change it logs the old
 * and new versions and hands the listed DAO classes to MigrationHelper.migrate.
 */
package com.velviria.motor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    public MySQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("SQLite","数据库从"+oldVersion+"升级到"+newVersion);
        // A new DAO must be added to this list to be passed to the migration.
        MigrationHelper.migrate(db, UserDao.class,AccountDao.class,SearchDao.class,TransactionDao.class,RideDao.class,
                BikeDao.class,StationDao.class,RechargeAmountDao.class,CouponDao.class,PointDao.class,LevelDao.class);

    }
}
