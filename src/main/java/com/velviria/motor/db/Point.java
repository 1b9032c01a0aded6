/*
 * Holds one points or credits order as plain mutable state: values go in through the full
 * constructor or the setters and come back unchanged through the getters, with no checks,
 * conversions or links between fields. Nothing here ties points and credits to order_type or
 * order_status, so whatever the caller stores is what is read back.
 */
package com.velviria.motor.db;

/**
 * A points or credits order ("point_orders"), kept in the POINT table.
 */
public class Point {
    private int id;
    /**
     * Timestamps are kept as the text they arrive in; nothing here parses or compares them, so
     * ordering by time is left to the caller.
     */
    private String created;
    private String updated;
    private boolean visibly;
    private int user_id;
    private String order_no;
    private int order_type;
    private int order_status;
    /**
     * ride_id is a bare number, not a Ride reference; a Point built with the no-arg constructor
     * holds 0 here until setRide_id is called.
     */
    private int ride_id;
    private String trade_no;
    private int points;
    private int credits;
    private String subject;
    private String comment;

    /**
     * Leaves every int at 0, every String null and visibly false until the setters run.
     */
    public Point() {
    }

    /**
     * Arguments are positional and six of them are ints (user_id, order_type, order_status,
     * ride_id, points, credits), so passing two of them in the wrong order compiles and silently
     * stores swapped values.
     */
    public Point(int id, String created, String updated, boolean visibly, int user_id,
                 String order_no, int order_type, int order_status, int ride_id, String trade_no,
                 int points, int credits, String subject, String comment) {
        this.id = id;
        this.created = created;
        this.updated = updated;
        this.visibly = visibly;
        this.user_id = user_id;
        this.order_no = order_no;
        this.order_type = order_type;
        this.order_status = order_status;
        this.ride_id = ride_id;
        this.trade_no = trade_no;
        this.points = points;
        this.credits = credits;
        this.subject = subject;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getRide_id() {
        return ride_id;
    }

    public void setRide_id(int ride_id) {
        this.ride_id = ride_id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
