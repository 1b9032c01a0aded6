/*
 * Shows the signed-in user's deposit balance and offers the refund agreement and a refund dialog.
 * initView inflates the layout and finds the views, initData loads the user row by the id saved in
 * preferences, and setupView reads that user to fill the balance and attach the click listeners,
 * so setupView depends on initData having run first. The refund request posts to the server under
 * this class's tag. That tag lets onStop cancel any request still pending when the screen stops.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.florent37.viewanimator.ViewAnimator;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的保证金
 *
 */
public class DepositActivity extends BaseActivity {
    /**
     * Serves as both the debug log tag and the Volley request tag; onStop cancels by this same
     * value.
     */
    private static final String TAG = DepositActivity.class.getSimpleName();
    /**
     * Kept so the anonymous Volley callbacks can build ErrorCodeUtil with this activity.
     */
    private Context context;
    // UI
    private Button back_btn;
    private TextView activity_my_deposit_amount_tv;// 我的保证金余额
    private Button activity_my_deposit_refund_btn;// 保证金退款按钮
    private TextView refund_deposit_agreement_tv; // 保证金退款协议
    // volley
    private ProgressDialog progressDialog;

    /**
     * Loaded in initData and read in setupView; it must be non-null by then.
     */
    private User user;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_deposit);
        this.context = this;
        back_btn = (Button) findViewById(R.id.back_btn);
        refund_deposit_agreement_tv = (TextView) findViewById(R.id.refund_deposit_agreement_tv);
        activity_my_deposit_amount_tv = (TextView) findViewById(R.id.activity_my_deposit_amount_tv);
        activity_my_deposit_refund_btn = (Button) findViewById(R.id.activity_my_deposit_refund_btn);
    }

    @Override
    public void initData() {
        super.initData();
        MyPreference myPreference = MyPreference.getInstance(this);
        // Reads the local database row for the user id stored in preferences; nothing here hits
        // the network.
        user = UserDBUtil.queryUser(this, myPreference.getUserId());
    }

    @Override
    public void setupView() {
        super.setupView();
        // 保证金余额
        double deposit = user.getDeposit() / 100.00;
        activity_my_deposit_amount_tv.setText(String.format(getString(R.string.amount), deposit));
        // 返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first, then overrides the transition so the slide animations replace
                // the default exit animation.
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        // 保证金退款协议
        refund_deposit_agreement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHtml(DepositActivity.this, getString(R.string.refund_agreement), "https://api.rideshare.example/static/agreement/deposit_refund.html");
            }
        });
        // 保证金退款按钮
        activity_my_deposit_refund_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirmation dialog; nothing is sent to the server from this
                // click.
                showRefundDialog();
            }
        });
    }

    /**
     * 保证金退款提示框
     */
    private void showRefundDialog() {
        //获取自定义布局文件dialog.xml的视图
        View refund_dialog_view = View.inflate(this, R.layout.view_dialog_refund, null);
        //获取控件
        ImageView iv = (ImageView) refund_dialog_view.findViewById(R.id.dialog_refund_iv);
        Button dialog_refund_action_ok_btn = (Button) refund_dialog_view.findViewById(R.id.dialog_refund_action_ok_btn);
        TextView dialog_refund_action_cancel_tv = (TextView) refund_dialog_view.findViewById(R.id.dialog_refund_action_cancel_tv);
        //对话框
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The custom view supplies both buttons, so the dialog is built without the builder's own
        // positive or negative buttons.
        builder.setView(refund_dialog_view);
        final AlertDialog alertDialog = builder.create();
        // The window animation is set after create() and before show(), while the dialog window
        // exists but is not yet on screen.
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); // 添加动画
        // The icon animation chain below starts once the dialog is showing. It grows the icon from
        // 0.3 to 1.5 scale over 600 ms, then swings it to -15, +15 and back to 0 degrees in 200,
        // 300 and 200 ms, and then shrinks it from 1.5 to 1 over 300 ms, for about 1600 ms in all.
        alertDialog.show();
        // ViewAnimator
        ViewAnimator.animate(iv).scale(0.3f, 1.5f).accelerate().duration(600).thenAnimate(iv).rotation(-15).descelerate().duration(200).thenAnimate(iv).rotation(15).descelerate().duration(300).thenAnimate(iv).rotation(0).descelerate().duration(200).thenAnimate(iv).scale(1.5f, 1f).accelerate().duration(300).start();
        // OK
        dialog_refund_action_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only closes the dialog and leaves the deposit untouched.
                alertDialog.dismiss();
            }
        });
        // 取消
        dialog_refund_action_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text, not the OK button, opens the refund-reason screen; the dialog
                // is dismissed after that screen is launched.
                UIHelper.showRefundReason(DepositActivity.this);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every queued or in-flight request tagged TAG, so a refund reply that arrives after
        // the screen stops is never delivered to the listeners below.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * 退保证金
     */
    private void refundDeposit() {
        // 进度框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deposit_refunding));
        // Both the back key and an outside touch are blocked, so the dialog stays up until one of
        // the two callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // 请求
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.POST, "https://api.rideshare.example/v1/refund/deposit", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    // Success is decided by the "status" field in the JSON body, not by the HTTP
                    // code; a 200 reply with status 401 goes to the else branch.
                    if (response.getInt("status") == 200) {
                        UIHelper.showRefund(DepositActivity.this);
                        // The refund result screen opens and this screen finishes, so back does
                        // not return to the old balance.
                        finish();
                    } else {
                        // Any other status is passed, with the server's "message", to
                        // ErrorCodeUtil for display.
                        new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing "status" or "message" is only logged; the dialog is still
                    // dismissed because that call sits after the try.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The dialog is closed before the error is shown, so the error does not appear
                // behind a modal dialog.
                progressDialog.dismiss();
                new ErrorCodeUtil(context).showVolleyError(error);
            }
        });
        request.setTag(TAG);
        // The first attempt has an 8000 ms timeout and is allowed one retry. With a multiplier of
        // 1.0, Volley grows the timeout by 8000 × 1.0, so the retry waits 16000 ms, and a reply
        // can take about 24 s in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        MyApplication.getHttpQueue().add(request);
    }

}
