/*
 * Holds one payment order as five mutable fields returned unchanged by the getters; status and
 * channel are free text and time is unparsed text, so any comparison on them is a string
 * comparison.
 */
package com.velviria.motor.db;

/**
 * A payment order ("orders"), kept in the "TRANSACTION" table; order_no is unique.
 */
public class Transaction {
    private String order_no;
    private double amount;
    private String status;
    private String channel;
    private String time;

    public Transaction() {
    }

    /**
     * Arguments follow field order; order_no and the three other Strings can be swapped without a
     * compile error.
     */
    public Transaction(String order_no, double amount, String status, String channel, String time) {
        this.order_no = order_no;
        this.amount = amount;
        this.status = status;
        this.channel = channel;
        this.time = time;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
