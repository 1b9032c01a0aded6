/*
 * Static helpers that read and write Transaction rows through the TransactionDao of a DBManager
 * session, using a writable session for changes and a readable one for queries. Every write method
 * catches any exception, prints it and returns false, so callers learn only whether it succeeded.
 * The two query methods let exceptions propagate.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.http.HttpUrl;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;

public class TransactionDBUtil {
    public static boolean insert(Context ctx, Transaction transaction) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            // Because of insertOrReplace, a transaction whose ORDER_NO already exists replaces
            // that row through the UNIQUE constraint instead of failing.
            session.getTransactionDao().insertOrReplace(transaction);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean insertList(Context ctx, List<Transaction> list) {
        if (list == null)
            return false;

        // A null or empty list returns false without opening a session, the same result as a
        // failed insert.
        if (list.isEmpty())
            return false;

        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            // insertInTx writes the batch in one transaction using plain inserts, so an ORDER_NO
            // that is already stored makes the call throw, and the method returns false.
            session.getTransactionDao().insertInTx(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean insertJSONArray(Context ctx, JSONArray array) {
        if (array == null)
            return false;
        if (array.length() == 0)
            return false;
        try {
            TransactionDao dao =
                    DBManager.getInstance(ctx).getDaoSessionWritable().getTransactionDao();
            Gson gson = new GsonBuilder().create();

            int size = array.length();
            for (int i = 0; i < size; i++) {
                // Calling getString on an array element that is a JSON object returns its JSON
                // text, which Gson parses into a Transaction. Rows are written one at a time, so
                // an error partway through leaves the earlier rows stored and returns false.
                Transaction transaction = gson.fromJson(array.getString(i), Transaction.class);
                dao.insertOrReplace(transaction);
            }

            // a full page means more records may follow
            return size >= HttpUrl.COUNT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteAllTransaction(Context ctx) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            session.getTransactionDao().deleteAll();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteTransaction(Context ctx, Transaction transaction) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            // Transaction has no key, so the row is found by its UNIQUE ORDER_NO column and
            // deleted there.
            session.getTransactionDao().queryBuilder().where(TransactionDao.Properties.Order_no.eq(transaction.getOrder_no())).buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean updateTransaction(Context ctx, Transaction transaction) {
        try {
            DaoSession session = DBManager.getInstance(ctx).getDaoSessionWritable();
            session.getTransactionDao().update(transaction);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<Transaction> queryList(Context ctx) {
        DaoSession session = DBManager.getInstance(ctx).getDaoSessionReadable();
        return session.getTransactionDao().queryBuilder().list();
    }

    public static List<Transaction> queryListById(Context ctx, String order_no) {
        DaoSession session = DBManager.getInstance(ctx).getDaoSessionReadable();
        QueryBuilder<Transaction> qb = session.getTransactionDao().queryBuilder();
        // ORDER_NO is UNIQUE, so a non-null order number matches at most one row; if nothing
        // matches, the list is empty.
        qb.where(TransactionDao.Properties.Order_no.eq(order_no));
        return qb.list();
    }
}
