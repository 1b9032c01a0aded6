/*
 * Tests the credit, points and medal screens against the test server. The order helper books 25
 * orders worth 2 points and 1 credit each and 3 worth 1 credit only, giving 50 points and 28
 * credits. Both history lists load 20 rows per page, so the credit history takes two pages and the
 * points history 25 rows. The lists are driven through their refresh layout. The failure test
 * makes one request fail and then checks the rows that remain. The medal test checks the screen
 * before and after a user with points exists.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Jobs #117-#121: credit score and history, points and history, the points mall, medal level and sharing. */
public class PointsMedalTest extends ScreenTest {

    /** Signs in, books 25 orders with points and credits and 3 with credits only, and opens the personal screen (it stores the user). */
    private PersonalActivity personalWithOrders() throws Exception {
        // Each test signs in its own phone number, so server data from one test does not reach
        // another.
        int userId = signIn("13900000021");
        for (int i = 0; i < 25; i++) {
            server.addPointOrder(userId, 2, 1);
        }
        for (int i = 0; i < 3; i++) {
            server.addPointOrder(userId, 0, 1);
        }
        PersonalActivity personal = start(PersonalActivity.class);
        // 25 orders at 2 points give 50; waiting for that total means every order has been
        // counted.
        waitUntil(() -> text(personal, R.id.activity_personal_point_tv).equals("50"));
        return personal;
    }

    /**
     * Counts adapter items, not child views, so rows that are off screen still count.
     */
    private static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void creditsShowScoreAndPagedHistory() throws Exception {
        PersonalActivity personal = personalWithOrders();
        click(personal, R.id.activity_personal_credits_rl);
        // The intent from the click is used to start the credits screen, so it gets the same
        // extras the personal screen sent.
        CreditsActivity credits = start(CreditsActivity.class, nextStarted(CreditsActivity.class));
        // The score is 25 plus 3 credit-bearing orders, which makes 28.
        assertEquals("28", text(credits, R.id.activity_credits_value_tv));
        // The first page holds 20 of the 28 entries.
        waitUntil(() -> rows(credits) == 20);

        SmartRefreshLayout refresh = credits.findViewById(R.id.refreshLayout);
        // Load-more fetches the second page, which holds the remaining 8, so the list reaches 28.
        assertTrue(refresh.autoLoadmore());
        waitUntil(() -> rows(credits) == 28 && !refresh.isLoading());
        // A refresh goes back to the first page only and drops the loaded second page.
        assertTrue(refresh.autoRefresh());
        waitUntil(() -> rows(credits) == 20 && !refresh.isRefreshing());

        click(credits, R.id.credit_instrument_tv);
        Intent html = nextStarted(HtmlActivity.class);
        assertEquals(credits.getString(R.string.credits_instruction), html.getStringExtra("title"));
    }

    @Test
    public void pointsShowTotalAndHistoryAndExchangeOpensTheMall() throws Exception {
        PersonalActivity personal = personalWithOrders();
        click(personal, R.id.activity_personal_point_rl);
        PointsActivity points = start(PointsActivity.class, nextStarted(PointsActivity.class));
        // Only the 25 point orders carry points: 25 times 2 gives 50.
        assertEquals("50", text(points, R.id.activity_point_value_tv));
        waitUntil(() -> rows(points) == 20);
        SmartRefreshLayout refresh = points.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadmore());
        // Load-more adds the last 5 point entries to the first 20.
        waitUntil(() -> rows(points) == 25 && !refresh.isLoading());

        click(points, R.id.activity_point_exchange_btn);
        // The mall intent is started after the click has been handled, so the test waits for it.
        waitForNextStarted();
        Intent mall = nextStarted(HtmlActivity.class);
        assertEquals(points.getString(R.string.personal_points_mall), mall.getStringExtra("title"));
        // The mall URL starts at the test server's base URL.
        assertTrue(mall.getStringExtra("url").startsWith(server.baseUrl() + "/static/dbmall/index.html?uid="));
    }

    @Test
    public void aFailedLoadMoreAsksForThatPageAgainAndAFailedRefreshKeepsTheCachedPoints() throws Exception {
        PersonalActivity personal = personalWithOrders();
        click(personal, R.id.activity_personal_credits_rl);
        CreditsActivity credits = start(CreditsActivity.class, nextStarted(CreditsActivity.class));
        waitUntil(() -> rows(credits) == 20);
        SmartRefreshLayout creditsRefresh = credits.findViewById(R.id.refreshLayout);
        // The failed load-more must not advance the page counter.
        failOnce(creditsRefresh::autoLoadmore);
        // Waits until a new load-more can start, that is until the failed one has ended.
        waitUntil(creditsRefresh::autoLoadmore);
        // Reaching 28 rows proves the retry asked for page two again; skipping a page would leave
        // 20.
        waitUntil(() -> rows(credits) == 28);
        failOnce(creditsRefresh::autoRefresh);
        // A refresh that fails keeps the rows already shown instead of clearing them.
        assertEquals(28, rows(credits));

        click(personal, R.id.activity_personal_point_rl);
        PointsActivity points = start(PointsActivity.class, nextStarted(PointsActivity.class));
        waitUntil(() -> rows(points) == 20);
        SmartRefreshLayout refresh = points.findViewById(R.id.refreshLayout);
        failOnce(refresh::autoRefresh);
        // The points list likewise keeps its first page when the refresh fails.
        assertEquals(20, rows(points));
        failOnce(refresh::autoLoadmore);
        waitUntil(refresh::autoLoadmore);
        waitUntil(() -> rows(points) == 25);
    }

    @Test
    public void medalShowsLevelAndProgressAndSharesOnlyOnceLoaded() throws Exception {
        // No user is signed in here, so the first refresh has no medal data to load.
        MedalActivity medal = start(MedalActivity.class);
        SmartRefreshLayout refresh = medal.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoRefresh());
        waitUntil(() -> !refresh.isRefreshing());
        click(medal, R.id.activity_medal_share_tv);
        // With nothing loaded, sharing is refused with a retry message instead of opening the
        // share board.
        assertEquals(medal.getString(R.string.refresh_retry), lastToast());

        // One order of 120 points, booked for a newly signed-in user, gives the medal screen
        // something to show on the next refresh.
        server.addPointOrder(signIn("13900000022"), 120, 0);
        assertTrue(refresh.autoRefresh());
        // The progress bar appears only once medal data has loaded.
        waitUntil(() -> medal.findViewById(R.id.activity_medal_number_progressbar).getVisibility() == View.VISIBLE);
        assertEquals("Silver勋章", text(medal, R.id.activity_medal_name_tv));
        // The medal list shows 5 rows for this user.
        assertEquals(5, rows(medal));

        click(medal, R.id.activity_medal_share_tv);
        // Once loaded, sharing opens a list dialog; the first item fails to share in the test
        // environment, which the toast reports.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);
        assertEquals(medal.getString(R.string.share_failed), lastToast());
    }
}
