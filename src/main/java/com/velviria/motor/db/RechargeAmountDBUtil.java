/*
 * Static helpers that read and write RechargeAmount rows through the writable or readable greenDAO
 * session obtained from DBManager. Every write method catches any exception, prints its stack
 * trace and reports the failure as a false result, while queryList lets errors reach the caller.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.http.HttpUrl;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;

public class RechargeAmountDBUtil {

    /**
     * insertOrReplace overwrites a row that has the same _id, and a null id adds a new row; the
     * result is true unless an exception was thrown.
     */
    public static boolean insert(Context context, RechargeAmount rechargeAmount) {

        boolean result = true;
        try {


            DBManager.getInstance(context).getDaoSessionWritable().getRechargeAmountDao().insertOrReplace(rechargeAmount);


        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns false for a null or empty list. insertInTx writes the whole list in one transaction
     * using plain inserts, so an entity whose _id already exists makes the call throw and return
     * false.
     */
    public static boolean insertList(Context context, List<RechargeAmount> rechargeAmountList) {

        boolean result = false;
        try{
            if(rechargeAmountList!=null){
                if(rechargeAmountList.isEmpty()){
                    return false;
                }
                DBManager.getInstance(context).getDaoSessionWritable().getRechargeAmountDao().insertInTx(rechargeAmountList);

                result = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加或者替换
     */
    public static boolean insertJSONArray(Context context, JSONArray data){
        // The result tells whether the array reached HttpUrl.COUNT items, not whether rows were
        // written: a shorter array is still stored but returns false.
        boolean result = false;
        try{


            if(data!=null){

                if(data.length()==0){
                    return false;
                }
                RechargeAmountDao rechargeAmountDao =DBManager.getInstance(context).getDaoSessionWritable().getRechargeAmountDao();

                Gson gson = new GsonBuilder().create();

                RechargeAmount rechargeAmount = null;
                // Each element is read as a string and parsed by Gson, and rows are replaced one
                // at a time with no transaction. A parse error at element i therefore keeps
                // elements 0 to i-1 stored and returns false.
                for(int i=0,size=data.length();i<size;i++){
                    rechargeAmount = gson.fromJson(data.getString(i), RechargeAmount.class);
                    rechargeAmountDao.insertOrReplace(rechargeAmount);
                }

                if(data.length()>=HttpUrl.COUNT){
                    result = true;
                }else{
                    result = false;
                }


            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Removes every row; the result is true unless the delete threw.
     */
    public static boolean deleteAllRechargeAmount(Context context ){

        boolean result = true;
        try {
            DBManager.getInstance(context).getDaoSessionWritable().getRechargeAmountDao().deleteAll();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();

        }

        return result;

    }

    /**
     * Both delete and update find the row by the entity's _id key.
     */
    public static boolean deleteRechargeAmount(Context context, RechargeAmount rechargeAmount){

        boolean result = true;
        try {
            DBManager.getInstance(context).getDaoSessionWritable().getRechargeAmountDao().delete(rechargeAmount);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();

        }

        return result;

    }

    public static boolean updateRechargeAmount(Context context, RechargeAmount rechargeAmount){

        boolean result = true;
        try {
            DBManager.getInstance(context).getDaoSessionWritable().getRechargeAmountDao().update(rechargeAmount);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();

        }

        return result;

    }



    /**
     * Returns all rows with no ordering; exceptions are not caught here.
     */
    public static List<RechargeAmount> queryList(Context context){
        QueryBuilder<RechargeAmount> qb =DBManager.getInstance(context).getDaoSessionReadable().getRechargeAmountDao().queryBuilder();
        List<RechargeAmount> list = qb.list();
        return list;
    }


}
