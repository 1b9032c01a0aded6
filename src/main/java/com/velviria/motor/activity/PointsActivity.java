/*
 * Shows the user's point total and a paged list of point orders, using the local database as the
 * list's source: each successful page is written to the database and the list is then rebuilt from
 * a database query. On start the cached total and orders are shown and page 1 is fetched; page 1
 * replaces the stored orders, later pages add to them, and load-more is switched on or off from
 * the value the insert returns. A pull resets to page 1, and a failed first page falls back to the
 * cache. A separate request opens the points mall.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.PointAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Point;
import com.velviria.motor.db.PointDBUtil;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsActivity extends BaseActivity {

    private static final String TAG = PointsActivity.class.getSimpleName();
    private Context context;
    private RefreshLayout refreshLayout;

    private Button back_btn;
    private TextView point_instrument_tv;
    private TextView activity_point_value_tv;
    private Button activity_point_exchange_btn;
    private EmptyRecyclerView recyclerView;
    private View empty_view;

    private PointAdapter pointAdapter;

    private List<Point> pointList;
    /**
     * The last page that loaded successfully, starting at 1; only a successful response moves it.
     */
    private int page = 1;
    /**
     * Page size sent with every request, taken from HttpUrl.COUNT.
     */
    private int per_page = HttpUrl.COUNT;

    private User user;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_point);

        context = this;

        back_btn = findViewById(R.id.back_btn);
        point_instrument_tv = findViewById(R.id.point_instrument_tv);
        activity_point_value_tv = findViewById(R.id.activity_point_value_tv);
        activity_point_exchange_btn = findViewById(R.id.activity_point_exchange_btn);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty_view = findViewById(R.id.empty_view);
    }

    @Override
    public void initData() {
        super.initData();

        // This one list is handed to the adapter in setupData; later code only clears and refills
        // it, never replaces it, so the adapter keeps seeing the same list.
        pointList = new ArrayList<>();
        pointList.clear();
    }

    @Override
    public void setupView() {
        super.setupView();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the back navigation uses these slide animations.
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        point_instrument_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(PointsActivity.this,
                        getString(R.string.points_instruction),
                        "https://api.vendor.example/static/integration/instruction.html");
            }
        });

        activity_point_exchange_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPointsExchange();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Empties the visible list before the request goes out; this uses pointAdapter, so
                // it relies on setupData having created it.
                pointList.clear();
                pointAdapter.notifyDataSetChanged();
                // Resets to page 1 so that the success handler deletes the stored orders before
                // inserting fresh ones.
                page = 1;
                loadPoints(page, per_page);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page moves on only once the next page has arrived, so a failed load-more asks
                // for that page again on the next try.
                loadPoints(page + 1, per_page);
            }
        });

        recyclerView.setEmptyView(empty_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void setupData() {
        super.setupData();

        pointAdapter = new PointAdapter(this, pointList, true);
        recyclerView.setAdapter(pointAdapter);
        pointAdapter.setOnItemClickListener(new PointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Point point) {

            }
        });

        // Cached orders appear at once, then page 1 replaces them if it succeeds, or stays as is
        // if it fails.
        getPointsDB();
        loadPoints(page, per_page);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * Shows the cached point total and appends the cached orders; it is called on an empty list,
     * at start and when a first page fails.
     */
    void getPointsDB(){
        // The total comes from the cached user row, not from the orders reply, and is left
        // unchanged when no row exists.
        user = UserDBUtil.queryUser(this,
                MyPreference.getInstance(this).getUserId());
        if(user != null){
            activity_point_value_tv.setText(user.getPoints()+"");
        }

        // addAll appends, so callers that want only the cache clear pointList first; at start the
        // list is empty because initData just created it.
        pointList.addAll(PointDBUtil.queryList(this));
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * The final page parameter shadows the field, so the callbacks see the page that was
     * requested, not the field's current value.
     */
    void loadPoints(final int page, int per_page) {
        JsonRequest<JSONObject> jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                String.format("https://api.vendor.example/v1/user/pointOrders?type=%s&page=%d&per_page=%d",
                        "point", page, per_page),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(HttpUrl.isDebug){
                            Log.e(TAG, response.toString());
                        }
                        try {
                            if (response.getInt("status") == 200) {
                                if(page == 1){
                                    // Only page 1 wipes the stored orders, so a refresh drops old
                                    // rows while pages 2 and later add to them.
                                    PointDBUtil.deleteAllPoint(PointsActivity.this);
                                }
                                boolean isCanLoad = PointDBUtil.insertJSONArray(PointsActivity.this, response.getJSONArray("point_orders"));
                                // The list is rebuilt from PointDBUtil.queryList instead of having
                                // the reply appended, so it always mirrors what the database
                                // holds.
                                pointList.clear();
                                pointList.addAll(PointDBUtil.queryList(PointsActivity.this));
                                pointAdapter.notifyDataSetChanged();
                                // The field is updated here only, after the data is stored, so the
                                // next load-more asks for the page after this one.
                                PointsActivity.this.page = page;
                                // The boolean returned by insertJSONArray alone decides whether
                                // load-more stays available.
                                if(isCanLoad){
                                    refreshLayout.setEnableLoadmore(true);
                                }else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            }else {
                                new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both are called because the same handler serves a pull and a load-more,
                        // and only one of them is in progress.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failure on a later page leaves both the list and page unchanged.
                if (page == 1) {
                    // A failed first page shows the cached orders again, which a refresh had
                    // taken off the list.
                    pointList.clear();
                    getPointsDB();
                }
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                new ErrorCodeUtil(context).showVolleyError(error);
            }
        });

        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);

    }

    /**
     * Same request as the profile screen's mall tile: on status 200 it opens the returned address
     * as a web page, otherwise it shows the status and message.
     */
    void getPointsExchange() {
        HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                "https://api.vendor.example/v1/user/dbmall",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(HttpUrl.isDebug){
                    Log.e(TAG, response.toString());
                }
                try {
                    int status = response.getInt("status");
                    String msg = response.optString("message");
                    if (status == 200) {
                        // A missing address key throws here; the exception is caught below and
                        // nothing opens.
                        String url = response.getString("duiba_url");
                        UIHelper.showHtml(PointsActivity.this,
                                getResources().getString(R.string.personal_points_mall),
                                url);
                    }else {
                        new ErrorCodeUtil(context).showResult(status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorCodeUtil(context).showVolleyError(error);
            }
        });
        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }
}
