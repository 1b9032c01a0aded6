/*
 * Stores a Level in a single text column as its Gson JSON string and rebuilds the Level from that
 * string when reading.
 */
package com.velviria.motor.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.greendao.converter.PropertyConverter;

public class LevelConvert implements PropertyConverter<Level, String> {
    Gson gson = new GsonBuilder().create();

    @Override
    public Level convertToEntityProperty(String s) {
        return gson.fromJson(s, Level.class);
    }

    @Override
    public String convertToDatabaseValue(Level level) {
        return gson.toJson(level);
    }
}
