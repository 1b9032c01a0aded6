/*
 * Static helpers over the UserDao of a DBManager session, which also record an inserted user's id
 * in MyPreference. Write methods catch any exception, print it and return false, while the query
 * methods let exceptions propagate.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.velviria.motor.utils.MyPreference;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserDBUtil {
    /**
     * 插入一个用户
     */
    public static boolean insertUser(Context ctx, User user) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            session.getUserDao().insertOrReplace(user);
            // This runs only after insertOrReplace succeeds, so a failed insert leaves the stored
            // user id unchanged.
            MyPreference.getInstance(ctx).putUserId(user.getId());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean insertUserList(Context ctx, List<User> users) {
        if (users == null)
            return false;
        // A null or empty list returns false without touching the database. Unlike insertUser, a
        // batch insert does not record any user id.
        if (users.isEmpty())
            return false;

        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            session.getUserDao().insertInTx(users);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean deleteUser(Context ctx, User user) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            // User has no key, so the row is found by its UNIQUE ID column and deleted there.
            session.getUserDao().queryBuilder().where(UserDao.Properties.Id.eq(user.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean updateUser(Context ctx, User user) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            session.getUserDao().update(user);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<User> queryUserList(Context ctx) {
        DaoSession session = DBManager.getInstance(ctx).getDaoSessionReadable();
        // Returns every stored user with no filter and no ordering applied.
        return session.getUserDao().queryBuilder().list();
    }

    public static User queryUser(Context ctx, int id) {
        DaoSession session = DBManager.getInstance(ctx).getDaoSessionReadable();
        QueryBuilder<User> qb = session.getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Id.eq(id));
        // unique() gives null when no row has this id and throws if several do; nothing here
        // catches that exception.
        return qb.unique();
    }

}
