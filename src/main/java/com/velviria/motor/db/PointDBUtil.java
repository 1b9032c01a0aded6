/*
 * Static helpers for the Point table: bulk insert from a JSON array, clear all rows, and read all
 * rows. Each helper gets its DAO from the DBManager singleton's writable or readable session.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.http.HttpUrl;

import java.util.List;

import org.json.JSONArray;

/**
 * Point表数据库操作类
 */

public class PointDBUtil {
    /**
     * 根据传入json数组插入数据
     * @param jsonArray :json数组
     * @return 插入条数不少于HttpUrl.COUNT时返回true
     */
    public static boolean insertJSONArray(Context context,JSONArray jsonArray){
        boolean  isSuccess = false ;

        // A null or empty array returns false without opening a session.
        if(jsonArray==null||jsonArray.length()==0){
            isSuccess = false ;
            return isSuccess ;
        }
        try{
            DaoSession daoSessionWritable = DBManager.getInstance(context).getDaoSessionWritable();
            PointDao pointDao = daoSessionWritable.getPointDao();

            Gson gson = new GsonBuilder().create();
            int length = jsonArray.length();
            // Each element is taken as a JSON string, parsed by Gson into a Point and written with
            // insertOrReplace one at a time.
            for(int i = 0 ; i < length ; i++){
                String jsonStr = jsonArray.getString(i);
                Point point = gson.fromJson(jsonStr,Point.class);
                pointDao.insertOrReplace(point);
            }
            // The result reports batch size, not success: 5 stored rows return false if
            // HttpUrl.COUNT is larger than 5.
            isSuccess = length>= HttpUrl.COUNT?true:false;

        }catch (Exception e){
            // Any failure prints the trace and returns false; this method does not undo rows
            // already inserted.
            e.printStackTrace();
        }
        return isSuccess ;

    }
    /**
     * 删除Point表全部数据
     * @return 删除成功返回true
     */
    public static boolean deleteAllPoint(Context context){
        boolean  isSuccess = false ;
        try{
            DaoSession daoSessionWritable = DBManager.getInstance(context).getDaoSessionWritable();
            PointDao pointDao = daoSessionWritable.getPointDao();
            pointDao.deleteAll();
            isSuccess = true ;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isSuccess ;

    }
    /**
     * 获取数据库中Point表全部数据
     * @return
     */
    public static List<Point> queryList(Context context){
        DaoSession daoSessionReadable = DBManager.getInstance(context).getDaoSessionReadable();
        PointDao pointDao = daoSessionReadable.getPointDao();
        // Unlike the two methods above, this one does not catch failures, so they reach the
        // caller.
        return pointDao.queryBuilder().list();
    }

}
