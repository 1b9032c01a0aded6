/*
 * Builds a database by hand in the shape of the previous schema version: a TRANSACTION table
 * without TIME, a BIKE table with three columns, and a current USER table created through UserDao
 * holding one user. It then reopens the file through MySQLiteOpenHelper, whose onUpgrade must
 * carry every row across. The test checks that the old values survive, that added columns read as
 * null or 0, and that tables the old file lacked exist and are empty.
 */
package com.velviria.motor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Opening a database of the previous schema version runs MySQLiteOpenHelper.onUpgrade, which must
 * keep the rows of every table, including the one called TRANSACTION.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void upgradeKeepsRows() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("upgrade.db", Context.MODE_PRIVATE, null);
        // an older TRANSACTION without TIME, an older BIKE without most columns, a current USER
        old.execSQL("CREATE TABLE \"TRANSACTION\" (\"ORDER_NO\" TEXT UNIQUE, \"AMOUNT\" REAL NOT NULL,"
                + " \"STATUS\" TEXT, \"CHANNEL\" TEXT)");
        // The amount of 2000 must read back unchanged after the upgrade.
        old.execSQL("INSERT INTO \"TRANSACTION\" VALUES (?, ?, ?, ?)", new Object[]{"NO1", 2000, "paid", "alipay"});
        old.execSQL("CREATE TABLE \"BIKE\" (\"ID\" INTEGER PRIMARY KEY NOT NULL, \"LNG\" REAL NOT NULL,"
                + " \"LAT\" REAL NOT NULL)");
        old.execSQL("INSERT INTO \"BIKE\" VALUES (?, ?, ?)", new Object[]{100001, 113.3, 23.1});
        // The USER table is made with the current schema, so the upgrade must keep a table that is
        // already current.
        UserDao.createTable(new StandardDatabase(old), false);
        User user = new User();
        user.setId(7);
        user.setPhone("13800000000");
        user.setCurrent_level(new Level(2, null, null, true, "Silver", null, null, 100, 200));
        new DaoMaster(old).newSession().getUserDao().insert(user);
        // A stored version one below SCHEMA_VERSION is what makes the helper run onUpgrade when it
        // opens the file.
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        // The file is closed so that the helper opens it afresh and sees the old version.
        old.close();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, "upgrade.db");
        // getWritableDatabase is the call that performs the upgrade.
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();

        List<Transaction> orders = session.getTransactionDao().loadAll();
        assertEquals(1, orders.size());
        assertEquals("NO1", orders.get(0).getOrder_no());
        assertEquals(2000, orders.get(0).getAmount(), 0);
        // TIME did not exist before, so the kept row has it as null.
        assertNull(orders.get(0).getTime());
        Bike bike = session.getBikeDao().load(100001L);
        assertEquals(23.1, bike.getLat(), 0);
        // Battery level was added by the upgrade and reads as 0 for the old bike.
        assertEquals(0, bike.getBattery_level());
        // unique() also checks that exactly one user row survived.
        User stored = session.getUserDao().queryBuilder().unique();
        assertEquals("13800000000", stored.getPhone());
        // The nested level is still read back with the user after the upgrade.
        assertEquals("Silver", stored.getCurrent_level().getName());
        // tables the old database did not have are created empty
        assertTrue(session.getLevelDao().loadAll().isEmpty());
        helper.close();
    }
}
