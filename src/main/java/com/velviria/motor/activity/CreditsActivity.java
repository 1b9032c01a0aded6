/*
 * Shows the user's credit balance and a paged, pull-to-refresh history of credit point orders.
 * getPointsDB fills the screen from the cached user row and from PointDBUtil. loadPoints then
 * fetches pages, writes them to the database and rebuilds pointList from the whole table. Refresh
 * and load-more share the page field, and the adapter created in setupData must exist before
 * either runs. Pending requests are cancelled when the screen stops.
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

public class CreditsActivity extends BaseActivity {
    private final static String TAG = "CreditsActivity";

    private PointAdapter pointAdapter;
    private List<Point> pointList;

    private User user;

    private Context context;


    private Button back_btn;
    private TextView credit_instrument_tv;
    private TextView activity_credits_value_tv;

    private RefreshLayout refreshLayout;

    private View empty_view;
    private EmptyRecyclerView recyclerView;

    /**
     * 1-based page shared by refresh and load-more. Refresh resets it, and load-more asks for the
     * next page and moves it on only once that page has arrived.
     */
    private int page = 1;
    /**
     * Page size taken from HttpUrl.COUNT and sent with every request.
     */
    private int per_page = HttpUrl.COUNT;


    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_credits);
        context = this;
        back_btn = (Button) findViewById(R.id.back_btn);
        credit_instrument_tv = (TextView) findViewById(R.id.credit_instrument_tv);
        activity_credits_value_tv = (TextView) findViewById(R.id.activity_credits_value_tv);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        empty_view = findViewById(R.id.empty_view);
    }

    /**
     * Creates pointList, which setupData then passes to the adapter.
     */
    public void initData() {
        super.initData();
        pointList = new ArrayList<>();
        pointList.clear();
    }

    public void setupView() {
        super.setupView();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        credit_instrument_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(CreditsActivity.this, getString(R.string.credits_instruction), "https://api.motorrental.example/static/credit/index.html");
            }
        });
        // Refresh empties the list at once and requests page 1, which on success replaces the
        // cached orders.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pointList.clear();
                pointAdapter.notifyDataSetChanged();
                page = 1;
                loadPoints(page, per_page);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests the next page. The field moves on only after that page has been stored,
                // so a failed load-more asks for the same page again.
                loadPoints(page + 1, per_page);
            }
        });

        recyclerView.setEmptyView(empty_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CreditsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

    }

    public void setupData() {
        super.setupData();

        // The adapter is given pointList. The item listener is empty, so rows do nothing when
        // tapped.
        pointAdapter = new PointAdapter(this, pointList, false);
        recyclerView.setAdapter(pointAdapter);

        pointAdapter.setOnItemClickListener(new PointAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Point data) {

            }
        });

        // The cached balance and orders appear before the network reply.
        getPointsDB();
        loadPoints(page, per_page);


    }

    /**
     * Cancelling in onStop means a list load still running when the screen leaves the foreground
     * is dropped, and its callbacks do not run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getHttpQueue().cancelAll(TAG);
    }


    // 从数据库中获取积分列表数据
    void getPointsDB() {
        // The balance comes only from the local user row for the id stored in MyPreference. If
        // there is no row, the text stays as the layout set it.
        user = UserDBUtil.queryUser(this, MyPreference.getInstance(this).getUserId());
        if (user != null) {
            activity_credits_value_tv.setText(user.getCredits() + "");
        }
        // Appends without clearing, which is why the error path clears pointList before calling
        // this.
        pointList.addAll(PointDBUtil.queryList(this));
        pointAdapter.notifyDataSetChanged();

    }

    // 从服务器请求积分数据
    void loadPoints(final int page, int per_page) {
        // The query always asks for type=credits. For example, page 2 sends page=2 together with
        // the shared page size.
        String url = String.format("https://api.motorrental.example/v1/user/pointOrders?type=%s&page=%d&per_page=%d", "credits", page, per_page);
        HttpJsonObjectRequest pointListRequest = new HttpJsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (HttpUrl.isDebug) {
                            Log.e(TAG, jsonObject.toString());
                        }
                        try {
                            if (jsonObject.getInt("status") == 200) {
                                // Page 1 empties the table so the cache holds only the fresh
                                // history. Later pages are appended, and the list is rebuilt from
                                // the whole table.
                                if (page == 1) {
                                    PointDBUtil.deleteAllPoint(CreditsActivity.this);
                                }
                                boolean hasMore = PointDBUtil.insertJSONArray(CreditsActivity.this, jsonObject.getJSONArray("point_orders"));
                                pointList.clear();
                                pointList.addAll(PointDBUtil.queryList(CreditsActivity.this));
                                pointAdapter.notifyDataSetChanged();
                                // Records the delivered page. The parameter shadows the field,
                                // hence the qualified name.
                                CreditsActivity.this.page = page;
                                // hasMore, returned by insertJSONArray, turns the load-more
                                // gesture on or off.
                                if (hasMore) {
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                new ErrorCodeUtil(context).showResult(jsonObject.getInt("status"), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both spinners are stopped after any outcome, including a JSONException
                        // or a non-200 status.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        if (page == 1) {
                            // A failed first page shows the cached orders again, which a refresh
                            // had taken off the list.
                            pointList.clear();
                            getPointsDB();
                        }
                        // The spinners are also stopped on network failure, after which
                        // ErrorCodeUtil shows a message for the error.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                        new ErrorCodeUtil(context).showVolleyError(volleyError);
                    }
                });
        pointListRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(pointListRequest);
    }


}
