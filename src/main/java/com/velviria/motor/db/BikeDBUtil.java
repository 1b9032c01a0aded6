/*
 * Static helpers over BikeDao that store, remove, update and query Bike rows, each opening a
 * session through DBManager: writable for changes, readable for queries. Write methods catch every
 * exception, print it and report failure through their return value, while query methods let
 * exceptions propagate. Rows with RIDE_ID equal to 0 form the set that deleteNearByBike clears and
 * queryNearByList returns.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;

public class BikeDBUtil {

    /**
     * 新增
     * @param context
     * @param bike
     * @return
     */
    public static boolean insert(Context context, Bike bike) {

        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            // insertOrReplace overwrites any existing row with the same primary key ID instead of
            // failing.
            dao.insertOrReplace(bike);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 新增多个
     * @param context
     * @param bikes
     * @return
     */
    public static boolean insertList(Context context, List<Bike> bikes) {
        // Null or empty input returns false without opening the database, which is the same value
        // a failed insert gives.
        if (bikes == null || bikes.isEmpty()) {
            return false;
        }

        boolean flag = false;
        try {

            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            // insertInTx writes every bike in one transaction using plain inserts, so an ID
            // already in the table makes the whole batch fail and the method return false.
            dao.insertInTx(bikes);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 新增
     * @param context
     * @param jsonArray
     * @return
     */
    public static int insertJSONArray(Context context, JSONArray jsonArray) {
        // Returns 0 for a null or empty array, the element count on success, and -1 if any element
        // fails to parse or store.
        if (jsonArray == null || jsonArray.length() == 0) {
            return 0;
        }

        int number = 0;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            Gson gson = new GsonBuilder().create();
            number = jsonArray.length();
            // Each element is taken as a JSON string, mapped by Gson onto Bike fields and stored
            // in its own write with no enclosing transaction. If element 2 of 3 is malformed,
            // element 1 stays stored while the method returns -1.
            for (int i = 0; i < number; i++) {
                Bike bike = gson.fromJson(jsonArray.getString(i), Bike.class);
                dao.insertOrReplace(bike);
            }
        } catch (Exception e) {
            e.printStackTrace();
            number = -1;
        }

        return number;
    }

    /**
     * 删除所有的 bike
     * @param context
     * @return
     */
    public static boolean deleteAllBike(Context context) {

        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            dao.deleteAll();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /** 
     *  删除所有的 附近bike
     * @param context
     * @return
     */
    public static boolean deleteNearByBike(Context context) {

        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            QueryBuilder<Bike> builder = dao.queryBuilder();
            // This filter must stay identical to the one in queryNearByList so both methods act on
            // the same rows.
            builder.where(BikeDao.Properties.Ride_id.eq(0));

            List<Bike> deleteList = builder.list();
            // deleteInTx removes the matched bikes in one transaction; an empty match deletes
            // nothing and still returns true.
            dao.deleteInTx(deleteList);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 删除单条
     * @param context
     * @param bike
     * @return
     */
    public static boolean deleteBike(Context context, Bike bike) {

        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            // delete goes by the bike's ID key, so only the row with that ID is removed, whatever
            // its other fields hold.
            dao.delete(bike);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 更新单条
     * @param context
     * @param bike
     * @return
     */
    public static boolean updateBike(Context context, Bike bike) {

        boolean flag = false;
        try {
            DaoSession daoSession = DBManager.getInstance(context).getDaoSessionWritable();
            BikeDao dao = daoSession.getBikeDao();
            // update rewrites every column of the row whose ID matches this bike's ID.
            dao.update(bike);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 查询所有bike, 按照距离从小到大
     * @param context
     * @return
     */
    public static List<Bike> queryList(Context context) {

        DaoSession daoSession = DBManager.getInstance(context).getDaoSessionReadable();
        BikeDao dao = daoSession.getBikeDao();
        // Ascending DISTANCE puts a bike at 120.5 before one at 300.0; an empty table gives an
        // empty list.
        List<Bike> bikes = dao.queryBuilder().orderAsc(BikeDao.Properties.Distance).list();
        return bikes;
    }

    /**
     * 查询附近的bike
     * @param context
     * @return
     */
    public static List<Bike> queryNearByList(Context context) {
        DaoSession daoSession = DBManager.getInstance(context).getDaoSessionReadable();
        BikeDao dao = daoSession.getBikeDao();
        QueryBuilder<Bike> builder = dao.queryBuilder();
        builder.where(BikeDao.Properties.Ride_id.eq(0));

        List<Bike> bikes = builder.list();
        return bikes;
    }

    /**
     * 按id 查询 bike
     * @param context
     * @param keyword
     * @return
     */
    public static Bike queryBike(Context context, String keyword) {
        DaoSession daoSession = DBManager.getInstance(context).getDaoSessionReadable();
        BikeDao dao = daoSession.getBikeDao();
        QueryBuilder<Bike> builder = dao.queryBuilder();
        builder.where(BikeDao.Properties.Id.eq(keyword));
        // ID is the primary key, so at most one row matches, and unique() returns that row or null
        // when none does.
        Bike bike = builder.unique();
        return bike;
    }

}
