/*
 * Static helpers that open a greenDAO session through DBManager to write, delete or look up
 * Account rows. Writes use the writable session and the lookup uses the readable one. insert and
 * delete catch any exception, print it and return false, while the lookup lets exceptions reach
 * the caller.
 */
package com.velviria.motor.db;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

public class AccountDBUtil {

    /**
     * 新增
     * @param account
     * @return
     */
    public static boolean insert(Context context, Account account) {
        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            AccountDao dao = daoSession.getAccountDao();
            // insertOrReplace works here without a key because the ID column is UNIQUE, so a row
            // with the same ID is replaced instead of the insert failing.
            dao.insertOrReplace(account);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 删除
     * @param account
     * @return
     */
    public static boolean delete(Context context, Account account) {

        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            AccountDao dao = daoSession.getAccountDao();
            // Account has no key, so the row is found by its UNIQUE ID column and deleted there.
            dao.queryBuilder().where(AccountDao.Properties.Id.eq(account.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 根据用户id查询用户
     * @param user_id
     * @return
     */
    public static Account queryAccuntById(Context context, int user_id) {

        DaoSession daoSession = DBManager.getInstance(context).getDaoSessionReadable();
        AccountDao dao = daoSession.getAccountDao();
        QueryBuilder<Account> builder = dao.queryBuilder();
        builder.where(AccountDao.Properties.User_id.eq(user_id));

        // unique() returns null when no row has this user_id and throws when more than one does,
        // since USER_ID has no UNIQUE constraint.
        Account account = builder.unique();

        return account;
    }

}
