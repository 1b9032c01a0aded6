/*
 * Holds one parking station as mutable fields that the getters return exactly as they were set,
 * with no checks. The outline is kept as raw text in lnglats and is not parsed here, while lng and
 * lat give a single point. capacity, current_capacity and bikes_count are separate counts that
 * nothing here keeps consistent.
 */
package com.velviria.motor.db;

/**
 * A parking station ("stations"), kept in the STATION table. lnglats holds JSON-array text;
 * lng comes before lat.
 */
public class Station {
    /**
     * id is a long here, unlike the int ids of Ride and Point, so values read into it need no
     * narrowing.
     */
    private long id;
    private String created;
    private String updated;
    private boolean visibly;
    private String name;
    private String description;
    private String serial;
    /**
     * No code here bounds current_capacity by capacity: setting current_capacity to 12 on a
     * station with capacity 10 stores 12 as given.
     */
    private int capacity;
    private int current_capacity;
    private int status;
    private double lng;
    private double lat;
    /**
     * distance and radius are stored as given; no unit is applied, and distance is not recomputed
     * from lng and lat when those change.
     */
    private double distance;
    private double radius;
    private int stype;
    /**
     * Text of a JSON array; a caller that needs the points must parse it, and a null or malformed
     * value is stored without complaint.
     */
    private String lnglats;
    private int bikes_count;

    /**
     * Leaves numbers at 0, Strings null and visibly false until set.
     */
    public Station() {
    }

    /**
     * Seventeen positional arguments, including five ints and four doubles; a same-typed slip such
     * as radius before distance compiles and swaps the two values.
     */
    public Station(long id, String created, String updated, boolean visibly, String name,
                   String description, String serial, int capacity, int current_capacity,
                   int status, double lng, double lat, double distance, double radius, int stype,
                   String lnglats, int bikes_count) {
        this.id = id;
        this.created = created;
        this.updated = updated;
        this.visibly = visibly;
        this.name = name;
        this.description = description;
        this.serial = serial;
        this.capacity = capacity;
        this.current_capacity = current_capacity;
        this.status = status;
        this.lng = lng;
        this.lat = lat;
        this.distance = distance;
        this.radius = radius;
        this.stype = stype;
        this.lnglats = lnglats;
        this.bikes_count = bikes_count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getCurrent_capacity() {
        return current_capacity;
    }

    public void setCurrent_capacity(int current_capacity) {
        this.current_capacity = current_capacity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getLnglats() {
        return lnglats;
    }

    public void setLnglats(String lnglats) {
        this.lnglats = lnglats;
    }

    public int getBikes_count() {
        return bikes_count;
    }

    public void setBikes_count(int bikes_count) {
        this.bikes_count = bikes_count;
    }
}
