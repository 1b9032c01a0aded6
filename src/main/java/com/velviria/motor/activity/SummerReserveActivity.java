/*
 * Lets a user pick a one- or two-month summer plan and a period within it, enter a school, and pay
 * through WeChat or Alipay. The month buttons post messages to the shared handler, whose calls to
 * setMonth refill duringTimeList, reset index and set amount. The grid adapter reports the chosen
 * period back through checked. The reserve button checks the school and calls toRecharge, which
 * picks WXPay or Alipay by the checked radio button; both post the same order request with the
 * chosen period's timestamps. The Alipay result comes back from a worker thread to the handler as
 * an SDK_PAY_FLAG message.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.velviria.motor.R;
import com.velviria.motor.adapter.DuringTimeAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.DuringTime;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.PayResult;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerReserveActivity extends BaseActivity implements DuringTimeAdapter.DuringTimeCallback {
    private static final String TAG = SummerReserveActivity.class.getSimpleName();
    private Context context;
    private Button back_btn;
    private Button activity_summer_reserve_btn;
    private EditText summer_reserve_school;
    private Button summer_reserve_one_month;
    private Button summer_reserve_two_month;
    private TextView summer_reserve_fee;

    private DuringTimeAdapter duringTimeAdapter;
    private List<DuringTime> duringTimeList;
    private GridView summer_during_time_grid;

    private TextView summer_reserver_protocol;

    private RadioButton summer_reserve_wechat_rb;
    private RadioButton summer_reserve_alipay_rb;

    private ProgressDialog progressDialog;
    /**
     * Registered in initData; WXPay uses it to send the PayReq built from the server's payment
     * fields, and toRecharge uses it to read the client's supported API level.
     */
    private IWXAPI msgApi;
    private PayReq req;
    /**
     * Fee in hundredths of the unit shown on screen: setMonth stores 15000 while the text shows
     * 150, and 26000 for 260. It stays zero until setMonth runs, and toRecharge rejects any value
     * of zero or less.
     */
    private int amount = 0;
    /**
     * Position of the chosen period in duringTimeList. setMonth resets it to 0 and checked
     * replaces it; both payment methods read duringTimeList.get(index) with it.
     */
    private int index = 0;

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_summer_reverse);

        context = this;

        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        activity_summer_reserve_btn = (Button) findViewById(R.id.activity_summer_reserve_btn);
        activity_summer_reserve_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the school is checked here; the amount and the payment channel are checked
                // in toRecharge.
                if (StringUtil.isBlank(summer_reserve_school.getText().toString())) {
                    Toast.makeText(context, "请填写所在学校", Toast.LENGTH_SHORT).show();
                } else {
                    toRecharge(amount);
                }
            }
        });

        summer_reserve_one_month = (Button) findViewById(R.id.summer_reserve_one_month);
        summer_reserve_two_month = (Button) findViewById(R.id.summer_reserve_two_month);

        summer_reserve_one_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the handler, so case 1 of handleMessage runs setMonth on the
                // handler's thread; the two-month button does the same with case 2.
                handler.sendEmptyMessage(1);
            }
        });

        summer_reserve_two_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2);
            }
        });

        summer_reserve_school = (EditText) findViewById(R.id.summer_reserve_school);
        summer_reserve_fee = (TextView) findViewById(R.id.summer_reserve_fee);
        summer_reserver_protocol = (TextView) findViewById(R.id.summer_reserver_protocol);

        summer_during_time_grid = (GridView) findViewById(R.id.summer_during_time_grid);

        summer_reserve_wechat_rb = (RadioButton) findViewById(R.id.summer_reserve_wechat_rb);
        summer_reserve_alipay_rb = (RadioButton) findViewById(R.id.summer_reserve_alipay_rb);

        summer_reserver_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(SummerReserveActivity.this, "暑期充值协议", "https://api.motor-rental.example/static/agreement/summer_instruction.html");
            }
        });

        summer_reserve_wechat_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each radio listener checks its own button and unchecks the other, so after any
                // click exactly one channel is selected for toRecharge to read.
                summer_reserve_wechat_rb.setChecked(true);
                summer_reserve_alipay_rb.setChecked(false);
            }
        });

        summer_reserve_alipay_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                summer_reserve_wechat_rb.setChecked(false);
                summer_reserve_alipay_rb.setChecked(true);
            }
        });
    }

    @Override
    public void initData() {
        // The adapter gets this same list instance and this activity as its callback, so the clear
        // and add calls in setMonth appear after notifyDataSetChanged, and selections arrive in
        // checked.
        duringTimeList = new ArrayList<>();
        duringTimeAdapter = new DuringTimeAdapter(this, duringTimeList, index, this);
        summer_during_time_grid.setAdapter(duringTimeAdapter);

        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // Opens on the one-month plan, so the fee text, the periods and amount are set without a
        // button press.
        handler.sendEmptyMessage(1);
    }

    /**
     * Created as a field with no Looper argument, so it is bound to the looper of the thread that
     * builds the activity. It handles both the month switches and the Alipay result posted from
     * the payment thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setMonth(1);
                    break;
                case 2:
                    setMonth(2);
                    break;
                // PayResult parses the raw string that PayTask.pay returned. Only the success
                // status opens the address screen and closes this one; every other status shows a
                // toast and leaves the screen open, so the user can pay again.
                case SDK_PAY_FLAG: {
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        UIHelper.showSummerAddress(SummerReserveActivity.this);
                        finish();
                        overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(context, "当前网络异常", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(context, "已取消支付", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "支付失败,交易状态码为:" + resultStatus, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }

    };

    /**
     * Rebuilds the plan state. It clears the periods, resets index to 0 and tells the adapter,
     * then restyles both month buttons so the chosen one is filled. It sets the fee text and
     * amount and adds the periods. For month 1 that is three one-month windows with the first
     * marked checked; for month 2 it is a single window. Any other value leaves the list empty and
     * amount unchanged, and notifyDataSetChanged still runs.
     */
    void setMonth(int month) {
        duringTimeList.clear();
        index = 0;
        duringTimeAdapter.setChecked(index);
        if (month == 1) {
            summer_reserve_one_month.setBackground(getResources().getDrawable(R.drawable.btn_round_corners_orange));
            summer_reserve_two_month.setBackground(getResources().getDrawable(R.drawable.stroke_summer_recharge_orange));
            summer_reserve_one_month.setTextColor(getResources().getColor(R.color.textColorWhite));
            summer_reserve_two_month.setTextColor(getResources().getColor(R.color.colorGrayDark));
            summer_reserve_fee.setText("需支付费用：150元");
            amount = 15000;
            // Each DuringTime holds a position, a label, the start and end values later sent as
            // start_timestamp and end_timestamp, and whether it starts checked. The first window's
            // end is one below the third window's start, so those two meet without overlapping.
            duringTimeList.add(new DuringTime(0, "07.01-07.31", 1530374400L, 1533052799L, true));
            duringTimeList.add(new DuringTime(1, "07.15-08.15", 1531584000L, 1534348799L, false));
            duringTimeList.add(new DuringTime(2, "08.01-08.31", 1533052800L, 1535731199L, false));
        } else if (month == 2) {
            summer_reserve_one_month.setBackground(getResources().getDrawable(R.drawable.stroke_summer_recharge_orange));
            summer_reserve_two_month.setBackground(getResources().getDrawable(R.drawable.btn_round_corners_orange));
            summer_reserve_one_month.setTextColor(getResources().getColor(R.color.colorGrayDark));
            summer_reserve_two_month.setTextColor(getResources().getColor(R.color.textColorWhite));
            summer_reserve_fee.setText("需支付费用：260元");
            amount = 26000;
            duringTimeList.add(new DuringTime(0, "07.01-08.31", 1530374400L, 1535731199L, true));
        }
        duringTimeAdapter.notifyDataSetChanged();
    }

    /**
     * Stores recharge type 3 in preferences before any check, so it is written even when the
     * amount is rejected or no payment starts. For WeChat, the installed client must report an API
     * level at least that constant, or only a toast is shown. If neither radio button is checked,
     * nothing is sent.
     */
    void toRecharge(int amount) {
        MyPreference.getInstance(context).putRechargeType(3);
        if (amount <= 0) {
            Toast.makeText(context, getString(R.string.recharge_invalid_topup_amount), Toast.LENGTH_SHORT).show();
        } else {
            if (summer_reserve_wechat_rb.isChecked()) {
                // 微信客户端支持支付所需的最低 API 版本
                boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
                if (isPaySupported) {
                    WXPay(amount);
                } else {
                    Toast.makeText(context, getString(R.string.uninstalled_wechat_client), Toast.LENGTH_SHORT).show();
                }
            } else if (summer_reserve_alipay_rb.isChecked()) {
                Alipay(amount);
            }
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and posts the order with channel weixin. On
     * a 200 status it copies the payment fields into a PayReq and hands it to the WeChat client;
     * any other status goes to ErrorCodeUtil with the server's message.
     */
    void WXPay(int amount) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.recharge_get_payment));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Map<String, Object> param = new HashMap<>();
        param.put("amount", amount);
        param.put("channel", "weixin");
        // The period at index supplies the time range; index is 0 after each setMonth unless
        // checked has changed it since.
        param.put("start_timestamp", duringTimeList.get(index).getStart_time());
        param.put("end_timestamp", duringTimeList.get(index).getEnd_time());
        param.put("school", summer_reserve_school.getText().toString());

        JSONObject jsonObject = new JSONObject(param);
        JsonRequest<JSONObject> orderRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motor-rental.example/v1/user/long_rent", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        JSONObject payment = response.getJSONObject("payment");
                        req = new PayReq();
                        req.appId = payment.getString("appid");
                        req.partnerId = payment.getString("partnerid");
                        req.prepayId = payment.getString("prepayid");
                        req.nonceStr = payment.getString("noncestr");
                        req.timeStamp = payment.getString("timestamp");
                        req.packageValue = payment.getString("package");
                        req.sign = payment.getString("sign");
                        req.extData = "Android";
                        msgApi.sendReq(req);
                    } else {
                        new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try, so the dialog is dismissed on a 200 status, on another
                // status, and on a JSONException alike; the error listener dismisses it for
                // network failures.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                new ErrorCodeUtil(context).showVolleyError(error);
                progressDialog.dismiss();
            }
        });

        // The tag lets the shared queue cancel this request by TAG.
        orderRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(orderRequest);
    }

    /**
     * Sends the same order body as WXPay, with channel alipay. Here payment is read as a plain
     * string of order info, which AlipayResult passes to PayTask.
     */
    void Alipay(int amount) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.recharge_get_payment));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Map<String, Object> param = new HashMap<>();
        param.put("amount", amount);
        param.put("channel", "alipay");
        param.put("start_timestamp", duringTimeList.get(index).getStart_time());
        param.put("end_timestamp", duringTimeList.get(index).getEnd_time());
        param.put("school", summer_reserve_school.getText().toString());

        JSONObject jsonObject = new JSONObject(param);
        JsonRequest<JSONObject> orderRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motor-rental.example/v1/user/long_rent", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        final String payInfo = response.getString("payment");
                        AlipayResult(payInfo);
                    } else {
                        new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                new ErrorCodeUtil(context).showVolleyError(error);
                progressDialog.dismiss();
            }
        });

        orderRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(orderRequest);
    }

    /**
     * The what value for Alipay result messages, kept apart from 1 and 2, which the handler uses
     * for month switches.
     */
    private static final int SDK_PAY_FLAG = 20001;

    /**
     * PayTask.pay blocks until the Alipay flow ends, so each call starts a new thread for it. The
     * result reaches the screen only as an SDK_PAY_FLAG message parsed in handleMessage. The
     * dialog in Alipay is dismissed when the order response arrives, not when payment finishes.
     */
    private void AlipayResult(final String payInfo) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask alipay = new PayTask(SummerReserveActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 在子线程中调起支付，结果通过 handler 返回
        payThread.start();
    }

    /**
     * Adapter callback for a chosen period cell. It stores index for the next payment request and
     * redraws the grid with that cell checked.
     */
    @Override
    public void checked(int index) {
        this.index = index;
        duringTimeAdapter.setChecked(index);
        duringTimeAdapter.notifyDataSetChanged();
    }
}
