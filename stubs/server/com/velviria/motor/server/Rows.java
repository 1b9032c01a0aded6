// Stand-in for the app's backend (not served): the rows BackendStandIn keeps in memory. Field names
// are the JSON keys the app reads (api.md §4); transient fields stay on the server side.
package com.velviria.motor.server;

import java.util.ArrayList;
import java.util.List;

final class Rows {

    private Rows() {
    }

    static class User {
        int id;
        String created, updated, phone, name, real_name, imgurl, invite;
        boolean is_staff, is_identity_verified;
        String unread_message_count = "0", read_message_time;
        int ride_time, ride_count, ride_distance;
        long deposit, total_balance, real_balance, gift_balance, consume_real, consume_gift;
        boolean openim;
        String openim_userid, openim_password;
        int openim_group_id;
        String token;
        transient String device_token;
        long long_rent_start, long_rent_end;
        int credits, points, total_points, ranking_count, ranking_rate;
        Level current_level;
        double summer_balance;
    }

    static class Level {
        int id;
        String created, updated;
        boolean visibly = true;
        String name, image_url, icon_url;
        int min_points, max_points;
    }

    static class Bike {
        long id;
        int ride_id, btype = 1;
        String name, description = "", serial, qrcode;
        double lng, lat, distance;
        int battery_level;
        double mileage_left;
        boolean is_lock = true, is_side_lock;
        int station_id;
        String bluetooth, cmd = "", hardware_version = "1.0";
        double price;
        int duration;
        transient int reservedBy;
        transient String lastData;
        transient boolean offline;
    }

    static class Station {
        long id;
        String created, updated;
        boolean visibly = true;
        String name, description = "", serial;
        int capacity, current_capacity, status = 1;
        double lng, lat, distance, radius;
        int stype;
        String lnglats = "[]";
        int bikes_count;
    }

    static class Ride {
        int id, user_id, bike_id;
        String created, updated;
        boolean visibly = true;
        double lng_from, lat_from;
        String time_from;
        double lng_to, lat_to;
        String time_to;
        double distance;
        int lnglat_cnt;
        String track_points = "";
        long fee, gift_fee, real_fee, discount_fee;
        int status, points, credits;
        transient long startMillis;
        transient List<double[]> track = new ArrayList<>();
    }

    static class Reserve {
        int id;
        String created, updated, time_now, time_to;
        boolean visibly = true;
        int version = 1, user_id;
        long bike_id;
        int status = 1;
        transient long endMillis;
    }

    static class Coupon {
        int id;
        String created, updated;
        boolean visibly = true;
        int user_id, order_id, coupon_id;
        boolean is_redeemed;
        String redeemed_time, begin_time, expire_time, subject;
        long amount_off, amount_available;
        transient long expireMillis;
        transient int days;
    }

    static class Point {
        int id;
        String created, updated;
        boolean visibly = true;
        int user_id;
        String order_no;
        int order_type = 1, order_status = 1, ride_id;
        String trade_no = "";
        int points, credits;
        String subject, comment;
    }

    static class Order {
        String order_no;
        long amount;
        String status, channel, time;
        transient int user_id;
    }

    static class Gift {
        long id;
        String currency = "CNY", subject;
        long gift, amount;
    }
}
