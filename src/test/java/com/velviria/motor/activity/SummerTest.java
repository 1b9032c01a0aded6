/*
 * Robolectric tests for the summer screens and for TimeUtil, run against the test server. The
 * first flow reads the summer balance and picks a recharge tier. It pays first by WeChat, which is
 * refused until the client is reported as installed, then by Alipay, which fails once and then
 * succeeds, checking the orders the server records along the way; it ends on the agreement link in
 * the tip text. The second books a long rent, checks the fee for one and two months and pays. It
 * then shows the rent period and the server's parking areas and opens one in a map app. The last
 * test checks TimeUtil's day labels against SimpleDateFormat.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SummerTest extends ScreenTest {

    /**
     * The result string PayTask is told to return, which the screens treat as a successful
     * payment. The first Alipay attempt below, made before this is set, does not succeed and
     * leaves the screen open.
     */
    private static final String PAID = "resultStatus={9000};memo={};result={}";
    /**
     * The value handed to the WeChat stub through setSupportAPIForTest; until it is set, the
     * screen reports the client as not installed.
     */
    private static final int WECHAT_PAY_API = 570425345;

    /**
     * Taps an item the way the list would, using a freshly built view for that position; the id
     * passed equals the position.
     */
    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void holidayShowsSummerBalanceThenARechargeTierIsPaidByWeChatOrAlipay() throws Exception {
        int userId = signIn("13900000014");
        server.setSummerBalance(userId, 12.5);
        HolidayActivity holiday = launchFromOutside(HolidayActivity.class);
        waitUntil(() -> text(holiday, R.id.activity_holiday_amount_tv).equals("我的暑期余额：12.5元"));
        click(holiday, R.id.activity_holiday_recharge_btn);
        assertEquals(SummerRechargeActivity.class, nextStartedClass());

        SummerRechargeActivity recharge = start(SummerRechargeActivity.class);
        AdapterView<?> tiers = recharge.findViewById(R.id.activity_summer_recharge_gridview);
        // Picking tier 1 must show its text view and hide tier 0's. The views are built fresh from
        // the adapter, so the check reads the adapter's own selection state.
        clickItem(tiers, 1);
        View picked = tiers.getAdapter().getView(1, null, tiers);
        assertEquals(View.VISIBLE, picked.findViewById(R.id.item_summer_text_tv).getVisibility());
        assertEquals(View.GONE, tiers.getAdapter().getView(0, null, tiers).findViewById(R.id.item_summer_text_tv).getVisibility());

        // WeChat (checked first): not installed, then installed
        click(recharge, R.id.activity_summer_recharge_ok_btn);
        assertEquals("您还未安装微信客户端", lastToast());
        WXAPIFactory.setSupportAPIForTest(WECHAT_PAY_API);
        click(recharge, R.id.activity_summer_recharge_ok_btn);
        waitUntil(() -> WXAPIFactory.getLastReqForTest() != null);
        // Order 0 must be the one the WeChat request names by its prepayId. Amounts are kept in
        // hundredths of the shown price (the next test's fee of 260 is stored as 26000), so 3000
        // stands for a tier of 30.
        JSONObject order = api("GET", "/v1/user/orders", null).getJSONArray("orders").getJSONObject(0);
        assertEquals(WXAPIFactory.getLastReqForTest().prepayId, order.getString("order_no"));
        assertEquals(3000, order.getLong("amount"));

        // With Alipay chosen, the first attempt fails and the screen stays open. Once PAID is set,
        // the second attempt records an alipay order, starts the transaction screen and finishes
        // the recharge screen.
        click(recharge, R.id.activity_summer_recharge_alipay_rb);
        click(recharge, R.id.activity_summer_recharge_ok_btn);
        waitForToast("已取消支付");
        assertFalse(recharge.isFinishing());
        PayTask.setResultForTest(PAID);
        click(recharge, R.id.activity_summer_recharge_ok_btn);
        waitForToast("支付成功");
        assertEquals("alipay", api("GET", "/v1/user/orders", null).getJSONArray("orders").getJSONObject(0).getString("channel"));
        assertEquals(TransactionActivity.class, nextStartedClass());
        assertTrue(recharge.isFinishing());

        // Clicks the first clickable span in the tip text, which must open an HtmlActivity titled
        // with the summer agreement.
        TextView tip = recharge.findViewById(R.id.activity_summer_recharge_tip_tv);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        Intent agreement = nextStarted(HtmlActivity.class);
        assertEquals("暑期充值协议", agreement.getStringExtra("title"));
    }

    @Test
    public void longRentIsChosenBookedAndPaidThenItsPeriodAndPickupAddressesShow() throws Exception {
        int userId = signIn("13900000015");
        server.setCentre(LNG, LAT);
        SummerProtocolActivity protocol = launchFromOutside(SummerProtocolActivity.class);
        click(protocol, R.id.activity_summer_protocol_btn);
        assertEquals(SummerReserveActivity.class, nextStartedClass());

        SummerReserveActivity reserve = start(SummerReserveActivity.class);
        AdapterView<?> periods = reserve.findViewById(R.id.summer_during_time_grid);
        // One month is selected at the start: a fee of 150 and three periods to choose from. Two
        // months raises the fee to 260 and leaves one period.
        assertEquals("需支付费用：150元", text(reserve, R.id.summer_reserve_fee));
        assertEquals(3, periods.getAdapter().getCount());
        click(reserve, R.id.summer_reserve_two_month);
        assertEquals("需支付费用：260元", text(reserve, R.id.summer_reserve_fee));
        assertEquals(1, periods.getAdapter().getCount());

        click(reserve, R.id.activity_summer_reserve_btn);
        // Booking without a school is refused with a toast. After the school is filled in, the
        // WeChat attempt creates a 26000 order, but no payment is reported back, so the user's
        // long_rent_start stays 0.
        assertEquals("请填写所在学校", lastToast());
        ((EditText) reserve.findViewById(R.id.summer_reserve_school)).setText("No. 1 Middle School");
        WXAPIFactory.setSupportAPIForTest(WECHAT_PAY_API);
        click(reserve, R.id.activity_summer_reserve_btn);
        waitUntil(() -> WXAPIFactory.getLastReqForTest() != null);
        assertEquals(26000, api("GET", "/v1/user/orders", null).getJSONArray("orders").getJSONObject(0).getLong("amount"));
        assertEquals(0, api("GET", "/v1/user", null).getJSONObject("user").getLong("long_rent_start"));

        // Back to one month, with the third period picked through its fresh view and then Alipay:
        // this order is 15000, and the address screen opens.
        click(reserve, R.id.summer_reserve_one_month);
        periods.getAdapter().getView(2, null, periods).performClick();
        click(reserve, R.id.summer_reserve_alipay_rb);
        PayTask.setResultForTest(PAID);
        click(reserve, R.id.activity_summer_reserve_btn);
        waitForToast("支付成功");
        assertEquals(SummerAddressActivity.class, nextStartedClass());
        assertTrue(reserve.isFinishing());
        assertEquals(15000, api("GET", "/v1/user/orders", null).getJSONArray("orders").getJSONObject(0).getLong("amount"));
        server.setLongRent(userId, 1533052800L, 1535731199L); // the payment arrives at the backend
        JSONObject user = api("GET", "/v1/user", null).getJSONObject("user");

        // The server's user, now carrying the rent period, is stored in the local database before
        // the address screen starts; the time label is checked against those same stamps.
        UserDBUtil.insertUser(app, new Gson().fromJson(user.toString(), User.class));
        SummerAddressActivity address = start(SummerAddressActivity.class);
        // The stamps are in seconds and are multiplied by 1000 for Date; the label gives start and
        // end as month-day in the default time zone.
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        assertEquals("用车时间：" + day.format(new Date(1533052800000L)) + "~" + day.format(new Date(1535731199000L)),
                text(address, R.id.summer_address_use_time));
        AdapterView<?> rooms = address.findViewById(R.id.summer_address_listview);
        JSONArray expected = api("GET", "/v1/charge_room", null).getJSONArray("charge_room");
        // The rows load asynchronously, so the test waits for the full server count before tapping
        // row 2.
        waitUntil(() -> rooms.getAdapter().getCount() == expected.length());
        clickItem(rooms, 2);
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        Uri geo = map.getData();
        assertEquals("geo", geo.getScheme());
        // The map intent is a geo: uri that starts with the third room's latitude and then its
        // longitude, the reverse of the lng/lat order used in requests.
        assertTrue(geo.toString().startsWith("geo:" + expected.getJSONObject(2).getDouble("lat") + ","
                + expected.getJSONObject(2).getDouble("lng")));
    }

    /** TimeUtil takes seconds, as the server's times are: an age label names the day and minute. */
    @Test
    public void ageLabelsOfASecondsStampNameItsDay() {
        // The stamps are now minus 2 hours, 30 hours and 7 days, all in seconds. converTime and
        // getPrefix must agree on the yesterday label. The week-old stamp shows its date twice:
        // once as the prefix and once inside the full minute stamp.
        long now = System.currentTimeMillis() / 1000;
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long hours = now - 2 * 3600, day = now - 30 * 3600, week = now - 7 * 86400;
        assertEquals("今天 " + minute.format(new Date(hours * 1000)), TimeUtil.converTime(hours));
        assertEquals("昨天 " + minute.format(new Date(day * 1000)), TimeUtil.converTime(day));
        assertEquals("昨天 " + minute.format(new Date(day * 1000)), TimeUtil.getPrefix(day));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(new Date(week * 1000)) + minute.format(new Date(week * 1000)),
                TimeUtil.getPrefix(week));
    }
}
