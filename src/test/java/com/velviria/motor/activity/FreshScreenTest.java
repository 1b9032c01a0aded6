package com.velviria.motor.activity;

import android.database.sqlite.SQLiteOpenHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.DBManager;
import com.velviria.motor.utils.MyPreference;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

/**
 * A screen test that starts and ends as a new app process would: the process-wide singletons
 * (database, preferences, image loader and its disk cache) outlive Robolectric's per-test application, so the ones
 * left by another test are dropped.
 */
public abstract class FreshScreenTest extends ScreenTest {

    @Before
    @After
    public void dropSingletons() throws Exception {
        DBManager manager = (DBManager) field(DBManager.class, "mInstance").get(null);
        if (manager != null) {
            ((SQLiteOpenHelper) field(DBManager.class, "helper").get(manager)).close();
        }
        field(DBManager.class, "mInstance").set(null, null);
        field(MyPreference.class, "mInstance").set(null, null);
        field(Glide.class, "glide").set(null, null);
        field(DiskLruCacheWrapper.class, "wrapper").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
