/*
 * Identity-verification screen: the user enters a real name and an ID number, and the pair is
 * POSTed as JSON to an identify endpoint. The result decides the exit. A verified answer either
 * finishes the screen, when launched with addIdentity, or opens the marker-cluster screen. Any
 * other answer shows an error toast. Each onResume reloads the stored user and updates the deposit
 * and identity progress icons. The wave animation starts in initView and stops in onStop. The
 * request is tagged with TAG so onDestroy can cancel it.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.openim.LoginSampleHelper;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.WaveView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证
 */
public class IdentityActivity extends BaseActivity {

    private static final String TAG = IdentityActivity.class.getSimpleName();
    private Button activity_identity_back_btn;
    private Button activity_identity_tocheck_btn;
    private EditText activity_identity_name_et;
    private EditText activity_identity_idcard_et;

    private ImageView activity_process_deposit_status_iv;
    private ImageView activity_process_identify_status_iv;

    private LinearLayout activity_identity_foreign_ly;

    private User user;
    /**
     * Read from the "addIdentity" extra, default false; it picks the destination after a
     * successful verification.
     */
    private boolean addIdentity;
    /**
     * Created fresh for every submit and dismissed by whichever response callback runs.
     */
    private ProgressDialog progressDialog = null;
    private WaveView mWaveView;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_identity);
        activity_identity_back_btn = (Button) findViewById(R.id.activity_identity_back_btn);
        activity_identity_tocheck_btn = (Button) findViewById(R.id.activity_identity_tocheck_btn);
        activity_identity_name_et = (EditText) findViewById(R.id.activity_identity_name_et);
        activity_identity_idcard_et = (EditText) findViewById(R.id.activity_identity_idcard_et);
        activity_process_deposit_status_iv = (ImageView) findViewById(R.id.activity_process_deposit_status_iv);
        activity_process_identify_status_iv = (ImageView) findViewById(R.id.activity_process_identify_status_iv);
        activity_identity_foreign_ly = (LinearLayout) findViewById(R.id.activity_identity_foreign_ly);
        // The button stays enabled whatever the inputs hold; its background colour only signals
        // readiness, and the click handler does the empty checks.
        activity_identity_tocheck_btn.setEnabled(true);
        loadAnimation();
    }

    @Override
    public void initData() {
        super.initData();
        addIdentity = getIntent().getBooleanExtra("addIdentity", false);
    }

    @Override
    public void setupView() {
        super.setupView();
        activity_identity_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        activity_identity_tocheck_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = activity_identity_name_et.getText().toString();
                String identity = activity_identity_idcard_et.getText().toString();
                // The name is checked before the ID number, so with both fields empty only the
                // name toast appears, and nothing is sent until both are non-empty.
                if (StringUtil.isEmpty(name)) {
                    Toast.makeText(IdentityActivity.this, getString(R.string.realname_is_null), Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(identity)) {
                    Toast.makeText(IdentityActivity.this, getString(R.string.identity_is_null), Toast.LENGTH_SHORT).show();
                } else {
                    toIdentity(name, identity);
                }
            }
        });
        activity_identity_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns orange only when both fields are non-empty. Each watcher checks
                // its own new text s against the other field's current text, so clearing either
                // field turns it black again.
                if (s.length() > 0 && activity_identity_idcard_et.getText().length() > 0) {
                    activity_identity_tocheck_btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_corners_orange));
                } else {
                    activity_identity_tocheck_btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_corners_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        activity_identity_idcard_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the name watcher with the roles swapped, so the colour is right
                // whichever field is edited last.
                if (s.length() > 0 && activity_identity_name_et.getText().length() > 0) {
                    activity_identity_tocheck_btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_corners_orange));
                } else {
                    activity_identity_tocheck_btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_corners_black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        activity_identity_foreign_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer with a fixed number; a missing dialer app is caught instead of
                // crashing the screen.
                try {
                    Intent it = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:13800000000");
                    it.setData(data);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-reads the user from the local database on every call, so changes made on other screens
     * show up on return. A null user leaves both icons as they were.
     */
    void setStatus() {
        user = UserDBUtil.queryUser(this, MyPreference.getInstance(this).getUserId());
        if (user != null) {
            // A deposit above 0 counts as paid; 0 or a negative value shows the waiting icon.
            if (user.getDeposit() > 0) {
                activity_process_deposit_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_deposit));
            } else {
                activity_process_deposit_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_waiting));
            }
            if (user.getIs_identity_verified()) {
                activity_process_identify_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_identify));
            } else {
                activity_process_identify_status_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_process_waiting));
            }
        }
    }

    void loadAnimation(){
        //查找波纹控件
        mWaveView = (WaveView) findViewById(R.id.activity_identity_wave_view);
        //设置动画的持续时间
        mWaveView.setDuration(3000);
        //设置波纹扩散速度
        mWaveView.setSpeed(1000);
        //实心的样式
        mWaveView.setStyle(Paint.Style.FILL);
        //设置波纹颜色
        mWaveView.setColor(getResources().getColor(R.color.colorOrange));
        //设置水波动画差值器
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
        //开始动画
        mWaveView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, rather than once at start, picks up deposit or verification changes
        // made while another screen was in front.
        setStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the wave animation whenever the screen is no longer visible.
        mWaveView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the in-flight identify request by its TAG once the screen is destroyed, so no
        // response callback runs after that.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * Logs into the YWAPI IM kit with the user's stored OpenIM id and password. On success it
     * clears the badge and opens a chat with the service contact for the user's group id; on
     * failure it shows the SDK's description.
     */
    private void loginService(final User user) {
        final String userID = user.getOpenim_userid();
        String pwd = user.getOpenim_password();
        final YWIMKit mIMKit = YWAPI.getIMKitInstance(userID, LoginSampleHelper.APP_KEY);
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userID, pwd);
        mIMKit.getLoginService().login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... results) {
                dismissDialog();
                mIMKit.setShortcutBadger(0);
                EServiceContact contact = new EServiceContact("闪影行", user.getOpenim_group_id());
                Intent intent = mIMKit.getChattingActivityIntent(contact);
                startActivity(intent);
            }

            @Override
            public void onProgress(int progress) {
                // The loading dialog is shown on progress and hidden by both the success and the
                // error callback.
                showDialog();
            }

            @Override
            public void onError(int errCode, String description) {
                dismissDialog();
                Toast.makeText(IdentityActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the name and ID number for verification. The progress dialog is shown before the
     * request is built so the user gets immediate feedback.
     */
    void toIdentity(String name, String identity) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.authenticating));
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        Gson gson = new GsonBuilder().create();

        JSONObject jsonObject = null;
        try {
            params.put("name", name);
            params.put("identity", identity);
            // Gson turns the map into a JSON string, which is parsed back into a JSONObject for
            // Volley. For example, name "A" and identity "B" give an object holding "name":"A" and
            // "identity":"B".
            jsonObject = new JSONObject(gson.toJson(params));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String identifyUrl = "https://api.motor.example/v1/user/identify";
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.POST, identifyUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (HttpUrl.isDebug) {
                    Log.e(TAG, jsonObject.toString());
                }
                try {
                    // Dismissing first means the dialog closes even when a later getInt or
                    // getBoolean throws on a malformed body.
                    progressDialog.dismiss();
                    // A "status" of 200 only means the request was handled; the "identified" flag
                    // carries the verification outcome.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.getBoolean("identified")) {
                            Toast.makeText(IdentityActivity.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT).show();
                            if (addIdentity) {
                                finish();
                                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                            } else {
                                // When not launched with addIdentity, a successful verification
                                // opens the marker-cluster screen, and this screen stays open
                                // beneath it.
                                UIHelper.showMarkerCluster(IdentityActivity.this);
                            }
                        } else {
                            Toast.makeText(IdentityActivity.this, getString(R.string.authentication_not_passed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any status other than 200 goes to ErrorCodeUtil together with the
                        // server's "message" text.
                        new ErrorCodeUtil(IdentityActivity.this).showResult(jsonObject.getInt("status"), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A response missing "status", "identified" or "message" ends here; the dialog
                    // is already closed but no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures show a message through ErrorCodeUtil and then close
                // the progress dialog.
                new ErrorCodeUtil(IdentityActivity.this).showVolleyError(volleyError);
                volleyError.printStackTrace();
                progressDialog.dismiss();
            }
        });
        // The tag must match the one used in onDestroy, or cancelAll will not reach this request.
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }
}
