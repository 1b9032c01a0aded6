/*
 * A mutable holder for one recharge option, made of an id, an amount, a gift and a text. All four
 * are set together in the constructor and can be changed one by one through setters; nothing here
 * checks or stores them.
 */
package com.velviria.motor.db;

public class SummerRecharge {
    private int id;
    private int amount;
    private int gift;
    private String text;


    public SummerRecharge(int id, int amount, int gift, String text) {
        this.id = id;
        this.amount = amount;
        this.gift = gift;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
