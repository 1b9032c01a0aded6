/*
 * Shows the splash screen for a short countdown, then leaves for the guide or the map home. With
 * no saved token, initView starts a one-second timer. Otherwise it fetches a startup image: a
 * status 200 reply starts a three-second timer, and any other status, exception or network error
 * starts a one-second timer. Timer finish and the skip label both post message 20000, which the
 * handler turns into navigation and finish(). initData registers a local broadcast receiver and,
 * for a stored positive user id, signs in to analytics and posts the device token; onDestroy
 * undoes the receiver, the timer and the tagged requests.
 */
package com.velviria.motor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.YWLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Startup;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.ShowImage;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动屏页面
 */
public class SplashActivity extends BaseActivity {
    /**
     * Action the local receiver is registered for in myRegisterReceiver.
     */
    public static final String AUTO_LOGIN_STATE_ACTION = "com.openim.autoLoginStateActionn";

    /**
     * Also used as the tag on both requests, which lets onDestroy cancel them with one call.
     */
    private static final String TAG = SplashActivity.class.getSimpleName();

    private MyPreference myPreference;
    private ImageView activity_splash_logo_iv;
    /**
     * Holds the timer most recently started, so onDestroy can cancel it.
     */
    private StartCountDownTimer mCountDownTimer;
    private TextView mCountDownTextView;
    /**
     * Reads the "state" extra, with -1 when it is absent, logs it, and returns early on -1.
     */
    private BroadcastReceiver mAutoLoginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int loginState = intent.getIntExtra("state", -1);
            YWLog.i("SplashActivity", "mAutoLoginStateReceiver, loginState = " + loginState);
            if (loginState == -1) {
                return;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 20000 is the only message that leaves the splash screen. It can arrive more than
            // once (skip tap and timer finish), so only the first arrival, before the screen is
            // finishing, starts the next screen.
            if(msg.what == 20000 && !isFinishing()) {
                if(myPreference.getFirstLogin()) {
                    // 首次使用先显示引导页，否则直接进入地图主页
                    UIHelper.showGuide(SplashActivity.this);
                } else {
                    UIHelper.showMarkerCluster(SplashActivity.this);
                }

                finish();
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_splash);

        myPreference = MyPreference.getInstance(this);

        activity_splash_logo_iv = (ImageView) findViewById(R.id.activity_splash_logo_iv);

        mCountDownTextView = (TextView) findViewById(R.id.start_skip_count_down);
        // Default label, kept only on the path that starts a three-second timer; the one-second
        // paths overwrite it with "1s 跳过".
        mCountDownTextView.setText("3s 跳过");
        mCountDownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(20000);
            }
        });

        // 还没有登录不必要显示开机图片
        if (StringUtil.isBlank(myPreference.getToken())) {
            mCountDownTextView.setText("1s 跳过");
            // Both arguments are 1000 ms, so onFinish posts 20000 about one second after start.
            mCountDownTimer = new StartCountDownTimer(1000, 1000);
            mCountDownTimer.start();
        } else {
            // Every branch of the startup request's callbacks starts a timer, so the screen still
            // leaves on a failed request.
            loadAdvertise();
        }

    }

    @Override
    public void initData() {
        super.initData();

        myRegisterReceiver();

        try {
            // A stored id above zero counts as signed in; the try keeps an analytics or request
            // failure from stopping the screen.
            if (myPreference.getUserId() > 0) {
                // The analytics profile id is the prefix plus the id, e.g. user 42 becomes
                // "VELVIRIA_42".
                MobclickAgent.onProfileSignIn("VELVIRIA_" + myPreference.getUserId());

                setUserDeviceToken(myPreference.getDeviceToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        // Unregisters through the same application-context manager used to register.
        myUnregisterReceiver();

        // Null while no timer has started yet, e.g. when the startup request is still pending;
        // cancelling stops a later onFinish from posting 20000.
        if(null != mCountDownTimer)
           mCountDownTimer.cancel();

        // Cancels the startup and device-token requests by tag so their callbacks do not run after
        // the screen is destroyed.
        MyApplication.getHttpQueue().cancelAll(TAG);
        super.onDestroy();
    }

    private void myRegisterReceiver() {
        IntentFilter autoLoginFilter = new IntentFilter();
        autoLoginFilter.addAction(AUTO_LOGIN_STATE_ACTION);
        LocalBroadcastManager.getInstance(YWChannel.getApplication()).registerReceiver(mAutoLoginStateReceiver,
                autoLoginFilter);
    }

    private void myUnregisterReceiver() {
        LocalBroadcastManager.getInstance(YWChannel.getApplication()).unregisterReceiver(mAutoLoginStateReceiver);
    }

    //===========================================================================
    //============================== 计时器 ===================================
    //===========================================================================

    class StartCountDownTimer extends CountDownTimer {
        /**
         * millisInFuture is the total countdown and countDownInterval the spacing of onTick calls,
         * both in milliseconds.
         */
        public StartCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Takes the same path as a tap on the skip label.
            mCountDownTextView.setText("0s 跳过");
            handler.sendEmptyMessage(20000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time to whole seconds, e.g. 2400 ms shows
            // "2s 跳过".
            mCountDownTextView.setText((millisUntilFinished / 1000) + "s 跳过");
        }

    }

    private void setUserDeviceToken(String token) {
        // Request body carries three fields: action "ack", platform "android" and the stored
        // device token.
        Map<String,String> map = new HashMap<String,String>();
        map.put("action", "ack");
        map.put("platform","android");
        map.put("token", token);
        JSONObject jsonRequest = new JSONObject(map);

        HttpJsonObjectRequest userDeviceTokenRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.demoride.example/v1/user/deviceToken", jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    // Only a status 200 is logged; other statuses and errors are just printed.
                    if(status == 200) {
                        Log.e(TAG, "DeviceToken ack！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        userDeviceTokenRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(userDeviceTokenRequest);
    }

    private void loadAdvertise() {

        // The format gives a query of place=startup.
        String url = String.format("https://api.demoride.example/v1/user/startup?place=%s", "startup");
        HttpJsonObjectRequest startRequest = new HttpJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        // The "startup" field is parsed with Gson; if it is missing, a
                        // JSONException sends control to the catch, which starts the one-second
                        // timer.
                        final Startup startup = new GsonBuilder().create().fromJson(response.getString("startup"),Startup.class);
                        if(null != startup) {
                            if(null != startup.getImage()) {
                                // The logo view keeps its layout image unless the reply carries an
                                // image.
                                ShowImage.show(startup.getImage(), activity_splash_logo_iv, false, true, R.drawable.img_startup);
                            }
                        }

                        // The three-second timer starts only here, after a 200 reply, so the
                        // initial "3s 跳过" label matches it.
                        mCountDownTimer = new StartCountDownTimer(3000, 1000);
                        mCountDownTimer.start();

                        activity_splash_logo_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the image opens the map home with the startup object and
                                // a skipAction flag, bypassing the guide check in the handler.
                                Intent intent = new Intent(SplashActivity.this,MarkerClusteringActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("skipAction", true);
                                // putSerializable requires Startup to be Serializable so it can
                                // travel in the intent.
                                bundle.putSerializable("startup", startup);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                // If the timer fires after this, the handler sees isFinishing()
                                // and does not navigate a second time; onDestroy then cancels the
                                // timer.
                                finish();
                            }
                        });

                    } else {
                        // 其他状态时1秒后跳过启动页
                        mCountDownTextView.setText("1s 跳过");
                        mCountDownTimer = new StartCountDownTimer(1000, 1000);
                        mCountDownTimer.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // 出错时1秒后跳过启动页
                    mCountDownTextView.setText("1s 跳过");
                    mCountDownTimer = new StartCountDownTimer(1000, 1000);
                    mCountDownTimer.start();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // 请求失败时1秒后跳过启动页
                mCountDownTextView.setText("1s 跳过");
                mCountDownTimer = new StartCountDownTimer(1000, 1000);
                mCountDownTimer.start();

            }
        });
        // 5000 ms timeout, one retry and multiplier 1.0, so both attempts wait 5000 ms, about ten
        // seconds in total, before the error path's one-second timer starts.
        startRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        startRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(startRequest);
    }
}
