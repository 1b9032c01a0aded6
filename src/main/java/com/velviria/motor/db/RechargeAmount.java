package com.velviria.motor.db;

/**
 * A recharge choice ("prepaid_gift"), kept in the RECHARGE_AMOUNT table. id is the local
 * row key and may be null until the row is inserted.
 */
public class RechargeAmount {
    /**
     * A boxed Long, so null can stand for a row not yet inserted. A primitive long would turn that
     * into 0.
     */
    private Long id;
    private String currency;
    private String subject;
    /**
     * gift and amount are doubles, so sums carry binary rounding. For example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double gift;
    private double amount;

    public RechargeAmount() {
    }

    public RechargeAmount(Long id, String currency, String subject, double gift, double amount) {
        this.id = id;
        this.currency = currency;
        this.subject = subject;
        this.gift = gift;
        this.amount = amount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public double getGift() {
        return gift;
    }

    public void setGift(double gift) {
        this.gift = gift;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
