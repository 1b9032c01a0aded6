/*
 * Shows preset top-up amounts, turns the chosen yuan amount into cents and asks the server for
 * payment data for WeChat Pay or Alipay, then passes that data to the matching payment SDK. The
 * preset list is first filled from the local RechargeAmountDBUtil table, then replaced by a GET of
 * prepaid_gifts that also rewrites that table; pull-to-refresh repeats the GET. The confirm button
 * goes through toRecharge to WXPay or Alipay, which POST the same endpoint with different channel
 * values. Alipay's blocking pay call runs on its own thread and reports back through handler.
 * Every request carries TAG so onDestroy can cancel it.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.RechargeGridAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.RechargeAmount;
import com.velviria.motor.db.RechargeAmountDBUtil;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recharge screen: the user picks a preset amount or types one, chooses WeChat Pay or Alipay, and
 * the server returns the payment data for that channel. Amounts go to the server in cents; the
 * text field holds yuan.
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Serves as the log tag and as the Volley request tag; all three requests in this class set
     * it, and onDestroy cancels by it.
     */
    private static final String TAG = RechargeActivity.class.getSimpleName();
    private Button back_btn;
    private Context context;
    private EditText activity_recharge_amount_et;
    private GridView activity_recharge_gridview;
    private RadioButton activity_recharge_wechat_rb;
    private RadioButton activity_recharge_alipay_rb;
    private TextView activity_recharge_tip_tv;
    private Button activity_recharge_ok_btn;
    private RefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private RechargeGridAdapter rechargeGridAdapter;
    /**
     * Only ever changed in place with clear and addAll, and each change is followed by
     * notifyDataSetChanged on the adapter built from it in setupData; grid clicks read amounts
     * from it by position.
     */
    private List<RechargeAmount> rechargeAmountList;
    // 微信
    private IWXAPI msgApi;
    /**
     * Rebuilt from each successful WeChat recharge response; no other code in this class reads it.
     */
    private PayReq req;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_recharge);
        context = this;
        refreshLayout = findViewById(R.id.refreshLayout);
        back_btn = findViewById(R.id.back_btn);
        activity_recharge_amount_et = findViewById(R.id.activity_recharge_amount_et);
        activity_recharge_gridview = findViewById(R.id.activity_recharge_gridview);
        activity_recharge_wechat_rb = findViewById(R.id.activity_recharge_wechat_rb);
        activity_recharge_alipay_rb = findViewById(R.id.activity_recharge_alipay_rb);
        activity_recharge_tip_tv = findViewById(R.id.activity_recharge_tip_tv);
        activity_recharge_ok_btn = findViewById(R.id.activity_recharge_ok_btn);
    }

    @Override
    public void initData() {
        super.initData();
        rechargeAmountList = new ArrayList<>();
        rechargeAmountList.clear();
        // 微信
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // Registers this app's id on the WeChat API object before any PayReq is sent through it.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void setupView() {
        super.setupView();
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RechargeActivity.this.finish();
                RechargeActivity.this.overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        // The two radio buttons are kept exclusive by hand: each click checks one and unchecks the
        // other, so toRecharge sees at most one of them checked after a click. Before any click,
        // the layout's initial state decides the channel.
        activity_recharge_wechat_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity_recharge_wechat_rb.setChecked(true);
                activity_recharge_alipay_rb.setChecked(false);
            }
        });
        activity_recharge_alipay_rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity_recharge_wechat_rb.setChecked(false);
                activity_recharge_alipay_rb.setChecked(true);
            }
        });
        activity_recharge_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the highlight to the tapped cell and redraws; the amount itself is then
                // taken only from the text field, so editing the text after a tap changes what is
                // paid while the highlight stays.
                rechargeGridAdapter.setCheck(position);
                rechargeGridAdapter.notifyDataSetChanged();
                // Preset amounts are stored in cents, so 500 shows as "5" and 550 as "5.5".
                activity_recharge_amount_et.setText(BigDecimal.valueOf(rechargeAmountList.get(position).getAmount() / 100.0).stripTrailingZeros().toPlainString());
            }
        });
        activity_recharge_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the text field is read, whatever cell is highlighted. Empty text stops
                // here; zero or negative amounts are stopped in toRecharge. Math.rint in the
                // conversion matters because 0.29 * 100 evaluates to 28.999999999999996, which a
                // plain int cast would turn into 28, while rint gives 29.
                String amount = activity_recharge_amount_et.getText().toString();
                if (StringUtil.isEmpty(amount)) {
                    Toast.makeText(RechargeActivity.this, getString(R.string.recharge_invalid_topup_amount), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Converts yuan to cents, so "12" becomes 1200 and "12.5" becomes 1250.
                toRecharge((int) Math.rint(Double.parseDouble(amount) * 100));
            }
        });
        // Pull-to-refresh runs the same GET as setupData, which replaces the list and the stored
        // table on success.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getPrepaid();
            }

        });
        // The span makes part of the tip text open the recharge agreement page in UIHelper's HTML
        // view; which characters become clickable is decided by StringUtil.setSpanString.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(RechargeActivity.this, getString(R.string.setting_charge_agreement), "https://api.service.example/static/agreement/recharge_protocol.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {//去掉下划线
                ds.setColor(RechargeActivity.this.getResources().getColor(R.color.colorBlue));
                ds.setUnderlineText(false);
            }
        };
        activity_recharge_tip_tv.setText(StringUtil.setSpanString(clickableSpan, getString(R.string.recharge_tip), activity_recharge_tip_tv));
    }

    @Override
    public void setupData() {
        super.setupData();
        // Needs the list from initData and the grid from initView. The cached rows appear at once,
        // and the network result replaces them when it returns.
        rechargeGridAdapter = new RechargeGridAdapter(context, rechargeAmountList);
        activity_recharge_gridview.setAdapter(rechargeGridAdapter);
        // Order matters: getPrepaidDB calls notifyDataSetChanged on rechargeGridAdapter, so the
        // adapter must exist; it appends to the list, and getPrepaid clears the list before
        // reloading, so rows are not shown twice.
        getPrepaidDB();
        getPrepaid();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //客户端主动停止请求
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with TAG. Callbacks then do not touch this screen's views
        // or dialog after it is destroyed.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * Adds the stored rows without clearing first, so a second call on a filled list would show
     * each row twice.
     */
    void getPrepaidDB() {
        rechargeAmountList.addAll(RechargeAmountDBUtil.queryList(this));
        rechargeGridAdapter.notifyDataSetChanged();
    }

    //网络请求充值金额
    void getPrepaid() {
        // On status 200 the local table is emptied, refilled from the prepaid_gift array, and the
        // list is reloaded from the table rather than from the JSON, so the grid shows exactly
        // what was stored. Any other status shows the server's message; a JSONException only
        // prints its stack trace and leaves the list unchanged.
        JsonRequest<JSONObject> mJsonRequest = new HttpJsonObjectRequest(Request.Method.GET, "https://api.service.example/v1/prepaid_gifts", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) {
                    Log.e(TAG, response.toString());
                }
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        RechargeAmountDBUtil.deleteAllRechargeAmount(RechargeActivity.this);
                        RechargeAmountDBUtil.insertJSONArray(RechargeActivity.this, response.getJSONArray("prepaid_gift"));
                        rechargeAmountList.clear();
                        rechargeAmountList.addAll(RechargeAmountDBUtil.queryList(RechargeActivity.this));
                        rechargeGridAdapter.notifyDataSetChanged();
                    } else {
                        new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try/catch so the refresh indicator also stops after a JSON error;
                // the error listener stops it too.
                refreshLayout.finishRefresh();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorCodeUtil(context).showVolleyError(error);
                refreshLayout.finishRefresh();
            }
        });
        mJsonRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(mJsonRequest);
    }

    /**
     * Recharge type 2 is stored before the amount check, so it is written even when the amount is
     * rejected. With a positive amount, the checked radio button picks the channel; if neither is
     * checked nothing is sent and no message appears.
     */
    void toRecharge(int amount) {
        MyPreference.getInstance(this).putRechargeType(2);
        if (amount <= 0) {
            Toast.makeText(RechargeActivity.this, getString(R.string.recharge_invalid_topup_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity_recharge_wechat_rb.isChecked()) {
            // 检测微信客户端是否支持支付
            boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 0x22000001;
            if (isPaySupported) {
                WXPay(amount);
            } else {
                Toast.makeText(RechargeActivity.this, getString(R.string.uninstalled_wechat_client), Toast.LENGTH_SHORT).show();
            }
        } else if (activity_recharge_alipay_rb.isChecked()) {
            Alipay(amount);
        }
    }

    //网络请求微信充值
    void WXPay(int amount) {
        // The dialog cannot be cancelled, so the screen stays blocked until a callback dismisses
        // it; both callbacks do, the success path also after a JSON error. Each call makes a new
        // dialog and overwrites progressDialog. The body holds the amount in cents and channel
        // weixin, so 12.5 yuan sends amount 1250.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.recharge_get_payment));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("amount", amount);
        params.put("channel", "weixin");
        JSONObject requestObject = new JSONObject(params);
        JsonRequest<JSONObject> mJsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/recharge", requestObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                if (HttpUrl.isDebug) {
                    Log.e(TAG, result.toString());
                }
                try {
                    int status = result.getInt("status");
                    if (status == 200) {
                        // The payment fields are copied one to one into PayReq; if any is missing
                        // a JSONException is thrown before sendReq, so nothing reaches WeChat and
                        // a parse-error toast appears.
                        JSONObject payment = result.getJSONObject("payment");
                        req = new PayReq();
                        req.appId = payment.getString("appid");
                        req.partnerId = payment.getString("partnerid");
                        req.prepayId = payment.getString("prepayid");
                        req.nonceStr = payment.getString("noncestr");
                        req.timeStamp = payment.getString("timestamp");
                        req.packageValue = payment.getString("package");
                        req.sign = payment.getString("sign");
                        req.extData = "Android";
                        // Hands the request to the WeChat client and returns; no code in this
                        // class receives the WeChat payment outcome, and the dialog is dismissed
                        // right after.
                        msgApi.sendReq(req);
                    } else {
                        new ErrorCodeUtil(RechargeActivity.this).showResult(result.getInt("status"), result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RechargeActivity.this, getString(R.string.ParseError), Toast.LENGTH_SHORT).show();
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
        mJsonRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(mJsonRequest);
    }

    //网络请求支付宝充值金额
    void Alipay(int amount) {
        // Same request and dialog handling as WXPay, except the channel is alipay and the payment
        // field is read as a plain string of order info, passed unchanged to AlipayResult.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.recharge_get_payment));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("amount", amount);
        params.put("channel", "alipay");
        JSONObject requestObject = new JSONObject(params);
        JsonRequest<JSONObject> mJsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/recharge", requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if (HttpUrl.isDebug) {
                    Log.e(TAG, result.toString());
                }
                try {
                    int status = result.getInt("status");
                    if (status == 200) {
                        final String orderInfo = result.getString("payment");   // 订单信息
                        AlipayResult(orderInfo);
                    } else {
                        new ErrorCodeUtil(RechargeActivity.this).showResult(result.getInt("status"), result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RechargeActivity.this, getString(R.string.ParseError), Toast.LENGTH_SHORT).show();
                }
                // The dialog closes as soon as the order info arrives, before the Alipay flow
                // started on the pay thread ends.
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
        mJsonRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(mJsonRequest);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; its result string
     * is posted to handler with what 20001, which moves result handling onto the main thread where
     * handler was created with this activity.
     */
    private void AlipayResult(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = 20001;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handles only what 20001. The status read by PayResult picks the toast: only 9000 opens the
     * recharge list and closes this screen, every other code shows a message and leaves the screen
     * open, and a code not listed is shown in the toast itself.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //支付宝支付通知
                case 20001:
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();//交易状态码
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        UIHelper.showRechargeList(RechargeActivity.this);
                        RechargeActivity.this.finish();
                        RechargeActivity.this.overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            Toast.makeText(RechargeActivity.this, "当前网络异常", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(RechargeActivity.this, "已取消支付", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RechargeActivity.this, "支付失败,交易状态码为:" + resultStatus, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
