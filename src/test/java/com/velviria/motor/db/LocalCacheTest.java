/*
 * Exercises the greenDAO cache through the DBUtil helpers, as the screens use it. Server JSON,
 * either parsed by Gson or passed as a JSONArray, goes in, and the rows are read back. The tests
 * check that repeated ids replace rows and that reads come back nearest first. They also check
 * that a bike in a ride survives the nearby-bike delete, and that a batch insert returns true only
 * for a full page of 20. Each test gets a fresh application, and tearDown clears the process
 * singletons, so one test's database does not leak into the next.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.velviria.motor.utils.MyPreference;

import com.velviria.motor.ScreenTest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local cache as the screens use it: a server reply's array goes in through a DBUtil and the
 * screen reads the table back through the same DBUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * DBManager and MyPreference are process singletons; each test has a fresh application, so the
     * old ones are closed and dropped.
     */
    @After
    public void tearDown() throws Exception {
        ScreenTest.resetSingletons();
    }

    @Test
    public void loginUserWithLevelIsStoredAndFoundAgain() throws Exception {
        JSONObject response = new JSONObject("{\"status\":200,\"message\":\"ok\",\"user\":{\"id\":7,"
                + "\"updated\":\"2018-07-02 10:00:00\",\"created\":\"2018-06-01 09:00:00\",\"phone\":\"13800000000\","
                + "\"name\":\"Ann\",\"is_identity_verified\":true,\"deposit\":29900,\"real_balance\":1250,"
                + "\"ride_distance\":12345,\"token\":\"t0k3n\",\"long_rent_start\":1530374400,"
                + "\"long_rent_end\":1533052799,\"total_points\":120,\"current_level\":{\"id\":2,"
                + "\"name\":\"Silver\",\"icon_url\":\"https://img.example/2.png\",\"min_points\":100,\"max_points\":200}},"
                + "\"levels\":[{\"id\":1,\"name\":\"Bronze\",\"max_points\":100},{\"id\":2,\"name\":\"Silver\",\"max_points\":200}]}");
        // Gson reads the user, including its nested current_level, from the object's string form.
        User user = new GsonBuilder().create().fromJson(response.getString("user"), User.class);

        assertTrue(UserDBUtil.insertUser(context, user));
        // A second insert of the same user succeeds and replaces the row, so the count stays at 1.
        assertTrue(UserDBUtil.insertUser(context, user));
        assertEquals(1, UserDBUtil.queryUserList(context).size());
        // The lookup id comes from MyPreference, so storing the user must have recorded id 7
        // there.
        User stored = UserDBUtil.queryUser(context, MyPreference.getInstance(context).getUserId());
        assertEquals("13800000000", stored.getPhone());
        assertTrue(stored.getIs_identity_verified());
        assertEquals(29900, stored.getDeposit(), 0);
        assertEquals(1533052799L, stored.getLong_rent_end());
        assertEquals("t0k3n", stored.getToken());
        assertEquals(2, stored.getCurrent_level().getId());
        assertEquals(200, stored.getCurrent_level().getMax_points());
        assertEquals("https://img.example/2.png", stored.getCurrent_level().getIcon_url());

        // Two levels are fewer than a page of 20, so the insert reports that no more follow.
        assertFalse(LevelDBUtil.insertJSONArray(context, response.getJSONArray("levels")));
        List<Level> levels = LevelDBUtil.queryList(context);
        assertEquals(2, levels.size());
        assertEquals("Bronze", levels.get(0).getName());
    }

    @Test
    public void nearbyBikesAndStationsComeBackNearestFirst() throws Exception {
        JSONObject bikes = new JSONObject("{\"status\":200,\"message\":\"ok\",\"bikes\":["
                + "{\"id\":100001,\"ride_id\":0,\"lng\":113.3,\"lat\":23.1,\"distance\":300,\"battery_level\":80,"
                + "\"is_lock\":true,\"bluetooth\":\"C1D2E3F4A5B6\",\"cmd\":\"\"},"
                + "{\"id\":100002,\"ride_id\":0,\"lng\":113.31,\"lat\":23.11,\"distance\":120,\"battery_level\":40},"
                + "{\"id\":100003,\"ride_id\":55,\"lng\":113.32,\"lat\":23.12,\"distance\":50}]}");
        // Clears the nearby bikes first, so the count below covers only this reply.
        BikeDBUtil.deleteNearByBike(context);
        assertEquals(3, BikeDBUtil.insertJSONArray(context, bikes.getJSONArray("bikes")));
        List<Bike> list = BikeDBUtil.queryList(context);
        // Rows come back by distance: 50, 120 and 300 give 100003, 100002, 100001.
        assertEquals(100003L, list.get(0).getId());
        assertEquals(100001L, list.get(2).getId());
        assertTrue(list.get(2).getIs_lock());
        // The position is built with latitude first, then longitude.
        assertEquals(new LatLng(23.1, 113.3), list.get(2).getPosition());
        // the next reply replaces the free bikes only; the bike in a ride stays
        BikeDBUtil.deleteNearByBike(context);
        // Bike 100003 has ride_id 55, so it is the one row the delete keeps.
        assertEquals(1, BikeDBUtil.queryList(context).size());

        JSONObject stations = new JSONObject("{\"status\":200,\"message\":\"ok\",\"stations\":["
                + "{\"id\":1,\"name\":\"Gate\",\"stype\":2,\"distance\":500,\"lng\":113.3,\"lat\":23.1,"
                + "\"lnglats\":\"[{\\\"lat\\\":23.1,\\\"lng\\\":113.3},{\\\"lat\\\":23.2,\\\"lng\\\":113.4}]\"},"
                + "{\"id\":2,\"name\":\"Square\",\"stype\":3,\"radius\":50,\"distance\":80,\"bikes_count\":4}]}");
        assertEquals(2, StationDBUtil.insertJSONArray(context, stations.getJSONArray("stations")));
        List<Station> stationList = StationDBUtil.queryList(context);
        // Square, at distance 80, comes before Gate at 500.
        assertEquals("Square", stationList.get(0).getName());
        assertEquals(50, stationList.get(0).getRadius(), 0);
        // lnglats is stored as its JSON text and still parses to its two points.
        assertEquals(2, new JSONArray(stationList.get(1).getLnglats()).length());
    }

    /**
     * A page of COUNT (20) rows says more may follow, a shorter one does not; rows with an id that
     * is already stored replace it.
     */
    @Test
    public void fullPageHasMoreShortPageDoesNot() throws Exception {
        assertTrue(RideDBUtil.insertJSONArray(context, page("id", 20)));
        assertFalse(RideDBUtil.insertJSONArray(context, page("id", 19)));
        // The 19 rows reuse ids 1 to 19 and replace those rows, so the total stays at 20.
        assertEquals(20, RideDBUtil.queryList(context).size());

        assertTrue(TransactionDBUtil.insertJSONArray(context, page("order_no", 20)));
        assertFalse(TransactionDBUtil.insertJSONArray(context, page("order_no", 19)));
        assertEquals(20, TransactionDBUtil.queryList(context).size());
        // Transactions are keyed by order_no, so "NO7" finds the single row with its amount of
        // 500.
        assertEquals(500, TransactionDBUtil.queryListById(context, "NO7").get(0).getAmount(), 0);

        assertTrue(PointDBUtil.insertJSONArray(context, page("id", 20)));
        assertFalse(PointDBUtil.insertJSONArray(context, page("id", 19)));
        assertEquals(20, PointDBUtil.queryList(context).size());

        assertTrue(CouponDBUtil.insertJSONArray(context, page("id", 20)));
        assertFalse(CouponDBUtil.insertJSONArray(context, page("id", 19)));
        assertEquals(20, CouponDBUtil.queryList(context).size());
    }

    /** Account and ride rows have no key; a delete finds the row by its id and removes it alone. */
    @Test
    public void accountAndRideRowsAreDeletedByTheirId() throws Exception {
        Account account = new Account(3, 7, true, null, null, 29900, 1250);
        assertTrue(AccountDBUtil.insert(context, account));
        assertTrue(AccountDBUtil.delete(context, account));
        // After the delete, looking the account up by 7 finds nothing.
        assertNull(AccountDBUtil.queryAccuntById(context, 7));

        RideDBUtil.insertJSONArray(context, page("id", 2));
        // A ride built from JSON holding only id 1 is enough to delete the stored row with that
        // id.
        assertTrue(RideDBUtil.deleteRide(context, RideDBUtil.getRide(new JSONObject().put("id", 1))));
        List<Ride> rides = RideDBUtil.queryList(context);
        assertEquals(1, rides.size());
        // Only ride 2 is left.
        assertEquals(2, rides.get(0).getId());
    }

    /**
     * Builds size rows that carry the fields the ride, transaction, point and coupon tables read.
     * The key column gets the row number as an int for "id", or "NO" plus the number otherwise, so
     * page("order_no", 2) gives "NO1" and "NO2".
     */
    private static JSONArray page(String key, int size) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 1; i <= size; i++) {
            JSONObject row = new JSONObject().put("created", "2018-07-01 08:00:00").put("amount", 500)
                    .put("channel", "alipay").put("time", "2018-07-01 08:00:00");
            array.put(row.put(key, key.equals("id") ? (Object) i : "NO" + i));
        }
        return array;
    }
}
