/*
 * Shows the summer-activity balance and offers a recharge button. setupData fetches the current
 * user from the server, and if the reply has status 200 with a non-null summer_balance, the amount
 * text is replaced; otherwise it keeps its layout default. The back button finishes with a slide
 * animation, and recharge opens the summer recharge screen.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 暑期活动
 *
 */
public class HolidayActivity extends BaseActivity {
    /**
     * Used as the debug log tag and as the request tag for the user fetch.
     */
    private static final String TAG = HolidayActivity.class.getSimpleName();
    /**
     * Kept so the response listener can build ErrorCodeUtil with this activity.
     */
    private Context context;
    // UI
    private Button activity_holiday_back_btn;
    private TextView activity_holiday_amount_tv;// 我的暑期余额
    private Button activity_holiday_recharge_btn;// 暑期充值按钮

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_holiday);
        this.context = this;
        activity_holiday_back_btn = (Button) findViewById(R.id.activity_holiday_back_btn);
        activity_holiday_amount_tv = (TextView) findViewById(R.id.activity_holiday_amount_tv);
        activity_holiday_recharge_btn = (Button) findViewById(R.id.activity_holiday_recharge_btn);
    }

    @Override
    public void initData() {
        // Adds nothing to the base step; the balance comes only from the network call in
        // setupData.
        super.initData();
    }

    @Override
    public void setupView() {
        super.setupView();
        // 返回按钮
        activity_holiday_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        // 充值
        activity_holiday_recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge screen without finishing, so back returns here.
                UIHelper.showSummerRecharge(HolidayActivity.this);
            }
        });
    }

    @Override
    public void setupData() {
        super.setupData();
        // The balance is fetched each time setupData runs; no cached value is shown first.
        requestUser();
    }

    /**
     * 用户信息
     */
    private void requestUser() {
        // The GET has no request body; the balance is read from the reply's "user" object.
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.GET, "https://api.rideshare.example/v1/user", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        JSONObject user = response.getJSONObject("user");
                        // An absent or JSON-null summer_balance leaves the text as the layout sets
                        // it.
                        if (!user.isNull("summer_balance")) {
                            double summer_balance = user.getDouble("summer_balance");
                            // The double is concatenated directly, so 12.5 shows as 我的暑期余额：12.5元
                            // and 10 shows with a trailing .0.
                            activity_holiday_amount_tv.setText("我的暑期余额：" + summer_balance + "元");
                        }
                    } else {
                        // Non-200 statuses show the server message through ErrorCodeUtil.
                        new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing "user" object or bad field is only logged; the screen stays as it
                    // was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, with no message to the user, and the amount
                // text keeps its previous value.
                error.printStackTrace();
            }
        });
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }
}
