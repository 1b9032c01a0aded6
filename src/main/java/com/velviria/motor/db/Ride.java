/*
 * Carries one ride as plain mutable state: the constructor or setters store values and the getters
 * return them unchanged, with no checks or derived fields. Every field is a primitive or a String,
 * so default Java serialization copies all of them when the object travels inside an Intent. Start
 * and end points are separate lng/lat pairs, each with its own time text. Nothing here relates
 * distance, the fee fields or the track to one another.
 */
package com.velviria.motor.db;

import java.io.Serializable;

/**
 * A ride ("ride", "rides"), kept in the RIDE table. Serializable because it is handed to the
 * ride result screen in an Intent. lng comes before lat in both pairs.
 */
public class Ride implements Serializable {
    private int id;
    private int user_id;
    private int bike_id;
    /**
     * created, updated, time_from and time_to are text as received; this class parses none of them
     * and computes no duration from them.
     */
    private String created;
    private String updated;
    private boolean visibly;
    /**
     * Longitude is the first value of each pair; passing lat before lng compiles, as both are
     * doubles, and stores swapped coordinates, e.g. arguments (30.5, 114.3) read back as lng 30.5
     * and lat 114.3.
     */
    private double lng_from;
    private double lat_from;
    private String time_from;
    private double lng_to;
    private double lat_to;
    private String time_to;
    private double distance;
    /**
     * lnglat_cnt is stored independently of track_points; nothing recounts the points in the track
     * text, so a caller replacing one should set the other to match.
     */
    private int lnglat_cnt;
    private String track_points;
    /**
     * The four fee amounts are kept side by side as doubles and no arithmetic among them happens
     * here; for example, setting fee leaves real_fee as it was.
     */
    private double fee;
    private double gift_fee;
    private double real_fee;
    private double discount_fee;
    private int status;
    private int points;
    private int credits;

    /**
     * Leaves numbers at 0, Strings null and visibly false; a Ride built this way and passed on
     * before the setters run carries those defaults.
     */
    public Ride() {
    }

    /**
     * Twenty-two positional arguments, nine of them doubles and seven ints, so a misplaced
     * argument of the same type compiles and lands in the wrong field.
     */
    public Ride(int id, int user_id, int bike_id, String created, String updated, boolean visibly,
                double lng_from, double lat_from, String time_from, double lng_to, double lat_to,
                String time_to, double distance, int lnglat_cnt, String track_points, double fee,
                double gift_fee, double real_fee, double discount_fee, int status, int points,
                int credits) {
        this.id = id;
        this.user_id = user_id;
        this.bike_id = bike_id;
        this.created = created;
        this.updated = updated;
        this.visibly = visibly;
        this.lng_from = lng_from;
        this.lat_from = lat_from;
        this.time_from = time_from;
        this.lng_to = lng_to;
        this.lat_to = lat_to;
        this.time_to = time_to;
        this.distance = distance;
        this.lnglat_cnt = lnglat_cnt;
        this.track_points = track_points;
        this.fee = fee;
        this.gift_fee = gift_fee;
        this.real_fee = real_fee;
        this.discount_fee = discount_fee;
        this.status = status;
        this.points = points;
        this.credits = credits;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getBike_id() {
        return bike_id;
    }

    public void setBike_id(int bike_id) {
        this.bike_id = bike_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean getVisibly() {
        return visibly;
    }

    public void setVisibly(boolean visibly) {
        this.visibly = visibly;
    }

    public double getLng_from() {
        return lng_from;
    }

    public void setLng_from(double lng_from) {
        this.lng_from = lng_from;
    }

    public double getLat_from() {
        return lat_from;
    }

    public void setLat_from(double lat_from) {
        this.lat_from = lat_from;
    }

    public String getTime_from() {
        return time_from;
    }

    public void setTime_from(String time_from) {
        this.time_from = time_from;
    }

    public double getLng_to() {
        return lng_to;
    }

    public void setLng_to(double lng_to) {
        this.lng_to = lng_to;
    }

    public double getLat_to() {
        return lat_to;
    }

    public void setLat_to(double lat_to) {
        this.lat_to = lat_to;
    }

    public String getTime_to() {
        return time_to;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getLnglat_cnt() {
        return lnglat_cnt;
    }

    public void setLnglat_cnt(int lnglat_cnt) {
        this.lnglat_cnt = lnglat_cnt;
    }

    public String getTrack_points() {
        return track_points;
    }

    public void setTrack_points(String track_points) {
        this.track_points = track_points;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getGift_fee() {
        return gift_fee;
    }

    public void setGift_fee(double gift_fee) {
        this.gift_fee = gift_fee;
    }

    public double getReal_fee() {
        return real_fee;
    }

    public void setReal_fee(double real_fee) {
        this.real_fee = real_fee;
    }

    public double getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(double discount_fee) {
        this.discount_fee = discount_fee;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
