/*
 * Static helpers that load, wipe and list Level rows. Each call opens a session from DBManager,
 * and incoming JSON elements are parsed with Gson before insert-or-replace.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.http.HttpUrl;

import java.util.List;

import org.json.JSONArray;

public class LevelDBUtil {
    /**
     * Returns true only if no exception occurred and the array had at least HttpUrl.COUNT
     * elements. Null or empty input writes nothing and returns false, and a failure partway leaves
     * the earlier rows stored.
     */
    public static boolean insertJSONArray(Context context, JSONArray jsonArray) {
        boolean isComplete = false;
        try {
            if (jsonArray != null && jsonArray.length() != 0) {
                LevelDao levelDao = DBManager.getInstance(context).getDaoSessionWritable().getLevelDao();
                Gson gson = new GsonBuilder().create();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Level level = gson.fromJson(jsonArray.getString(i), Level.class);
                    levelDao.insertOrReplace(level);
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

    public static boolean deleteAllLevel(Context context) {
        // Starts true and turns false only if getting the DAO or deleteAll throws.
        boolean isSuccess = true;
        try {
            LevelDao levelDao = DBManager.getInstance(context).getDaoSessionWritable().getLevelDao();
            levelDao.deleteAll();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static List<Level> queryList(Context context) {
        // Unlike the writers, this catches nothing, so database errors reach the caller.
        LevelDao levelDao = DBManager.getInstance(context).getDaoSessionReadable().getLevelDao();
        return levelDao.queryBuilder().list();
    }
}
