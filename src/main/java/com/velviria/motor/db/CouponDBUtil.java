/*
 * Static helpers that fill, empty and read the COUPON table, fetching a writable or readable
 * session from DBManager on every call. Incoming JSON elements are mapped to Coupon by Gson and
 * written with insert-or-replace, so a row with an existing ID is overwritten.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.http.HttpUrl;

import java.util.List;

import org.json.JSONArray;

public class CouponDBUtil {
    /**
     * Returns true only when every element was stored without an exception and the array held at
     * least HttpUrl.COUNT elements. Null or empty input writes nothing and returns false.
     */
    public static boolean insertJSONArray(Context context, JSONArray jsonArray) {
        boolean isComplete = false;
        try {
            if (jsonArray != null && jsonArray.length() != 0) {
                CouponDao couponDao = DBManager.getInstance(context).getDaoSessionWritable().getCouponDao();
                Gson gson = new GsonBuilder().create();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Each element is read as a string and then parsed. If parsing or writing
                    // fails partway, the rows already written stay, and the flag remains false
                    // because it is set only after the loop.
                    Coupon coupon = gson.fromJson(jsonArray.getString(i), Coupon.class);
                    couponDao.insertOrReplace(coupon);
                }
                if (length >= HttpUrl.COUNT) {
                    isComplete = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isComplete;
    }

    public static boolean deleteAllCoupon(Context context) {
        // Starts true and turns false only if getting the DAO or deleteAll throws.
        boolean isSuccess = true;
        try {
            CouponDao couponDao = DBManager.getInstance(context).getDaoSessionWritable().getCouponDao();
            couponDao.deleteAll();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static List<Coupon> queryList(Context context) {
        // Unlike the writers, the queries catch nothing, so database errors reach the caller.
        CouponDao couponDao = DBManager.getInstance(context).getDaoSessionReadable().getCouponDao();
        return couponDao.queryBuilder().list();
    }

    public static List<Coupon> queryRideCoupon(Context context, double amount) {
        CouponDao couponDao = DBManager.getInstance(context).getDaoSessionReadable().getCouponDao();
        // Keeps coupons whose AMOUNT_AVAILABLE is at most amount. With amount 15.0, coupons at
        // 10.0 or 15.0 match and one at 20.0 does not.
        return couponDao.queryBuilder().where(CouponDao.Properties.Amount_available.le(amount)).list();
    }

}
