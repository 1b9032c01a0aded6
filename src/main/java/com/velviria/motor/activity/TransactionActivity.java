/*
 * Shows the user's order history as a paged list with pull-to-refresh and load-more, backed by a
 * local database. setupData first fills the list from the database, then asks for page 1. Each
 * successful page is inserted into the database and the whole list is reloaded from it, so the
 * list always mirrors the stored rows. Refresh empties the list and asks for page 1, which clears
 * the stored rows before inserting; load-more asks for page + 1. The page field and the load-more
 * switch change only on a 200 response.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.TransactionAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Transaction;
import com.velviria.motor.db.TransactionDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends BaseActivity {
    private static final String TAG = TransactionActivity.class.getSimpleName();
    private Context context;
    private Button activity_transaction_list_back_btn;
    private RefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private View empty_view;
    private TransactionAdapter transactionAdapter;
    private List<Transaction> transactionList;
    /**
     * Last page loaded with a 200 status; it starts at 1 and only loadTransactions changes it.
     */
    private int page = 1;
    /**
     * Page size sent as per_page with each request.
     */
    private int per_page = 20;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_transaction);
        context = this;
        activity_transaction_list_back_btn = (Button) findViewById(R.id.activity_transaction_list_back_btn);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        empty_view = findViewById(R.id.empty_view);
    }

    @Override
    public void initData() {
        super.initData();
        transactionList = new ArrayList<>();
        transactionList.clear();
    }

    @Override
    public void setupView() {
        super.setupView();

        activity_transaction_list_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Empties the list on screen at once; this relies on setupData having created
                // transactionAdapter before a refresh fires.
                transactionList.clear();
                transactionAdapter.notifyDataSetChanged();
                page = 1;
                loadTransactions(page, per_page);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the next page; page moves forward only when that page arrives, so a
                // failed load-more asks for the same page again.
                loadTransactions(page + 1, per_page);
            }
        });

        recyclerView.setEmptyView(empty_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void setupData() {
        super.setupData();
        transactionAdapter = new TransactionAdapter(this, transactionList);
        recyclerView.setAdapter(transactionAdapter);
        transactionAdapter.setOnItemClickListener(new TransactionAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Transaction data) {
            }
        });

        getTransactionsDB();
        // Cached rows are shown first and are then replaced when page 1 arrives.
        loadTransactions(page, per_page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with TAG, so no callbacks reach the views after the
        // screen is destroyed.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    void getTransactionsDB() {
        transactionList.addAll(TransactionDBUtil.queryList(this));
        transactionAdapter.notifyDataSetChanged();
    }

    /**
     * The page parameter shadows the field, so the callback writes the field through
     * TransactionActivity.this. Example: with page at 2, load-more asks for 3; on a 200 status its
     * orders go into the database, the list is reloaded, and page becomes 3.
     */
    void loadTransactions(final int page, int per_page) {
        String url = String.format("https://api.motor-rental.example/v1/user/orders?page=%d&per_page=%d", page, per_page);
        JsonRequest<JSONObject> transactionRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                (JSONObject response) -> {
                    if (HttpUrl.isDebug)
                        Log.e(TAG, response.toString());
                    try {
                        if (response.getInt("status") == 200) {
                            if (page == 1) {
                                // Only a first-page answer clears the stored rows, so a refresh
                                // drops rows the server no longer returns while later pages add to
                                // them.
                                TransactionDBUtil.deleteAllTransaction(this);
                            }
                            // The value returned by insertJSONArray decides whether load-more
                            // stays enabled for the next pull.
                            boolean isHasMore =
                                    TransactionDBUtil.insertJSONArray(
                                            this, response.getJSONArray("orders"));
                            // The list is rebuilt from the database rather than appended to, so
                            // its order and contents follow what queryList returns.
                            transactionList.clear();
                            transactionList.addAll(TransactionDBUtil.queryList(this));
                            transactionAdapter.notifyDataSetChanged();
                            TransactionActivity.this.page = page;
                            if (isHasMore) {
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        } else
                            new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sits outside the try, so both indicators stop on a non-200 status and on a
                    // JSONException too; the error listener stops them as well.
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                },
                (VolleyError error) -> {
                    error.printStackTrace();
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                    new ErrorCodeUtil(context).showVolleyError(error);
                });
        transactionRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(transactionRequest);
    }
}
