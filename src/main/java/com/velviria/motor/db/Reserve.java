/*
 * Plain data holder with ten private fields, each exposed through a getter and a setter, with no
 * checks, logic or persistence code of its own.
 */
package com.velviria.motor.db;

public class Reserve {
    /**
     * Fields keep the Java defaults (0, null, false) until a setter runs, and no setter validates
     * its value.
     */
    private int id;
    private String created;
    private String updated;
    private String time_now;
    private String time_to;
    private boolean visibly;
    private int version;
    private int user_id;
    /**
     * bike_id is a long while the other ids are int, so it can hold values beyond the int range.
     */
    private long bike_id;
    private int status;

    /**
     * The empty constructor lets an instance be created first and then filled through the setters.
     */
    public Reserve() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUpdated() {
        return updated;
    }

    public void setTime_now(String time_now) {
        this.time_now = time_now;
    }

    public String getTime_now() {
        return time_now;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }

    public String getTime_to() {
        return time_to;
    }

    public void setVisibly(boolean visibly) {
        this.visibly = visibly;
    }

    /**
     * The boolean getter is named getVisibly rather than isVisibly.
     */
    public boolean getVisibly() {
        return visibly;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setBike_id(long bike_id) {
        this.bike_id = bike_id;
    }

    public long getBike_id() {
        return bike_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
