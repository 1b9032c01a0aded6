/*
 * Holds one coupon record as plain fields, with a no-argument constructor, an all-fields
 * constructor and a getter and setter per field. It has no logic, so values are kept exactly as
 * set, with times as unparsed strings and amounts as doubles.
 */
package com.velviria.motor.db;

/**
 * A coupon as the server sends it; CouponDao stores it through greenDAO.
 */
public class Coupon {

    /**
     * No constraint is enforced here, so id, user_id, order_id and coupon_id can be any int,
     * including 0 or negative values.
     */
    private int  id;
    private String  created;    // 创建时间
    private String  updated;    // 更新时间
    private boolean visibly;    // 优惠券是否可用
    private int user_id;        //  用户id
    private int order_id;       //  订单id
    private int coupon_id;      //  优惠券id
    private boolean is_redeemed;        //  是否已兑换
    /**
     * The time fields are plain strings that are never parsed or checked, so keeping begin_time
     * before expire_time is up to whoever sets them.
     */
    private String redeemed_time;       //  兑换时间
    private String begin_time;          // 开始时间
    private String expire_time;         // 过期时间
    private String subject;             // 标题
    private double amount_off;          // 可减少的金额数量
    private double amount_available;    // 可用金额

    /**
     * Leaves every field at its Java default (0, false, 0.0 or null) for code that fills the
     * object through setters.
     */
    public Coupon() {

    }

    /**
     * Parameters follow the field order. Adjacent parameters share types (user_id, order_id and
     * coupon_id; redeemed_time through subject; amount_off and amount_available), so swapped
     * arguments compile without error and land in the wrong field.
     */
    public Coupon(int id, String created, String updated, boolean visibly, int user_id, int order_id,
                  int coupon_id, boolean is_redeemed, String redeemed_time, String begin_time,
                  String expire_time, String subject, double amount_off, double amount_available) {
        this.id = id;
        this.created = created;
        this.updated = updated;
        this.visibly = visibly;
        this.user_id = user_id;
        this.order_id = order_id;
        this.coupon_id = coupon_id;
        this.is_redeemed = is_redeemed;
        this.redeemed_time = redeemed_time;
        this.begin_time = begin_time;
        this.expire_time = expire_time;
        this.subject = subject;
        this.amount_off = amount_off;
        this.amount_available = amount_available;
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

    /**
     * Boolean getters use the get prefix, as getVisibly and getIs_redeemed, and any caller or
     * mapper must use those names.
     */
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

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public boolean getIs_redeemed() {
        return is_redeemed;
    }

    public void setIs_redeemed(boolean is_redeemed) {
        this.is_redeemed = is_redeemed;
    }

    public String getRedeemed_time() {
        return redeemed_time;
    }

    public void setRedeemed_time(String redeemed_time) {
        this.redeemed_time = redeemed_time;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public double getAmount_off() {
        return amount_off;
    }

    public void setAmount_off(double amount_off) {
        this.amount_off = amount_off;
    }

    public double getAmount_available() {
        return amount_available;
    }

    public void setAmount_available(double amount_available) {
        this.amount_available = amount_available;
    }
}
