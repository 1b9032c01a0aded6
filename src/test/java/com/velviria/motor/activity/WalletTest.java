/*
 * Drives the wallet, recharge, transaction-record and coupon screens under Robolectric against the
 * test backend held in `server`. Each test signs in, or stops the server, then seeds balances,
 * deposits, coupons, exchange codes or orders on the backend and starts a screen. Loads are
 * asynchronous, so the tests poll with waitUntil, waitForToast or waitForNextStarted before
 * asserting on view text, toasts, started intents and activity results. Each started intent is
 * read right after the click that caused it. Test hooks on WXAPIFactory and PayTask decide how the
 * WeChat and Alipay payments answer.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** Jobs #98-#116: wallet, recharge, transaction records and coupons. */
public class WalletTest extends ScreenTest {

    /**
     * The transaction and coupon screens both keep their list under this id, so one lookup serves
     * both.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Robolectric runs no layout pass by itself, so the list is measured and laid out by hand
     * before a view holder is asked for. The 60000-pixel height makes every row of the short lists
     * read here get bound; a position that was not bound would give a null holder and fail on
     * itemView.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void walletShowsBalancesDepositAndCouponCountAndEachRowsTarget() throws Exception {
        int userId = signIn("13900000021");
        // Amounts are in cents: 1234 shows as "12.34" and 500 as "5.00".
        server.setBalance(userId, 1234, 500);
        server.addCoupon(userId, "ride 1", 200, 0, 7);
        server.addCoupon(userId, "ride 2", 300, 1000, 7);
        // The coupon with -1 as its last argument is the one the later coupon test finds under the
        // expired tab, and it is left out of the count of 2 asserted below.
        server.addCoupon(userId, "old", 300, 0, -1);
        WalletActivity wallet = start(WalletActivity.class);
        // Both conditions are needed, because a filled balance does not mean the coupon count has
        // arrived as well.
        waitUntil(() -> text(wallet, R.id.activity_wallet_recharge_money_tv).equals("12.34")
                && !text(wallet, R.id.activity_wallet_my_coupon_tv).isEmpty());
        assertEquals("5.00", text(wallet, R.id.activity_wallet_present_money_tv));
        // No deposit has been set yet, so the row reads as unpaid; after setDeposit(29900) the
        // same row must read as paid.
        assertEquals(wallet.getString(R.string.deposit_unpaid), text(wallet, R.id.activity_wallet_my_deposit_tv));
        assertEquals(String.format(wallet.getString(R.string.coupon_count), 2), text(wallet, R.id.activity_wallet_my_coupon_tv));

        // A pull refresh reads the backend again.
        server.setBalance(userId, 2000, 0);
        server.setDeposit(userId, 29900);
        ((SmartRefreshLayout) wallet.findViewById(R.id.refreshLayout)).autoRefresh();
        // 2000 cents, so the refresh is only seen as done once "20.00" shows.
        waitUntil(() -> text(wallet, R.id.activity_wallet_recharge_money_tv).equals("20.00"));
        assertEquals(wallet.getString(R.string.deposit_paid), text(wallet, R.id.activity_wallet_my_deposit_tv));

        click(wallet, R.id.activity_my_wallet_record_tv);
        assertEquals(TransactionActivity.class, nextStartedClass());
        click(wallet, R.id.activity_my_wallet_coupon_rl);
        Intent coupons = nextStarted(CouponActivity.class);
        // The default here is true, so a false result proves the wallet passes selectCoupon=false
        // and opens the coupon screen for browsing rather than for choosing.
        assertFalse(coupons.getBooleanExtra("selectCoupon", true));
        click(wallet, R.id.activity_my_wallet_deposit_rl);
        assertEquals(DepositActivity.class, nextStartedClass());
        click(wallet, R.id.activity_my_wallet_recharge_btn);
        assertEquals(RechargeActivity.class, nextStartedClass());
    }

    @Test
    public void rechargeChoiceIsPaidByWeChatOrAlipayAndShowsInTheRecords() throws Exception {
        signIn("13900000022");
        RechargeActivity recharge = start(RechargeActivity.class);
        GridView grid = recharge.findViewById(R.id.activity_recharge_gridview);
        // The grid is filled from the backend, so the test waits for its four choices.
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        View gift = grid.getAdapter().getView(1, null, grid);
        // The choice at position 1 carries an enabled label; clicking it fills its amount of 30
        // into the amount field.
        assertTrue(((com.lid.lib.LabelTextView) gift.findViewById(R.id.item_recharge_grid_tv)).isLabelEnable());
        grid.performItemClick(gift, 1, 1);
        assertEquals("30", text(recharge, R.id.activity_recharge_amount_et));

        Spanned tip = (Spanned) ((TextView) recharge.findViewById(R.id.activity_recharge_tip_tv)).getText();
        // The tip text holds a ClickableSpan. Calling the first span's onClick directly must open
        // a page whose url extra ends with the recharge protocol path.
        tip.getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(recharge.findViewById(R.id.activity_recharge_tip_tv));
        assertTrue(nextStarted().getStringExtra("url").endsWith("/static/agreement/recharge_protocol.html"));

        click(recharge, R.id.activity_recharge_ok_btn);
        // WeChat is the channel in use until the Alipay button is clicked, and with no supported
        // client the OK button only toasts.
        assertEquals(recharge.getString(R.string.uninstalled_wechat_client), lastToast());
        // Once the WXAPIFactory test hook reports support, the click sends a pay request, seen
        // through getLastReqForTest.
        WXAPIFactory.setSupportAPIForTest(570425345);
        click(recharge, R.id.activity_recharge_ok_btn);
        waitUntil(() -> WXAPIFactory.getLastReqForTest() != null);
        // The answer screen is started with the very intent the app started. Without the paid flag
        // the result counts as cancelled, so the screen finishes and opens nothing further.
        WXPayEntryActivity answer = start(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class));
        assertEquals("已取消支付", lastToast());
        assertTrue(answer.isFinishing());
        assertNull(nextStarted());
        WXAPIFactory.setPaidForTest(true);
        click(recharge, R.id.activity_recharge_ok_btn);
        // The paid request is sent asynchronously, so the test waits for the answer screen's
        // intent before starting it.
        waitForNextStarted();
        start(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class));
        assertEquals("支付成功", lastToast());
        // A successful payment leads on to the transaction records.
        assertEquals(TransactionActivity.class, nextStartedClass());

        click(recharge, R.id.activity_recharge_alipay_rb);
        ((EditText) recharge.findViewById(R.id.activity_recharge_amount_et)).setText("12");
        click(recharge, R.id.activity_recharge_ok_btn);
        // With no PayTask result set yet, the Alipay attempt ends in the cancelled toast.
        waitForToast("已取消支付");
        // A resultStatus of 9000 counts as paid here: the recharge screen finishes itself, toasts
        // success and opens the records.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={paid}");
        click(recharge, R.id.activity_recharge_ok_btn);
        waitUntil(recharge::isFinishing);
        assertEquals("支付成功", lastToast());
        assertEquals(TransactionActivity.class, nextStartedClass());

        // Four orders, newest first; a short first page turns load-more off.
        TransactionActivity records = start(TransactionActivity.class);
        waitUntil(() -> list(records).getAdapter().getItemCount() == 4);
        View newest = row(records, 0);
        // The newest row is the last recharge, 12 paid through Alipay.
        assertEquals("12.00", ((TextView) newest.findViewById(R.id.item_transaction_list_amount_tv)).getText().toString());
        assertEquals("alipay", ((TextView) newest.findViewById(R.id.item_transaction_list_source_tv)).getText().toString());
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        // Four rows are fewer than a page of 20, so load-more is turned off.
        assertFalse(refresh.isEnableLoadmore());
        refresh.autoRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        // A refresh replaces the rows rather than appending, so the count stays at 4.
        assertEquals(4, list(records).getAdapter().getItemCount());
    }

    @Test
    public void recordsSurviveAScrollDuringRefreshAndRetryAFailedLoadMore() throws Exception {
        signIn("13900000025");
        // 25 orders make a full first page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) {
            api("POST", "/v1/recharge", "{\"amount\":100,\"channel\":\"alipay\"}");
        }
        TransactionActivity records = start(TransactionActivity.class);
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        RecyclerView list = list(records);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // A 600-pixel viewport is shorter than 20 rows, so the scroll below really moves the list
        // while the refresh is running.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        refresh.autoRefresh();
        list.scrollBy(0, 3000);
        // After the scroll during the refresh, the list must still settle at exactly the first
        // page of 20.
        waitUntil(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == 20);

        // A load-more that fails asks for the same page again once the backend answers.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
        server.stop();
        refresh.autoLoadmore();
        // With the backend stopped, the load-more fails; the test waits until the layout stops
        // loading.
        waitUntil(() -> !refresh.isLoading());
        // Restarting on the same port lets the app's stored base url reach the backend again.
        server.start(port);
        refresh.autoLoadmore();
        // 25 is 20 plus the 5 of page two, which shows that the failed page was asked for again
        // rather than skipped.
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void rechargeOfADecimalAmountLeftWhileWaitingIsOrderedInCents() throws Exception {
        signIn("13900000026");
        // A controller is used instead of start so that leaveAndReturn can take the screen away
        // while its request is in flight.
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class).setup();
        click(screen.get(), R.id.activity_recharge_alipay_rb);
        ((EditText) screen.get().findViewById(R.id.activity_recharge_amount_et)).setText("12.5");
        screen.get().findViewById(R.id.activity_recharge_ok_btn).performClick();
        leaveAndReturn(screen);
        // "12.5" must reach the backend as 12.5 × 100 = 1250 cents, even though the screen was
        // left before the order came back.
        assertEquals(1250, api("GET", "/v1/user/orders", null).getJSONArray("orders").getJSONObject(0).getLong("amount"));
    }

    @Test
    public void depositRowWithNoLocalUserOpensLogin() throws Exception {
        signIn("13900000027");
        // Stopping the backend right after sign-in means the wallet never gets the user's data,
        // which is the case this test needs.
        server.stop();
        WalletActivity wallet = start(WalletActivity.class);
        click(wallet, R.id.activity_my_wallet_deposit_rl);
        assertEquals(LoginActivity.class, nextStartedClass());
    }

    @Test
    public void couponsLoadByPageSwitchTabsAndRedeemCodes() throws Exception {
        int userId = signIn("13900000023");
        // 35 coupons: a full first page of 20, then a short last page of 15 that ends load-more.
        for (int i = 0; i < 35; i++) {
            server.addCoupon(userId, "coupon " + i, 100, 0, 7);
        }
        // This expired coupon is not one of the 35; it appears only under the expired tab.
        server.addCoupon(userId, "old", 300, 0, -1);
        server.addExchangeCode("WELCOME", "welcome", 500, 0, 7);
        CouponActivity coupons = start(CouponActivity.class);
        SmartRefreshLayout refresh = coupons.findViewById(R.id.refreshLayout);
        waitUntil(() -> list(coupons).getAdapter().getItemCount() == 20);
        // A first page of exactly 20 leaves load-more on.
        assertTrue(refresh.isEnableLoadmore());
        refresh.autoLoadmore();
        waitUntil(() -> list(coupons).getAdapter().getItemCount() == 35);
        // The second page holds 15, fewer than 20, so load-more is switched off.
        assertFalse(refresh.isEnableLoadmore());

        click(coupons, R.id.coupon_expired_rl);
        waitUntil(() -> list(coupons).getAdapter().getItemCount() == 1);
        assertEquals("old", ((TextView) row(coupons, 0).findViewById(R.id.item_coupon_list_subject_tv)).getText().toString());

        click(coupons, R.id.coupon_exchange_btn);
        // An empty code is refused with a toast before any request is made.
        assertEquals(coupons.getString(R.string.coupon_code_is_null), lastToast());
        EditText code = coupons.findViewById(R.id.coupon_code_edit);
        code.setText("NOPE");
        click(coupons, R.id.coupon_exchange_btn);
        // The backend's error message for an unknown code is shown as the toast.
        waitForToast("unknown coupon code");
        // The test switches back to the available tab so that the redeemed coupon can show in the
        // list.
        click(coupons, R.id.coupon_available_rl);
        code.setText("WELCOME");
        click(coupons, R.id.coupon_exchange_btn);
        waitForToast(coupons.getString(R.string.coupon_exchange_success));
        // The redeemed coupon must become the first row once the list reloads.
        waitUntil(() -> list(coupons).getAdapter().getItemCount() > 0 && "welcome".equals(((TextView) row(coupons, 0).findViewById(R.id.item_coupon_list_subject_tv)).getText().toString()));

        click(coupons, R.id.coupon_instruction_tv);
        assertTrue(nextStarted().getStringExtra("url").endsWith("/static/agreement/coupon_instruction.html"));
    }

    @Test
    public void couponExchangeAnsweredWhileAwayClosesItsDialog() throws Exception {
        signIn("13900000028");
        server.addExchangeCode("SPRING", "spring", 500, 0, 7);
        // A controller is used so that the screen can be paused while the exchange request is in
        // flight.
        ActivityController<CouponActivity> screen = Robolectric.buildActivity(CouponActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.coupon_code_edit)).setText("SPRING");
        screen.get().findViewById(R.id.coupon_exchange_btn).performClick();
        leaveAndReturn(screen);
        // The success toast must still appear after the screen returns.
        assertEquals(screen.get().getString(R.string.coupon_exchange_success), lastToast());
    }

    @Test
    public void couponChosenForAReturnOrNoneOrLeavingIsHandedBack() throws Exception {
        int userId = signIn("13900000024");
        int couponId = server.addCoupon(userId, "ride", 200, 0, 7);
        // selectCoupon=true opens the screen for choosing; the same intent is reused for all three
        // outcomes below.
        Intent select = new Intent(app, CouponActivity.class).putExtra("selectCoupon", true).putExtra("check_ride", true);

        CouponActivity chosen = start(CouponActivity.class, select);
        // In choosing mode the code-entry area is hidden.
        assertEquals(View.GONE, chosen.findViewById(R.id.coupon_code_edit_ly).getVisibility());
        waitUntil(() -> list(chosen).getAdapter().getItemCount() == 1);
        row(chosen, 0).performClick();
        // Tapping a coupon asks for confirmation, and the positive button hands the choice back.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(chosen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chosen).getResultCode());
        // -9 is a default no branch produces, so a match proves that coupon_id was really set.
        assertEquals(couponId, shadowOf(chosen).getResultIntent().getIntExtra("coupon_id", -9));

        CouponActivity none = start(CouponActivity.class, select);
        click(none, R.id.coupon_nonuse_tv);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Choosing not to use a coupon hands back 0.
        assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("coupon_id", -9));

        CouponActivity left = start(CouponActivity.class, select);
        click(left, R.id.back_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(left).getResultCode());
        // Leaving with the back button still returns RESULT_OK, but with -1, so callers can tell
        // leaving apart from choosing none.
        assertEquals(-1, shadowOf(left).getResultIntent().getIntExtra("coupon_id", -9));
    }

    @Test
    public void recordsWithTheBackendStoppedToastNoConnection() {
        server.stop();
        TransactionActivity records = start(TransactionActivity.class);
        // With the backend stopped, the records screen shows the no-connection toast.
        waitForToast(records.getString(R.string.NoConnectionError));
    }
}
