/*
 * Shows the signed-in user's wallet: cash and gift balances, deposit state and coupon count, with
 * links to the records, coupons, deposit and recharge screens. initView binds the views and
 * setupView wires the clicks and pull-to-refresh. Each onResume first paints the values cached in
 * the local database through setAccount, then sends requestUser and getCoupons. Both requests
 * carry TAG and go on the shared Volley queue; their responses write to the local database before
 * updating the screen, and each callback ends the refresh animation. onStop cancels everything
 * tagged TAG, so responses are not delivered to a stopped screen.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.CouponDBUtil;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class WalletActivity extends BaseActivity {
    /**
     * Serves as both the log tag and the request tag, so cancelAll in onStop matches the two
     * requests queued by this screen.
     */
    private static final String TAG = "WalletActivity";

    /**
     * Kept so the anonymous Volley listeners can hand the activity to the database and error
     * helpers.
     */
    private Context context;
    private Button back_btn;//返回按钮
    private TextView activity_my_wallet_record_tv, activity_wallet_my_coupon_tv,
            activity_wallet_my_deposit_tv, activity_wallet_recharge_money_tv,
            activity_wallet_present_money_tv;//文字
    private ImageView activity_my_wallet_mascot_iv;//图片
    private RelativeLayout activity_my_wallet_coupon_rl, activity_my_wallet_deposit_rl;//相对布局
    private Button activity_my_wallet_recharge_btn;//充值按钮
    private RefreshLayout refreshLayout;//刷新布局
    private User user;

    @Override
    public void initView() {
        super.initView();
        // The layout has to be set before the lookups below, which would otherwise find no views.
        setContentView(R.layout.activity_wallet);
        context = this;
        //初始化组件内容
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        back_btn = (Button) findViewById(R.id.back_btn);
        activity_my_wallet_mascot_iv = (ImageView) findViewById(R.id.activity_my_wallet_mascot_iv);
        activity_my_wallet_record_tv = (TextView) findViewById(R.id.activity_my_wallet_record_tv);
        activity_my_wallet_coupon_rl = (RelativeLayout) findViewById(R.id.activity_my_wallet_coupon_rl);
        activity_my_wallet_deposit_rl = (RelativeLayout) findViewById(R.id.activity_my_wallet_deposit_rl);
        activity_my_wallet_recharge_btn = (Button) findViewById(R.id.activity_my_wallet_recharge_btn);
        activity_wallet_recharge_money_tv = (TextView) findViewById(R.id.activity_wallet_recharge_money_tv);
        activity_wallet_present_money_tv = (TextView) findViewById(R.id.activity_wallet_present_money_tv);
        activity_wallet_my_coupon_tv = (TextView) findViewById(R.id.activity_wallet_my_coupon_tv);
        activity_wallet_my_deposit_tv = (TextView) findViewById(R.id.activity_wallet_my_deposit_tv);

    }

    @Override
    public void setupView() {
        super.setupView();
        //返回按钮，关闭当前页面
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.this.finish();
                // 实现平移动画效果
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        //跳转到交易记录
        activity_my_wallet_record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showRechargeList(WalletActivity.this);
            }
        });
        //跳转到我的优惠券
        activity_my_wallet_coupon_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showCoupon(WalletActivity.this, false, false);
            }
        });
        //跳转到我的押金
        activity_my_wallet_deposit_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user is only assigned by setAccount and stays null when the local database has
                // no row for the stored user id, and the login screen then opens; otherwise the
                // branch picks the deposit detail screen when a deposit is held, else the
                // pay-deposit screen.
                if (user == null) {
                    UIHelper.showLogin(WalletActivity.this);
                } else if (user.getDeposit() > 0) {
                    UIHelper.showDeposit(WalletActivity.this);
                } else {
                    UIHelper.showPutDeposit(WalletActivity.this);
                }

            }
        });
        //跳转到充值页面
        activity_my_wallet_recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showRecharge(WalletActivity.this);
            }
        });
        //刷新/api/v1/user和优惠券
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // The two requests run in parallel and each one calls finishRefresh, so the indicator
            // stops when the first answer arrives, not when both have.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // api/v1/user
                requestUser();
                //优惠券
                getCoupons();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Painting the cached row first gives the screen content before the network answers;
        // requestUser later calls setAccount again with the refreshed row.
        setAccount();
        // api/v1/user
        requestUser();
        //优惠券
        getCoupons();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops both response listeners from running after the activity stops, so
        // they do not update views of a hidden screen.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * 设置账户内容
     */
    void setAccount() {
        // 从本地数据库读取用户信息
        user = UserDBUtil.queryUser(this, MyPreference.getInstance(this).getUserId());
        // When no local row matches, all three text views keep whatever the layout or an earlier
        // call put there. Both balances are divided by 100 before going into the amount format
        // string.
        if (user != null) {
            //设置充值金额
            activity_wallet_recharge_money_tv.setText(String.format(getString(R.string.amount), user.getReal_balance() / 100));
            //设置赠送金额
            activity_wallet_present_money_tv.setText(String.format(getString(R.string.amount), user.getGift_balance() / 100));
            //设置个人押金状态
            if (user.getDeposit() > 0) {
                // Any positive deposit counts as paid and zero or less as unpaid, the same test
                // the deposit click uses.
                activity_wallet_my_deposit_tv.setText(getString(R.string.deposit_paid));
            } else {
                activity_wallet_my_deposit_tv.setText(getString(R.string.deposit_unpaid));
            }
        }
    }

    // api/v1/user
    void requestUser() {
        // GET for the current user. On status 200 the "user" object is parsed with Gson into a
        // User and stored through UserDBUtil. setAccount then rereads it from the database, so the
        // screen shows what the database returns rather than the parsed object.
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(
                Request.Method.GET,
                "https://api.motor-rental.example/v1/user",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //调试信息
                        if (HttpUrl.isDebug) {
                            Log.e(TAG, response.toString());
                        }
                        try {
                            // This checks the status field inside the JSON body, not the HTTP
                            // code; any other value is passed with the body's message to
                            // ErrorCodeUtil.
                            if (response.getInt("status") == HttpURLConnection.HTTP_OK) {
                                Gson gson = new GsonBuilder().create();
                                // The insert must come before setAccount, which reads from the
                                // database and would otherwise still show the old row.
                                UserDBUtil.insertUser(context, gson.fromJson(response.getString("user"), User.class));
                                //设置账户
                                setAccount();
                            } else {
                                new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field lands here after whatever the try block
                            // already did; finishRefresh below still runs.
                            e.printStackTrace();
                        }
                        //顶部刷新终止
                        refreshLayout.finishRefresh();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //打印异常信息
                        error.printStackTrace();
                        //顶部刷新终止
                        refreshLayout.finishRefresh();
                    }
                }
        );
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }

    //优惠券
    void getCoupons() {
        // GET for the usable coupons. On status 200 the local coupon table is emptied and refilled
        // from "user_coupons", and the count label is updated from "count" when that field is not
        // null; otherwise the label keeps its old text.
        JsonRequest<JSONObject> request = new HttpJsonObjectRequest(Request.Method.GET,
                "https://api.motor-rental.example/v1/user/coupons?is_avaiable=true&check_ride=true",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        //调试信息
                        if (HttpUrl.isDebug) {
                            Log.e(TAG, response.toString());
                        }
                        try {
                            // The delete runs before the array is read. If "user_coupons" is
                            // absent, getJSONArray throws after the table is already empty, and
                            // the count label is left unchanged.
                            if (response.getInt("status") == HttpURLConnection.HTTP_OK) {
                                // 清空优惠券数据库
                                CouponDBUtil.deleteAllCoupon(context);
                                // 插入优惠券
                                CouponDBUtil.insertJSONArray(context, response.getJSONArray("user_coupons"));
                                //优惠券个数不为空
                                if (!response.isNull("count")) {
                                    //设置优惠券个数
                                    activity_wallet_my_coupon_tv.setText(String.format(getString(R.string.coupon_count), response.getInt("count")));
                                }
                            } else {
                                new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //顶部刷新终止
                        refreshLayout.finishRefresh();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                //打印异常信息
                error.printStackTrace();
                //顶部刷新终止
                refreshLayout.finishRefresh();
                // Unlike requestUser, a transport error here is also reported to the user through
                // ErrorCodeUtil, after the refresh indicator has been stopped.
                new ErrorCodeUtil(context).showVolleyError(error);
            }
        });
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }
}
