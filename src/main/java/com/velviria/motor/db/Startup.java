package com.velviria.motor.db;

import java.io.Serializable;

/**
 * The startup advert ("startup"); Serializable because it is put into an Intent.
 */
public class Startup implements Serializable {
    /**
     * Nothing in this class sets image. The empty constructor leaves it null.
     */
    private String image;

    public Startup() {
    }

    public String getImage() {
        return image;
    }
}
