/*
 * Shows a deposit amount fetched from the server and lets the user pay it through WeChat or
 * Alipay. initView binds the views, initData picks WeChat as the default channel and registers the
 * WeChat API, and setupView starts the wave animation and wires the listeners. Each onResume
 * fetches the amount again and redraws the two status icons from the local user row. The confirm
 * button runs putDeposit, which reads a cached location and posts the chosen channel; a WeChat
 * reply becomes a PayReq sent to the WeChat app, while an Alipay reply is paid on a worker thread
 * whose result returns to handler on the main thread. Every Volley request carries TAG, so
 * onDestroy can cancel them as a group.
 */
package com.velviria.motor.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.PayResult;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.WaveView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData and setupView dereference the views bound in initView, so initView has to run before
 * either of them.
 */
public class PutDepositActivity extends BaseActivity {
    /**
     * Serves both as the log tag and as the Volley request tag that onDestroy passes to cancelAll.
     */
    private static final String TAG = PutDepositActivity.class.getSimpleName();

    private Context context;
    private RefreshLayout refreshLayout;
    /**
     * Rebuilt from each successful WeChat order response, so it holds only the most recent
     * request.
     */
    private PayReq req;
    private IWXAPI msgApi;
    /**
     * Loaded by setStatus on every onResume and read by handler after an Alipay success; it stays
     * null when no row matches the stored user id.
     */
    private User user;
    private MyPreference myPreference;
    private WaveView mWaveView;

    private ImageView activity_process_identify_status_iv,activity_process_deposit_status_iv;
    private Button back_btn,activity_put_deposit_ok_btn;
    private RelativeLayout activity_put_deposit_wechat_rl,activity_put_deposit_alipay_rl;
    private RadioButton activity_put_deposit_wechat_rb,activity_put_deposit_alipay_rb;
    private TextView activity_put_deposit_other_tv,activity_put_deposit_money_tv;
    /**
     * Shared by WXPay and Alipay; each call replaces it with a new dialog, and that call's
     * response callbacks dismiss whichever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_put_deposit);
        context=PutDepositActivity.this;
        refreshLayout=findViewById(R.id.refreshLayout);
        back_btn=findViewById(R.id.back_btn);
        activity_put_deposit_ok_btn=findViewById(R.id.activity_put_deposit_ok_btn);
        activity_put_deposit_wechat_rl=findViewById(R.id.activity_put_deposit_wechat_rl);
        activity_put_deposit_alipay_rl=findViewById(R.id.activity_put_deposit_alipay_rl);
        activity_process_deposit_status_iv=findViewById(R.id.activity_process_deposit_status_iv);
        activity_process_identify_status_iv=findViewById(R.id.activity_process_identify_status_iv);
        activity_put_deposit_other_tv=findViewById(R.id.activity_put_deposit_other_tv);
        activity_put_deposit_wechat_rb=findViewById(R.id.activity_put_deposit_wechat_rb);
        activity_put_deposit_alipay_rb=findViewById(R.id.activity_put_deposit_alipay_rb);
        activity_put_deposit_money_tv=findViewById(R.id.activity_put_deposit_money_tv);
    }

    @Override
    public void initData() {
        super.initData();
        myPreference=MyPreference.getInstance(PutDepositActivity.this);
        // WeChat starts checked, so putDeposit takes the WeChat branch unless the user later
        // selects Alipay.
        activity_put_deposit_wechat_rb.setChecked(true);
        activity_put_deposit_alipay_rb.setChecked(false);
        // The API object is created without an app id and then registered, and this must happen
        // before putDeposit asks it for the installed client's API level.
        msgApi = WXAPIFactory.createWXAPI(PutDepositActivity.this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The wave view is looked up here, not in initView; setupView calls this, and onStop later
     * calls stop on the same field.
     */
    void loadAnimation(){
        mWaveView = findViewById(R.id.activity_put_deposit_wave_view);
        //设置Duration
        mWaveView.setDuration(3000);
        //设置速度
        mWaveView.setSpeed(1000);
        //设置样式
        mWaveView.setStyle(Paint.Style.FILL);
        //设置颜色
        mWaveView.setColor(getResources().getColor(R.color.colorOrange));
        //设置插值器
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        //开始动画
        mWaveView.start();
    }
    /**
     * Returning to the screen reflects changes such as a newly paid deposit. A deposit above 0
     * shows the paid icon and 0 or less shows the waiting icon; the identity icon follows the
     * verified flag. With no user row, both icons keep their current images.
     */
    void setStatus(){
        user=UserDBUtil.queryUser(PutDepositActivity.this, MyPreference.getInstance(this).getUserId());
        if (user!=null){
            if (user.getDeposit()>0){
                activity_process_deposit_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_deposit));
            }else {
                activity_process_deposit_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_waiting));
            }
            if (user.getIs_identity_verified()){
                activity_process_identify_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_identify));
            }else {
               activity_process_identify_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_waiting));
            }
        }
    }
    @Override
    public void setupView() {
        super.setupView();
        loadAnimation();
        // At first only the WeChat row and the "other" text are shown; tapping that text hides it
        // and reveals the Alipay row.
        activity_put_deposit_other_tv.setVisibility(View.VISIBLE);
        activity_put_deposit_alipay_rl.setVisibility(View.GONE);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PutDepositActivity.this.finish();
                // Plays the slide transition in place of the default exit animation.
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        activity_put_deposit_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putDeposit();
            }
        });

        // Each radio listener sets both buttons, which keeps exactly one channel checked.
        activity_put_deposit_wechat_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_put_deposit_wechat_rb.setChecked(true);
                activity_put_deposit_alipay_rb.setChecked(false);
            }
        });

        activity_put_deposit_alipay_rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_put_deposit_wechat_rb.setChecked(false);
                activity_put_deposit_alipay_rb.setChecked(true);
            }
        });

        activity_put_deposit_other_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_put_deposit_other_tv.setVisibility(View.GONE);
                activity_put_deposit_alipay_rl.setVisibility(View.VISIBLE);
            }
        });

        // Pull-to-refresh fetches the amount again; both getDeposit callbacks call finishRefresh,
        // so the spinner stops on success, on server error and on network failure.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDeposit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again whenever the screen comes back to the front, for example
        // after the user returns from a payment app.
        getDeposit();
        setStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops the animation; start is called once, from setupView.
        mWaveView.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All requests tagged with TAG are cancelled when the screen is destroyed, so no callbacks
        // touch views after the user has left.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    void getDeposit(){
        // The %f specifiers render both 0.00 arguments as 0.000000, so the query always sends
        // coordinate WGS-84 with zero longitude and latitude.
        String getUrl=String.format("https://api.rental.example/v1/deposit?coordinate=%s&lng=%f&lat=%f","WGS-84",0.00,0.00);
        HttpJsonObjectRequest httpJsonObjectRequest =new HttpJsonObjectRequest(Request.Method.GET,getUrl,
                null,new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject response) {
                      if (HttpUrl.isDebug) Log.e(TAG,response.toString());
                      try {
                          int status=response.getInt("status");
                          if (status==200){
                              // The server amount is divided by 100 and shown with two decimals;
                              // for example, 29900 becomes "299.00".
                              activity_put_deposit_money_tv.setText(String.format("%.2f",response.getDouble("deposit")/100));
                          }else {
                              // A non-200 status shows the server's message; a JSONException is
                              // only printed, and finishRefresh still runs afterward because it
                              // sits outside the try.
                              Toast.makeText(PutDepositActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                          }
                      }catch (JSONException e){e.printStackTrace();}
                      refreshLayout.finishRefresh();
                  }
                }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                      error.printStackTrace();
                      refreshLayout.finishRefresh();
                  }
                });

        //设置重连次数
        httpJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,2, 1.5f));
        //设置请求标签
        httpJsonObjectRequest.setTag(TAG);
        // With the retry policy above, the first attempt times out after 5000 ms, and Volley grows
        // the timeout by 1.5 times its current value on each of the two retries: 5000, 12500, then
        // 31250 ms.
        MyApplication.getHttpQueue().add(httpJsonObjectRequest);
    }

    /**
     * 缴纳保证金
     */
    void putDeposit(){
        // Recharge type 1 is saved before any location lookup or request, so it is stored even
        // when the payment later fails.
        MyPreference.getInstance(PutDepositActivity.this).putRechargeType(1);
        Location myLocation=getLocation();
        double latitude=0.0,longitude=0.0;
        // A missing location is only logged; the order still goes out, with 0.0 for both
        // coordinates.
        if (myLocation==null){
            Log.e(TAG,getString(R.string.location_is_null));
        }else {
            longitude=myLocation.getLongitude();
            latitude=myLocation.getLatitude();
        }
        // If neither button is checked, nothing is sent. Because of the listeners in setupView
        // that cannot happen once initData has run.
        if (activity_put_deposit_wechat_rb.isChecked()){
            //微信支付：客户端需支持支付接口
            boolean isPaySupported=msgApi.getWXAppSupportAPI() >= 570425345;
            if (isPaySupported){
                WXPay(longitude,latitude,"WGS-84");
            }else {
                Toast.makeText(PutDepositActivity.this,getString(R.string.uninstalled_wechat_client),Toast.LENGTH_SHORT).show();
            }
        }else if (activity_put_deposit_alipay_rb.isChecked()){
            //支付宝支付
            Alipay(longitude,latitude,"WGS-84");
        }
    }

    /**
     * Without either location permission, this shows a toast and returns null, and putDeposit then
     * continues with zero coordinates.
     */
    private Location getLocation() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.location_permission), Toast.LENGTH_LONG).show();
            return null;
        }
        // Uses only the last cached fix, GPS first (only with fine permission, which that provider
        // needs) and then network; no new fix is requested, so the result may be stale or null.
        Location location = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        return location;
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, which blocks a second order
     * while this one is pending. It is dismissed in both callbacks, and also after a
     * JSONException, because that dismiss sits outside the try.
     */
    void WXPay(double lng,double lat,String coordinate){
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.put_deposit_get_payment));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Map<String,Object> map=new HashMap<>();
        map.put("lng",lng);
        map.put("lat",lat);
        map.put("coordinate",coordinate);
        map.put("channel","weixin");
        // The body keys are lng, lat, coordinate and channel, with channel set to "weixin" here
        // and to "alipay" in Alipay.
        JSONObject jsonObject=new JSONObject(map);
        JsonRequest<JSONObject> putDeposit=new HttpJsonObjectRequest(Request.Method.POST,
                "https://api.rental.example/v1/deposit", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG,response.toString());
                try {
                    int status=response.getInt("status");
                    if (status==200){
                        // If any of these payment keys is missing, getString throws before
                        // sendReq, so nothing reaches WeChat and the exception is only printed.
                        JSONObject payment=response.getJSONObject("payment");
                        req=new PayReq();
                        req.appId=payment.getString("appid");
                        req.partnerId=payment.getString("partnerid");
                        req.prepayId=payment.getString("prepayid");
                        req.nonceStr=payment.getString("noncestr");
                        req.timeStamp=payment.getString("timestamp");
                        req.packageValue=payment.getString("package");
                        req.sign=payment.getString("sign");
                        req.extData="Android";
                        // Hands the signed request to the installed WeChat app through msgApi;
                        // this method's work ends here.
                        msgApi.sendReq(req);
                    }else {
                        // The status is read a second time and passed, together with the server
                        // message, to ErrorCodeUtil to show to the user.
                        new ErrorCodeUtil(PutDepositActivity.this).showResult(response.getInt("status"),response.getString("message"));
                    }
                }catch (JSONException e){e.printStackTrace();}
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The context field refers to this same activity, so the effect matches the
                // PutDepositActivity.this used in onResponse.
                new ErrorCodeUtil(context).showVolleyError(error);
                progressDialog.dismiss();
            }
        });

        // The tag lets onDestroy cancel this order request if the screen closes before a reply
        // arrives.
        putDeposit.setTag(TAG);
        MyApplication.getHttpQueue().add(putDeposit);
    }

    void Alipay(double lng,double lat,String coordinate){
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.put_deposit_get_payment));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Map<String,Object> map=new HashMap<>();
        map.put("lng",lng);
        map.put("lat",lat);
        map.put("coordinate",coordinate);
        map.put("channel","alipay");
        JSONObject jsonObject=new JSONObject(map);
        JsonRequest<JSONObject> putDeposit=new HttpJsonObjectRequest(Request.Method.POST,
                "https://api.rental.example/v1/deposit", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG,response.toString());
                try {
                    int status=response.getInt("status");
                    if (status==200){
                        // Unlike the WeChat reply, the Alipay payment field is a single string,
                        // which is passed unchanged to the Alipay SDK.
                        String payInfo=response.getString("payment");
                        AlipayResult(payInfo);
                    }else {
                        new ErrorCodeUtil(PutDepositActivity.this).showResult(response.getInt("status"),response.getString("message"));
                    }
                }catch (JSONException e){e.printStackTrace();}
                // The dialog closes as soon as the worker thread starts, before the Alipay result
                // comes back through handler.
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

        putDeposit.setTag(TAG);
        MyApplication.getHttpQueue().add(putDeposit);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can show toasts and call finish.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 20001 are handled, and that value must match the one
            // AlipayResult sets.
            if (msg.what==20001){
                // PayResult parses the raw string returned by PayTask.pay, and its status is
                // compared as text against the fixed codes below.
                PayResult payResult=new PayResult((String) msg.obj);
                String resultInfo=payResult.getResultStatus();
                // On success, a verified user (or a null user row) simply closes the screen; an
                // unverified user is sent to the identity step first.
                if (TextUtils.equals(resultInfo,"9000")){
                    //支付成功
                    Toast.makeText(PutDepositActivity.this,getString(R.string.pay_success),Toast.LENGTH_SHORT).show();
                    // user is loaded in setStatus from onResume; with no user row the screen just
                    // closes, as it does for a verified user.
                    if (user==null||user.getIs_identity_verified()){
                        PutDepositActivity.this.finish();
                        overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                    }else {
                        //跳转身份认证
                        UIHelper.showIdentity(PutDepositActivity.this,false);
                        // Finishing after starting the identity screen keeps this screen out of
                        // the back stack, so back does not return to the paid deposit page.
                        PutDepositActivity.this.finish();
                    }
                }else if (TextUtils.equals(resultInfo,"8000")){
                    //支付结果确认中
                    Toast.makeText(PutDepositActivity.this,getString(R.string.waiting_pay_result),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.equals(resultInfo,"6002")){
                    //网络连接出错
                    Toast.makeText(PutDepositActivity.this,getString(R.string.pay_network_error),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.equals(resultInfo,"6001")){
                    //用户中途取消
                    Toast.makeText(PutDepositActivity.this,getString(R.string.pay_cancel),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.equals(resultInfo,"4000")){
                    //支付失败
                    Toast.makeText(PutDepositActivity.this,getString(R.string.pay_fail),Toast.LENGTH_SHORT).show();
                }else {
                    //其他错误
                    Toast.makeText(PutDepositActivity.this,getString(R.string.pay_fail_code)+resultInfo,Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The second
     * argument true asks the SDK to show its loading indicator.
     */
    private void AlipayResult(final String payInfo){

        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                PayTask payTask=new PayTask(PutDepositActivity.this);
                String result=payTask.pay(payInfo,true);
                // Wrapping the result string in a Message moves it to the main thread, where
                // handler reads msg.obj.
                Message message=new Message();
                message.what=20001;
                message.obj=result;
                handler.sendMessage(message);
            }
        };
        thread.start();
    }
}
