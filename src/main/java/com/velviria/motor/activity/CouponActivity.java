/*
 * Shows the user's coupons in a paged, pull-to-refresh list. When opened with the selectCoupon
 * extra, it lets the user pick one and returns its id as the activity result. Cached rows from
 * CouponDBUtil appear first. loadCoupons then fetches pages from the server, stores them in the
 * database and rebuilds couponList from the whole table, so the adapter mirrors the cache. The
 * page field, the selectExpired tab flag and the list are shared by refresh, load-more, the tab
 * handler and couponExchange; all of them except load-more restart from page 1. couponAdapter is
 * created in setupData, and the listeners and loadCoupons depend on it existing.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.CouponAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Coupon;
import com.velviria.motor.db.CouponDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {
    /**
     * Used as the tag for the debug log lines and for every request this screen queues, so
     * onDestroy can cancel them as a group.
     */
    private final static String TAG = "CouponActivity";
    private CouponAdapter couponAdapter;
    /**
     * Backing list for CouponAdapter. It is only cleared and refilled in place, never reassigned,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<Coupon> couponList;

    /**
     * Created anew by each couponExchange call and dismissed in both its response path and its
     * error path.
     */
    private ProgressDialog progressDialog = null;
    private Context context;

    /**
     * Read from the intent in initData. When true, the screen acts as a picker: the code box and
     * tab bar are hidden, the no-coupon option is shown, and item taps return a coupon id.
     */
    private static boolean selectCoupon;     //title是否显示  优惠券列表

    private Button back_btn;

    private TextView coupon_title;
    private EditText coupon_code_edit;
    private LinearLayout coupon_code_edit_ly;
    private LinearLayout coupon_list_status_ly;
    private Button coupon_exchange_btn;
    private TextView coupon_nonuse_tv;
    private TextView coupon_instruction_tv;
    private RelativeLayout coupon_available_rl;
    private RelativeLayout coupon_expired_rl;
    private TextView coupon_available_tv;
    private TextView coupon_expired_tv;
    private View coupon_available_indicator;
    private View coupon_expired_indicator;

    private RefreshLayout refreshLayout;

    private View empty_view;
    private EmptyRecyclerView recyclerView;

    /**
     * 1-based page counter shared by refresh, load-more, tab switch and exchange. Each of those
     * resets it to 1 except load-more, which asks for the next page and moves the counter on only
     * once that page has arrived.
     */
    private int page = 1;
    /**
     * Page size sent with every list request.
     */
    private int per_page = 20;
    /**
     * Reset to false in initData and flipped by the tab handler. When true, loadCoupons asks for
     * expired coupons, and this takes priority over check_ride.
     */
    private static boolean selectExpired;     //切换过期和未过期
    /**
     * Taken from the check_ride extra. On the available tab it adds check_ride=true to the query.
     */
    private static boolean check_ride;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_coupon);
        context = this;
        back_btn = (Button) findViewById(R.id.back_btn);
        coupon_title = (TextView) findViewById(R.id.coupon_title);
        coupon_code_edit_ly = (LinearLayout) findViewById(R.id.coupon_code_edit_ly);
        coupon_code_edit = (EditText) findViewById(R.id.coupon_code_edit);
        coupon_exchange_btn = (Button) findViewById(R.id.coupon_exchange_btn);
        coupon_nonuse_tv = (TextView) findViewById(R.id.coupon_nonuse_tv);
        coupon_instruction_tv = (TextView) findViewById(R.id.coupon_instruction_tv);
        coupon_list_status_ly = (LinearLayout) findViewById(R.id.coupon_list_status_ly);
        coupon_available_rl = (RelativeLayout) findViewById(R.id.coupon_available_rl);
        coupon_expired_rl = (RelativeLayout) findViewById(R.id.coupon_expired_rl);
        coupon_available_tv = (TextView) findViewById(R.id.coupon_available_tv);
        coupon_expired_tv = (TextView) findViewById(R.id.coupon_expired_tv);
        coupon_available_indicator = findViewById(R.id.coupon_available_indicator);
        coupon_expired_indicator = findViewById(R.id.coupon_expired_indicator);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        empty_view = findViewById(R.id.empty_view);
        ((TextView) empty_view.findViewById(R.id.tv_empty)).setText(R.string.coupon_is_empty);
    }

    /**
     * Creates couponList, which setupData then passes to the adapter, so this has to run before
     * setupData.
     */
    public void initData() {
        super.initData();
        couponList = new ArrayList<>();
        couponList.clear();
        // Both flags are static, so they keep the values from the most recent launch until the
        // next initData or tab switch sets them again.
        selectCoupon = getIntent().getBooleanExtra("selectCoupon", false);
        check_ride = getIntent().getBooleanExtra("check_ride", false);

        // Every launch starts on the available tab.
        selectExpired = false;
    }

    /**
     * Picker mode and normal mode show opposite sets of views: the picker hides the exchange box
     * and the tab bar and shows the no-coupon option.
     */
    public void setupView() {
        super.setupView();
        if (selectCoupon) {
            coupon_title.setText(getString(R.string.select_coupon_title));
            coupon_code_edit_ly.setVisibility(View.GONE);
            coupon_nonuse_tv.setVisibility(View.VISIBLE);
            coupon_list_status_ly.setVisibility(View.GONE);
        } else {
            coupon_title.setText(getString(R.string.coupon_title));
            coupon_code_edit_ly.setVisibility(View.VISIBLE);
            coupon_nonuse_tv.setVisibility(View.GONE);
            coupon_list_status_ly.setVisibility(View.VISIBLE);
        }
        // Backing out still reports RESULT_OK, with coupon_id -1. The no-coupon option sends 0 and
        // a chosen coupon sends its own id, so a caller can tell the three outcomes apart.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("coupon_id", -1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        coupon_exchange_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String couponCode = coupon_code_edit.getText().toString();
                // Codes that StringUtil.isBlank rejects get a toast here, and no request is sent
                // for them.
                if (StringUtil.isBlank(couponCode)) {
                    Toast.makeText(context, getString(R.string.coupon_code_is_null), Toast.LENGTH_SHORT).show();
                } else {
                    couponExchange(couponCode);
                }
            }
        });
        coupon_nonuse_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is only visible in picker mode, and this check also makes a click do
                // nothing outside it.
                if (selectCoupon) {
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.dialog_return_confirm_title))
                            .setMessage(getString(R.string.dialog_return_confirm_content))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.dialog_return_confirm_action_cancel), null)
                            .setPositiveButton(getString(R.string.dialog_return_confirm_action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // 0 means "use no coupon", distinct from the -1 sent by the
                                    // back button.
                                    bundle.putInt("coupon_id", 0);
                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                                }
                            })
                            .show();
                }

            }
        });
        // Both tabs go through the handler, which sets the flag, resets the list and reloads page
        // 1. Message 20000 selects the available tab and 20001 the expired tab.
        coupon_available_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(20000);
            }
        });
        coupon_expired_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(20001);
            }
        });

        coupon_instruction_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(CouponActivity.this, getString(R.string.coupon_instruction), "https://api.motorrental.example/static/agreement/coupon_instruction.html");
            }
        });

        // Clearing before the request empties the screen at once. If page 1 succeeds, it also
        // wipes the coupon table, so old rows do not survive a refresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                couponList.clear();
                couponAdapter.notifyDataSetChanged();
                page = 1;
                loadCoupons(page, per_page);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Asks for the next page; the shared field moves on only when that page arrives,
                // so a failed load-more asks for the same page again.
                loadCoupons(page + 1, per_page);
            }
        });

        // When there are no rows, EmptyRecyclerView shows empty_view, whose text initView set to
        // the empty-coupon message.
        recyclerView.setEmptyView(empty_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CouponActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

    }

    /**
     * Builds the adapter over couponList, then shows the cached coupons at once and requests page
     * 1, whose reply replaces the cache.
     */
    public void setupData() {
        super.setupData();

        couponAdapter = new CouponAdapter(this, couponList);
        recyclerView.setAdapter(couponAdapter);

        couponAdapter.setOnItemClickListener(new CouponAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, final Coupon data, final int position) {
                // Taps only act in picker mode. setCheck marks the tapped row before the confirm
                // dialog opens. Cancel clears the mark with -1, and OK returns the coupon's id.
                if (selectCoupon) {
                    couponAdapter.setCheck(position);
                    new AlertDialog.Builder(context)
                            .setTitle(getString(R.string.dialog_return_confirm_title))
                            .setMessage(getString(R.string.dialog_return_confirm_content))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.dialog_return_confirm_action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    couponAdapter.setCheck(-1);
                                }
                            })
                            .setPositiveButton(getString(R.string.dialog_return_confirm_action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("coupon_id", data.getId());
                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                                }
                            })
                            .show();
                }

            }
        });

        // Cached rows are loaded first so the list is not blank while the network request is in
        // flight.
        getCouponsDB();
        loadCoupons(page, per_page);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with TAG, both list loads and exchanges, so no callback
        // runs against a destroyed screen.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    // 从数据库中获取优惠券列表数据
    void getCouponsDB() {
        // Appends without clearing, so callers must start from an empty list. Here it runs right
        // after initData has created a new one.
        couponList.addAll(CouponDBUtil.queryList(this));
        couponAdapter.notifyDataSetChanged();

    }

    // 从服务器请求优惠券数据
    void loadCoupons(final int page, int per_page) {
        // The URL depends on state: the expired tab wins over check_ride, and otherwise the
        // available list is requested. For example, page 3 on the expired tab sends
        // page=3&per_page=20 on the expired query.
        String url = String.format("https://api.motorrental.example/v1/user/coupons?is_avaiable=true&page=%d&per_page=%d", page, per_page);
        if (selectExpired) {
            url = String.format("https://api.motorrental.example/v1/user/coupons?is_expired=true&page=%d&per_page=%d", page, per_page);
        } else if (check_ride) {
            url = String.format("https://api.motorrental.example/v1/user/coupons?is_avaiable=true&check_ride=true&page=%d&per_page=%d", page, per_page);
        }
        // The page parameter shadows the field, so the callbacks see the page that was requested,
        // not whatever the field holds when the reply arrives.
        HttpJsonObjectRequest couponListRequest = new HttpJsonObjectRequest(Request.Method.GET,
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
                                // Page 1 empties the table before inserting, so the cache then
                                // holds only this list. Later pages add to it.
                                if (page == 1) {
                                    CouponDBUtil.deleteAllCoupon(CouponActivity.this);
                                }
                                // insertJSONArray stores the rows and reports whether more pages
                                // may follow. The list is then rebuilt from the whole table, so
                                // after page 2 it shows pages 1 and 2 together.
                                boolean hasMore = CouponDBUtil.insertJSONArray(CouponActivity.this, jsonObject.getJSONArray("user_coupons"));
                                couponList.clear();
                                couponList.addAll(CouponDBUtil.queryList(CouponActivity.this));
                                couponAdapter.notifyDataSetChanged();
                                // The field moves to the delivered page only here, on success. For
                                // example, with page 2 shown, a load-more requests page 3 and sets
                                // the field to 3 once it arrives; if it fails, the field stays at
                                // 2.
                                CouponActivity.this.page = page;
                                // hasMore switches the load-more gesture on or off, so after the
                                // last page the user cannot pull for more.
                                if (hasMore) {
                                    refreshLayout.setEnableLoadmore(true);
                                } else {
                                    refreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                // Any status other than 200 is passed to ErrorCodeUtil with the
                                // server's message, and the list, cache and page stay as they
                                // were.
                                new ErrorCodeUtil(context).showResult(jsonObject.getInt("status"), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both spinners are stopped whatever the outcome, including a
                        // JSONException, so the refresh header and load-more footer do not stay
                        // spinning.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure leaves the list and the page field as they were, and
                        // ErrorCodeUtil reports the error.
                        volleyError.printStackTrace();
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefresh();
                        new ErrorCodeUtil(context).showVolleyError(volleyError);
                    }
                });
        couponListRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(couponListRequest);
    }

    // 兑换优惠券
    private void couponExchange(String couponCode) {
        // The code is sent as a JSON body holding the single field coupon_code.
        Map<String, String> params = new HashMap<>();
        params.put("coupon_code", couponCode);
        JSONObject jsonObject = new JSONObject(params);
        // The dialog is modal and cannot be cancelled, which blocks further taps, including a
        // second exchange, until the reply or the error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(Request.Method.POST,
                "https://api.motorrental.example/v1/user/exchange",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (HttpUrl.isDebug) {
                            Log.e(TAG, jsonObject.toString());
                        }
                        try {
                            // On success the list restarts from page 1, so the new coupon appears
                            // once the reload lands. The input box is emptied and a toast confirms
                            // the exchange.
                            if (jsonObject.getInt("status") == 200) {
                                couponList.clear();
                                couponAdapter.notifyDataSetChanged();
                                page = 1;
                                loadCoupons(page, per_page);
                                coupon_code_edit.setText("");
                                Toast.makeText(context, getString(R.string.coupon_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                new ErrorCodeUtil(context).showResult(jsonObject.getInt("status"), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        volleyError.printStackTrace();
                        new ErrorCodeUtil(context).showVolleyError(volleyError);
                    }
                });
        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }

    // 切换可用和过期的 tab
    private Handler handler = new Handler() {
        // Runs on the thread that built the activity, from messages posted by the tab clicks. Each
        // case restyles both tabs, sets selectExpired, passes that flag to the adapter's
        // setShowStatus, empties the list and loads page 1 of the chosen kind.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20000:
                    coupon_available_tv.setTextColor(getResources().getColor(R.color.colorGrayDark));
                    coupon_expired_tv.setTextColor(getResources().getColor(R.color.colorGray));
                    coupon_available_indicator.setVisibility(View.VISIBLE);
                    coupon_expired_indicator.setVisibility(View.INVISIBLE);
                    selectExpired = false;
                    couponAdapter.setShowStatus(selectExpired);
                    couponList.clear();
                    couponAdapter.notifyDataSetChanged();
                    page = 1;
                    loadCoupons(page, per_page);
                    break;
                case 20001:
                    coupon_available_tv.setTextColor(getResources().getColor(R.color.colorGray));
                    coupon_expired_tv.setTextColor(getResources().getColor(R.color.colorGrayDark));
                    coupon_available_indicator.setVisibility(View.INVISIBLE);
                    coupon_expired_indicator.setVisibility(View.VISIBLE);
                    selectExpired = true;
                    couponAdapter.setShowStatus(selectExpired);
                    couponList.clear();
                    couponAdapter.notifyDataSetChanged();
                    page = 1;
                    loadCoupons(page, per_page);
                    break;

            }
        }
    };

}
