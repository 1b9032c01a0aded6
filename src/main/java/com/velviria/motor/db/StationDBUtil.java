/*
 * Static helpers for the station table built on StationDao. insertJSONArray parses each JSON array
 * element into a Station with Gson and writes it with insertOrReplace, deleteAll empties the
 * table, and queryList reads every station sorted by distance. Writes use DBManager's writable
 * session and the query uses its readable session.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;

public class StationDBUtil {
    public static int insertJSONArray(Context mContext, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                if (jsonArray.length() == 0) {
                    return 0;
                }
                //0,表示插入了0条数据; >0, 表示插入了多少条数据；-1,表示插入失败
                DaoSession daoSession = DBManager.getInstance(mContext).getDaoSessionWritable();
                StationDao dao = daoSession.getStationDao();
                Gson gson = new GsonBuilder().create();
                int length = jsonArray.length();
                for (int i = 0; i < length; i ++ ) {
                    // getString returns the element as text, including an object element, and Gson
                    // then parses that text into a Station.
                    Station station = gson.fromJson(jsonArray.getString(i), Station.class);
                    // A station that conflicts with an existing row on a key or unique column
                    // replaces that row. The returned length therefore counts elements, not new
                    // rows: three elements that share one key give 3 but leave one row.
                    dao.insertOrReplace(station);
                }

                return length;
            } catch (Exception e) {
                e.printStackTrace();
                // This also covers a failure partway through the array, after the earlier elements
                // have already been written.
                return -1;
            }
        }
        return 0;
    }

    public static boolean deleteAll(Context mContext) {
        try {
            DaoSession daoSession = DBManager.getInstance(mContext).getDaoSessionWritable();
            StationDao dao = daoSession.getStationDao();
            // Returns false instead of throwing if the delete fails.
            dao.deleteAll();
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<Station> queryList(Context mContext) {
        DaoSession daoSession = DBManager.getInstance(mContext).getDaoSessionReadable();
        StationDao dao = daoSession.getStationDao();
        QueryBuilder<Station> queryBuilder = dao.queryBuilder();
        // Ascending order puts the smallest Distance first.
        queryBuilder.orderAsc(StationDao.Properties.Distance);
        return queryBuilder.list();
    }
}
