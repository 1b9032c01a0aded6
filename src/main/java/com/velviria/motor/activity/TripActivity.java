/*
 * Shows the user's rides in a pull-to-refresh list with load-more, using the local ride database
 * as the single source of rows. setupData first shows whatever rides are cached, then asks the
 * server for page 1. Each successful reply writes its rides into the database (wiping it first for
 * page 1), then reloads the whole list from the database into the adapter. Every request is tagged
 * with TAG so that onStop can cancel the pending ones.
 */
package com.velviria.motor.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.TripAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.RideDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.EmptyRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripActivity extends BaseActivity {

    /**
     * TAG
     */
    private static final String TAG = "TripActivity";

    /**
     * Bound to rideList. Every update mutates that same list object in place and then notifies the
     * adapter.
     */
    private TripAdapter tripAdapter;

    /**
     * Always refilled wholesale from RideDBUtil.queryList rather than appended to, so its order is
     * the database query order.
     */
    private ArrayList<Ride> rideList;

    private Button back_btn;

    private EmptyRecyclerView recyclerView;

    private View empty_view;

    /**
     * 1-based page index for the rides endpoint; reset to 1 on pull-to-refresh and moved on by a
     * load-more only once its page has arrived.
     */
    private int page = 1;

    /**
     * Rows asked for per page. It is the same constant the detail screen uses to work out its next
     * page from the cached row count.
     */
    private int per_page = HttpUrl.COUNT;

    private RefreshLayout refreshLayout;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_trip);
        back_btn = (Button) findViewById(R.id.back_btn);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerview);
        empty_view = findViewById(R.id.empty_view);
    }

    @Override
    public void setupView() {
        super.setupView();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Empties the visible list at once. Resetting to page 1 makes the reply wipe the
                // cached rides before inserting the fresh ones.
                rideList.clear();
                tripAdapter.notifyDataSetChanged();
                page = 1;
                loadTrips(page, per_page);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The field advances only when the next page has arrived, so a failed load-more
                // asks for that page again next time.
                loadTrips(page + 1, per_page);
            }
        });

        // The placeholder view is handed to the list, which can show it while there are no rows,
        // for example before the first reply on a fresh install.
        recyclerView.setEmptyView(empty_view);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void initData() {
        super.initData();
        //数据初始化
        rideList = new ArrayList<>();
        rideList.clear();
    }

    @Override
    public void setupData() {
        super.setupData();

        //从数据库读取数据

        rideList.addAll(RideDBUtil.queryList(TripActivity.this));

        // The adapter shares rideList, so each later clear/addAll on the list is what the screen
        // shows.
        tripAdapter = new TripAdapter(this, rideList);
        recyclerView.setAdapter(tripAdapter);
        tripAdapter.setOnItemClickListener(new TripAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos is the row's index in rideList, which mirrors the database order.
                UIHelper.showRideDetail(TripActivity.this, true, pos);
            }
        });

        // Runs even when cached rows exist. The page 1 reply replaces the cache, so stale rides
        // disappear once it arrives.
        loadTrips(page, per_page);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request still queued under TAG, so no reply touches this screen's views
        // after it stops. A cancelled load-more leaves the page field unchanged.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    private void loadTrips(final int page, int per_page) {
        JsonRequest<JSONObject> jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                String.format("https://api.bikeapp.example/v1/user/rides?page=%d&per_page=%d", page, per_page),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (HttpUrl.isDebug)
                            Log.e(TAG, response.toString());
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                // Only a first-page reply clears the table, so load-more pages add
                                // to the cached rides instead of replacing them.
                                if (page == 1)
                                    RideDBUtil.deleteAllRides(TripActivity.this);
                                // insertJSONArray reports whether more pages exist, and that
                                // result alone turns load-more on or off.
                                boolean hasMore = RideDBUtil.insertJSONArray(TripActivity.this, response.getJSONArray("rides"));
                                rideList.clear();
                                rideList.addAll(RideDBUtil.queryList(TripActivity.this));
                                tripAdapter.notifyDataSetChanged();
                                // Commits the answered page only on success. With page 2 loaded,
                                // load-more asks for 3; on success the field becomes 3, and on
                                // failure it stays 2.
                                TripActivity.this.page = page;
                                if (hasMore) {
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                Toast.makeText(TripActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both indicators are finished whichever gesture started the request, so
                        // the spinner also stops after a non-200 status or a malformed body.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the page field is not touched and the list keeps its
                        // current rows.
                        error.printStackTrace();
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }
                });

        // Must match the tag passed to cancelAll in onStop.
        jsonObjectRequest.setTag(TAG);

        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }

}
