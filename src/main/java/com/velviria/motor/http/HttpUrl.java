/*
 * Holds constants for the app's web pages and server API endpoints. Endpoints that contain %
 * placeholders are patterns for String.format and must get arguments in the order and types the
 * placeholders require. COUNT is the page size meant for per_page placeholders.
 */
package com.velviria.motor.http;

public class HttpUrl {

    public static boolean isDebug = false;
    /**
     * Page size of the list requests (per_page).
     */
    public static int COUNT = 20;

    public static final String SHARE_APP_LINK = "https://www.pgyer.com/bajoy";
    public static final String SHARE_APP_IMAGE = "https://api.rideshare.example/static/app_logo.png";

    public static final String POINT_LINK = "https://api.rideshare.example/static/integration/instruction.html"; //积分规则使用介绍
    public static final String FAQ = "https://api.rideshare.example/static/FAQ2.0/index.html"; //常见问题解答
    public static final String CREDITS_LINK = "https://api.rideshare.example/static/credit/index.html"; //积分规则使用介绍
    public static final String COUPON_INSTRUCTION = "https://api.rideshare.example/static/agreement/coupon_instruction.html"; //优惠券使用说明
    public static final String EVENTS_CENTER_LINK = "https://api.rideshare.example/static/activity/index.html"; //活动中心
    public static final String INVITE_REGISTER_LINK = "https://api.rideshare.example/static/invitation/index.html"; //邀请码
    public static final String INVITE_FRIENDS_LINK = "https://api.rideshare.example/static/invitation/inviteFriend.html"; //邀请码
    public static final String COOPERATION_LINK = "https://api.rideshare.example/static/cooperation/index.html"; //合作伙伴
    public static final String REGISTER_AGREEMENT = "https://api.rideshare.example/static/agreement/register_protocol.html"; //注册协议
    public static final String RECHARGE_AGREEMENT = "https://api.rideshare.example/static/agreement/recharge_protocol.html"; //充值协议
    public static final String DEPOSIT_INSTRUCTION = "https://api.rideshare.example/static/agreement/deposit_instruction.html"; //保证金协议
    public static final String DEPOSIT_REFUND = "https://api.rideshare.example/static/agreement/deposit_refund.html"; //保证金退款说明
    public static final String SUMMER_RECHARGE = "https://api.rideshare.example/static/agreement/summer_instruction.html"; //狂欢充值活动说明
    /**
     * The %s placeholder fills the token query parameter.
     */
    public static final String MALL_POINTS_LINK = "https://api.rideshare.example/static/mallApp/index.html?token=%s"; //积分商城

    public static final String APP_USE_GUIDE = "https://api.rideshare.example/static/guide/index.html"; //使用指南

    /**
     * Every API endpoint below is built by concatenating onto this base when the class loads, so
     * changing it moves all of them.
     */
    private static final String DEFAULT_DOMAIN = "https://api.rideshare.example/v1";
    private static final String SECOND_DOMAIN = "https://api.rideshare.example/static";

    public static final String REGISTER_LOGIN = DEFAULT_DOMAIN + "/login";
    public static final String GET_CODE = DEFAULT_DOMAIN + "/smsCode";
    public static final String SET_DEVICE_TOKEN = DEFAULT_DOMAIN + "/user/deviceToken";
    /**
     * %s fills the place parameter.
     */
    public static final String START_UP = DEFAULT_DOMAIN + "/user/startup?place=%s";
    public static final String PUT_USER_LOGO = DEFAULT_DOMAIN + "/user/img";
    public static final String PUT_USER = DEFAULT_DOMAIN + "/user";
    public static final String GET_USER = DEFAULT_DOMAIN + "/user";
    public static final String PUT_USER_LOCATION = DEFAULT_DOMAIN + "/user/location";
    public static final String GET_ACCOUNT = DEFAULT_DOMAIN + "/account";
    public static final String GET_POINTS_EXCHANGE = DEFAULT_DOMAIN + "/user/dbmall";
    public static final String BIKE_RPC = DEFAULT_DOMAIN + "/bike/rpc";
    /**
     * Unlock, lock and beep all go to the BIKE_RPC path and differ only in the action query
     * parameter.
     */
    public static final String BIKE_UNLOCK = DEFAULT_DOMAIN + "/bike/rpc?action=unlock";
    public static final String BIKE_LOCK = DEFAULT_DOMAIN + "/bike/rpc?action=lock";
    public static final String BIKE_BEEP = DEFAULT_DOMAIN + "/bike/rpc?action=beep";
    public static final String BIKE_RENT = DEFAULT_DOMAIN + "/bike/rent";
    public static final String RESERVE_BIKE = DEFAULT_DOMAIN + "/bike/reserve";
    public static final String CANCEL_RESERVE = DEFAULT_DOMAIN + "/bike/reserve/cancel";
    public static final String BIKE_REVERT = DEFAULT_DOMAIN + "/bike/revert";
    public static final String LONG_RENT = DEFAULT_DOMAIN + "/user/long_rent";
    public static final String GET_RIDE_ONGOING = DEFAULT_DOMAIN + "/user/ride/ongoing";
    /**
     * One %s for the bike id, then three %b; for example ("123456", true, false, true) gives
     * "/bike?bike_id=123456&scan=true&nfc=false&check_available=true". A null argument for %b
     * prints "false".
     */
    public static final String GET_BIKE_INFO = DEFAULT_DOMAIN + "/bike?bike_id=%s&scan=%b&nfc=%b&check_available=%b";
    public static final String UPDATE_BIKE_INFO = DEFAULT_DOMAIN + "/bike";
    /**
     * The two %d are page then per_page, for example page 1 with COUNT 20 gives
     * "page=1&per_page=20". %d needs an integer type, and a double throws
     * IllegalFormatConversionException.
     */
    public static final String GET_COUPONS = DEFAULT_DOMAIN + "/user/coupons?is_avaiable=true&page=%d&per_page=%d";
    public static final String GET_COUPONS_COUNT = DEFAULT_DOMAIN + "/user/coupons?is_avaiable=true&check_ride=true";
    public static final String GET_EXPIRED_COUPONS = DEFAULT_DOMAIN + "/user/coupons?is_expired=true&page=%d&per_page=%d";
    public static final String GET_RIDE_COUPONS = DEFAULT_DOMAIN + "/user/coupons?is_avaiable=true&check_ride=true&page=%d&per_page=%d";
    /**
     * %s is the order type, then page and per_page as integers.
     */
    public static final String GET_POINT_ORDERS = DEFAULT_DOMAIN + "/user/pointOrders?type=%s&page=%d&per_page=%d";
    public static final String GET_TRANSACTIONS = DEFAULT_DOMAIN + "/user/orders?page=%d&per_page=%d";
    public static final String EXCHANGE_COUPON = DEFAULT_DOMAIN + "/user/exchange";
    public static final String DEPOSIT = DEFAULT_DOMAIN + "/deposit";
    /**
     * %f prints six decimals and follows the default locale, so 103.8 becomes "103.800000", and a
     * locale with a decimal comma writes a comma into the URL.
     */
    public static final String GET_DEPOSIT = DEFAULT_DOMAIN + "/deposit?coordinate=%s&lng=%f&lat=%f";
    public static final String CHARGE_ROOM = DEFAULT_DOMAIN + "/charge_room";
    public static final String GET_HISTORY_TRIPS = DEFAULT_DOMAIN + "/user/rides?page=%d&per_page=%d";
    /**
     * %d takes the ride id as an int or long.
     */
    public static final String GET_TRIP_DETAIL = DEFAULT_DOMAIN + "/user/ride?ride_id=%d";
    public static final String GET_USER_LEVEL = DEFAULT_DOMAIN + "/user/level";
    public static final String USER_IDENTITY = DEFAULT_DOMAIN + "/user/identify";
    public static final String RECHARGE = DEFAULT_DOMAIN + "/recharge";
    public static final String REFUND = DEFAULT_DOMAIN + "/refund/deposit";
    public static final String VERIFY_DEPOSIT = DEFAULT_DOMAIN + "/paypal/verify";
    /**
     * %s fills the invite code given in the by parameter.
     */
    public static final String SET_INVITECODE = DEFAULT_DOMAIN + "/user/promote?action=invite&by=%s";
    public static final String RESET_KEY = DEFAULT_DOMAIN + "/user/key?action=revoke_and_renew";
    /**
     * Six placeholders in this order: coordinate text, lng, lat, distance, page, per_page; the
     * last three must be integer types.
     */
    public static final String NEAR_BY = DEFAULT_DOMAIN + "/bike/nearby?coordinate=%s&lng=%f&lat=%f&distance=%d&page=%d&per_page=%d";
    /**
     * Same placeholders and order as NEAR_BY, for stations instead of bikes.
     */
    public static final String NEAR_BY_STATION = DEFAULT_DOMAIN + "/station/nearby?coordinate=%s&lng=%f&lat=%f&distance=%d&page=%d&per_page=%d";
    /**
     * %s fills the station id.
     */
    public static final String GET_STATION_INFO = DEFAULT_DOMAIN + "/station?station_id=%s";
    public static final String GET_PREPAID_GIFTS = DEFAULT_DOMAIN + "/prepaid_gifts";
}
