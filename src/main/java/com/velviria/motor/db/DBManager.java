/*
 * Keeps one process-wide DBManager that opens the app database file through a lazily created
 * helper. On every request it wraps the readable or writable SQLiteDatabase in a new DaoMaster and
 * DaoSession. Callers such as CouponDBUtil fetch a session per operation, so separate operations
 * do not share identity caches.
 */
package com.velviria.motor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velviria.motor.http.HttpUrl;

public class DBManager {
    // 操作数据库的实例
    private MySQLiteOpenHelper helper;
    private static final String dbName = "sharego_ebike.db"; //数据库名称
    private Context context;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DBManager mInstance;// 单例

    /**
     * The helper is built here only while no instance exists yet; a DBManager constructed directly
     * later gets its helper lazily below. MigrationHelper.DEBUG is set before the helper is
     * created.
     */
    public DBManager(Context context) {
        this.context = context;
        if (mInstance == null) {
            MigrationHelper.DEBUG = HttpUrl.isDebug;
            helper = new MySQLiteOpenHelper(context, dbName, null);
        }
    }

    /**
     * Only the first caller's context is kept; contexts passed in later calls are ignored.
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }
        return mInstance;
    }

    private SQLiteDatabase getReadableDatabase() {
        if (helper == null) {
            helper = new MySQLiteOpenHelper(context, dbName, null);
        }
        return helper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (helper == null) {
            helper = new MySQLiteOpenHelper(context, dbName, null);
        }
        return helper.getWritableDatabase();
    }

    public DaoSession getDaoSessionWritable(){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }
    public DaoSession getDaoSessionReadable(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

}
