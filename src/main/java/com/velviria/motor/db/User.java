/*
 * Holds the signed-in user's profile, balances, ride totals, points and chat login as plain
 * mutable fields; the getters return exactly what the constructor or setters stored. No field is
 * derived from another, so balance, consumption and ranking values stay as the caller last wrote
 * them. The only field that is neither a primitive nor a String is current_level, a Level object
 * held by reference.
 */
package com.velviria.motor.db;

/**
 * The signed-in user as the server sends it ("user") and as the USER table keeps it. The
 * constructor follows UserDao's column order (updated before created); current_level is
 * stored as JSON text through LevelConvert.
 */
public class User {
    private int id;
    /**
     * Both timestamps are text as received and are not parsed in this class.
     */
    private String updated;
    private String created;
    /**
     * phone, name, real_name, imgurl and invite are stored as given Strings with no format check.
     */
    private String phone;
    private String name;
    private String real_name;
    private String imgurl;
    private String invite;
    /**
     * is_staff and is_identity_verified are plain booleans defaulting to false, so a User built
     * empty reads as neither staff nor verified.
     */
    private boolean is_staff;
    private boolean is_identity_verified;
    /**
     * The unread count is kept as a String, not a number; a caller doing arithmetic on it must
     * parse it and handle null or non-numeric text itself.
     */
    private String unread_message_count;
    private String read_message_time;
    /**
     * Ride totals are ints with no unit applied here; nothing in this class adds a ride to them,
     * and only their setters or the constructor change them.
     */
    private int ride_time;
    private int ride_count;
    private int ride_distance;
    /**
     * The balance fields are independent doubles: total_balance is not recomputed from
     * real_balance and gift_balance. With total 15, real 10 and gift 5, setReal_balance(8) leaves
     * the total at 15 until setTotal_balance is called too.
     */
    private double deposit;
    private double total_balance;
    private double real_balance;
    private double gift_balance;
    /**
     * Consumption totals are likewise set only through the constructor or their setters; no
     * spending is subtracted from any balance here.
     */
    private double consume_real;
    private double consume_gift;
    /**
     * openim is a flag kept apart from the openim_userid and openim_password strings; nothing here
     * clears those strings when the flag is false.
     */
    private boolean openim;
    private String openim_userid;
    private String openim_password;
    private int openim_group_id;
    /**
     * The token is held as a plain String; a User built with the no-arg constructor has it null
     * until setToken runs.
     */
    private String token;
    /**
     * The long-rent bounds are longs with no unit or ordering check, so an end earlier than the
     * start is stored as given.
     */
    private long long_rent_start;
    private long long_rent_end;
    /**
     * credits, points and total_points are separate ints; adding to points does not raise
     * total_points unless the caller sets both.
     */
    private int credits;
    private int points;
    private int total_points;
    /**
     * ranking_count and ranking_rate are stored as given ints, and neither is worked out from the
     * other here.
     */
    private int ranking_count;
    private int ranking_rate;
    /**
     * current_level holds a reference: the Level passed to the constructor or setter is the same
     * object the getter returns later, not a copy.
     */
    private Level current_level;

    /**
     * Leaves numbers at 0, booleans false and every object field null, current_level included.
     */
    public User() {
    }

    /**
     * Thirty-four positional arguments in which many neighbours share a type, such as the six
     * doubles from deposit to consume_gift and the Strings updated and created, so a slip compiles
     * and stores values in the wrong fields.
     */
    public User(int id, String updated, String created, String phone, String name, String real_name,
                String imgurl, String invite, boolean is_staff, boolean is_identity_verified,
                String unread_message_count, String read_message_time, int ride_time,
                int ride_count, int ride_distance, double deposit, double total_balance,
                double real_balance, double gift_balance, double consume_real, double consume_gift,
                boolean openim, String openim_userid, String openim_password, int openim_group_id,
                String token, long long_rent_start, long long_rent_end, int credits, int points,
                int total_points, int ranking_count, int ranking_rate, Level current_level) {
        this.id = id;
        this.updated = updated;
        this.created = created;
        this.phone = phone;
        this.name = name;
        this.real_name = real_name;
        this.imgurl = imgurl;
        this.invite = invite;
        this.is_staff = is_staff;
        this.is_identity_verified = is_identity_verified;
        this.unread_message_count = unread_message_count;
        this.read_message_time = read_message_time;
        this.ride_time = ride_time;
        this.ride_count = ride_count;
        this.ride_distance = ride_distance;
        this.deposit = deposit;
        this.total_balance = total_balance;
        this.real_balance = real_balance;
        this.gift_balance = gift_balance;
        this.consume_real = consume_real;
        this.consume_gift = consume_gift;
        this.openim = openim;
        this.openim_userid = openim_userid;
        this.openim_password = openim_password;
        this.openim_group_id = openim_group_id;
        this.token = token;
        this.long_rent_start = long_rent_start;
        this.long_rent_end = long_rent_end;
        this.credits = credits;
        this.points = points;
        this.total_points = total_points;
        this.ranking_count = ranking_count;
        this.ranking_rate = ranking_rate;
        this.current_level = current_level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public boolean getIs_staff() {
        return is_staff;
    }

    public void setIs_staff(boolean is_staff) {
        this.is_staff = is_staff;
    }

    public boolean getIs_identity_verified() {
        return is_identity_verified;
    }

    public void setIs_identity_verified(boolean is_identity_verified) {
        this.is_identity_verified = is_identity_verified;
    }

    public String getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(String unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    public String getRead_message_time() {
        return read_message_time;
    }

    public void setRead_message_time(String read_message_time) {
        this.read_message_time = read_message_time;
    }

    public int getRide_time() {
        return ride_time;
    }

    public void setRide_time(int ride_time) {
        this.ride_time = ride_time;
    }

    public int getRide_count() {
        return ride_count;
    }

    public void setRide_count(int ride_count) {
        this.ride_count = ride_count;
    }

    public int getRide_distance() {
        return ride_distance;
    }

    public void setRide_distance(int ride_distance) {
        this.ride_distance = ride_distance;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getTotal_balance() {
        return total_balance;
    }

    public void setTotal_balance(double total_balance) {
        this.total_balance = total_balance;
    }

    public double getReal_balance() {
        return real_balance;
    }

    public void setReal_balance(double real_balance) {
        this.real_balance = real_balance;
    }

    public double getGift_balance() {
        return gift_balance;
    }

    public void setGift_balance(double gift_balance) {
        this.gift_balance = gift_balance;
    }

    public double getConsume_real() {
        return consume_real;
    }

    public void setConsume_real(double consume_real) {
        this.consume_real = consume_real;
    }

    public double getConsume_gift() {
        return consume_gift;
    }

    public void setConsume_gift(double consume_gift) {
        this.consume_gift = consume_gift;
    }

    public boolean getOpenim() {
        return openim;
    }

    public void setOpenim(boolean openim) {
        this.openim = openim;
    }

    public String getOpenim_userid() {
        return openim_userid;
    }

    public void setOpenim_userid(String openim_userid) {
        this.openim_userid = openim_userid;
    }

    public String getOpenim_password() {
        return openim_password;
    }

    public void setOpenim_password(String openim_password) {
        this.openim_password = openim_password;
    }

    public int getOpenim_group_id() {
        return openim_group_id;
    }

    public void setOpenim_group_id(int openim_group_id) {
        this.openim_group_id = openim_group_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLong_rent_start() {
        return long_rent_start;
    }

    public void setLong_rent_start(long long_rent_start) {
        this.long_rent_start = long_rent_start;
    }

    public long getLong_rent_end() {
        return long_rent_end;
    }

    public void setLong_rent_end(long long_rent_end) {
        this.long_rent_end = long_rent_end;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }

    public int getRanking_count() {
        return ranking_count;
    }

    public void setRanking_count(int ranking_count) {
        this.ranking_count = ranking_count;
    }

    public int getRanking_rate() {
        return ranking_rate;
    }

    public void setRanking_rate(int ranking_rate) {
        this.ranking_rate = ranking_rate;
    }

    public Level getCurrent_level() {
        return current_level;
    }

    public void setCurrent_level(Level current_level) {
        this.current_level = current_level;
    }
}
