/*
 * Plain holder of one account's values, with a no-argument constructor and one that takes every
 * field; nothing here checks or converts the values.
 */
package com.velviria.motor.db;

/**
 * A user account row in the ACCOUNT table.
 */
public class Account {
    private int id;
    private int user_id;
    private boolean visibly;
    /**
     * Timestamps stay as the strings they arrive as; no parsing happens here.
     */
    private String created;
    private String updated;
    /**
     * Deposit and balance are doubles, so sums of them can carry binary rounding error.
     */
    private double deposit;
    private double balance;

    public Account() {
    }

    public Account(int id, int user_id, boolean visibly, String created, String updated,
                   double deposit, double balance) {
        this.id = id;
        this.user_id = user_id;
        this.visibly = visibly;
        this.created = created;
        this.updated = updated;
        this.deposit = deposit;
        this.balance = balance;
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

    /**
     * This boolean getter uses "get" rather than "is", keeping the field name after it.
     */
    public boolean getVisibly() {
        return visibly;
    }

    public void setVisibly(boolean visibly) {
        this.visibly = visibly;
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

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
