/*
 * Plain holder of a bike's values. Each getter and setter stores or returns its field unchanged,
 * and getPosition joins lat and lng into a map point. Nothing validates the values, so an unset
 * bike sits at (0,0) with zero battery level and price. ClusterOverlay reads getPosition and
 * converts it before placing markers, so lat and lng here stay raw GPS.
 */
package com.velviria.motor.db;

import com.amap.api.maps.model.LatLng;

/**
 * A bike as the server sends it ("bike", "bikes") and as the BIKE table keeps it. Field
 * names are the JSON keys; the constructor follows BikeDao's column order, lng before lat.
 */
public class Bike {
    /**
     * The id is the only long field; ride_id and station_id are ints and cannot hold values beyond
     * int range.
     */
    private long id;
    private int ride_id;
    private int btype;
    private String name;
    private String description;
    private String serial;
    private String qrcode;
    /**
     * Kept as raw GPS; getPosition builds its point from these values without conversion.
     */
    private double lng;
    private double lat;
    /**
     * Distance is stored as received; this class neither computes nor updates it.
     */
    private double distance;
    private int battery_level;
    private double mileage_left;
    private boolean is_lock;
    private boolean is_side_lock;
    private int station_id;
    private String bluetooth;
    private String cmd;
    private String hardware_version;
    private double price;
    private int duration;

    public Bike() {
    }

    /**
     * Every argument is stored as given. Passing lat in the lng slot swaps the position, because
     * getPosition puts lat first.
     */
    public Bike(long id, int ride_id, int btype, String name, String description, String serial,
                String qrcode, double lng, double lat, double distance, int battery_level,
                double mileage_left, boolean is_lock, boolean is_side_lock, int station_id,
                String bluetooth, String cmd, String hardware_version, double price, int duration) {
        this.id = id;
        this.ride_id = ride_id;
        this.btype = btype;
        this.name = name;
        this.description = description;
        this.serial = serial;
        this.qrcode = qrcode;
        this.lng = lng;
        this.lat = lat;
        this.distance = distance;
        this.battery_level = battery_level;
        this.mileage_left = mileage_left;
        this.is_lock = is_lock;
        this.is_side_lock = is_side_lock;
        this.station_id = station_id;
        this.bluetooth = bluetooth;
        this.cmd = cmd;
        this.hardware_version = hardware_version;
        this.price = price;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRide_id() {
        return ride_id;
    }

    public void setRide_id(int ride_id) {
        this.ride_id = ride_id;
    }

    public int getBtype() {
        return btype;
    }

    public void setBtype(int btype) {
        this.btype = btype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public double getMileage_left() {
        return mileage_left;
    }

    public void setMileage_left(double mileage_left) {
        this.mileage_left = mileage_left;
    }

    /**
     * The getter keeps the field name after "get", so is_lock is read through getIs_lock.
     */
    public boolean getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public boolean getIs_side_lock() {
        return is_side_lock;
    }

    public void setIs_side_lock(boolean is_side_lock) {
        this.is_side_lock = is_side_lock;
    }

    public int getStation_id() {
        return station_id;
    }

    public void setStation_id(int station_id) {
        this.station_id = station_id;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Raw GPS position built from lat/lng on each call; it is not a column or a JSON key.
     */
    public LatLng getPosition() {
        // LatLng takes latitude first, the reverse of the constructor's lng-then-lat order.
        return new LatLng(lat, lng);
    }
}
