/*
 * Lets the user pick one of seven fixed refund reasons and POSTs the chosen text to the
 * deposit-refund endpoint. The reasons are built locally in initData and shown by
 * RefundReasonAdapter in a RecyclerView; a row click stores the reason text and enables the submit
 * button, which starts disabled. A successful response opens the next screen through
 * UIHelper.showRefund and closes this one, while errors keep the screen open so the user can try
 * again. The request carries TAG and is cancelled in onDestroy.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.velviria.motor.R;
import com.velviria.motor.adapter.RefundReasonAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.RefundReason;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundResonActivity extends BaseActivity {
    private static final String TAG = RefundResonActivity.class.getSimpleName();
    private Button back_btn;
    private RecyclerView recyclerView;
    private Context context;
    private Button activity_refund_btn;
    private List<RefundReason> reasonList;
    /**
     * -1 stands for no row chosen; it is only passed to the adapter's constructor and never
     * updated here, since the adapter takes later choices through setCheck.
     */
    private int checkPos = -1;
    /**
     * Stays null until a row is tapped; the submit button is enabled only after a tap sets it, so
     * refundDeposit always sends a reason taken from a row.
     */
    private String reason = null;
    private ProgressDialog progressDialog;
    private RefundReasonAdapter refundReasonAdapter;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_refund_reason);
        context = this;
        back_btn = findViewById(R.id.back_btn);
        recyclerView = findViewById(R.id.recyclerView);
        activity_refund_btn = findViewById(R.id.activity_refund_btn);
    }

    @Override
    public void initData() {
        super.initData();
        reasonList = new ArrayList<>();
        // The first argument runs 1 to 7 and the second is 0 on every row; only the text, read by
        // getText on click, is sent to the server.
        reasonList.add(new RefundReason(1, 0, "我只是暂时退押金,下次骑车再交"));
        reasonList.add(new RefundReason(2, 0, "我最近没有骑车需求"));
        reasonList.add(new RefundReason(3, 0, "周边的车实在是太少了"));
        reasonList.add(new RefundReason(4, 0, "坏车太多了"));
        reasonList.add(new RefundReason(5, 0, "没电太多了"));
        reasonList.add(new RefundReason(6, 0, "押金太贵了"));
        reasonList.add(new RefundReason(7, 0, "其它原因"));
    }

    @Override
    public void setupView() {
        super.setupView();
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefundResonActivity.this.finish();
                RefundResonActivity.this.overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        // Disabled until a reason is chosen; the only place that enables it is the row click
        // listener in setupData.
        activity_refund_btn.setEnabled(false);
        activity_refund_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refundDeposit();
            }
        });
    }

    @Override
    public void setupData() {
        super.setupData();
        // Built after initData filled reasonList and initView bound recyclerView, so both must run
        // before this.
        refundReasonAdapter = new RefundReasonAdapter(context, reasonList, checkPos);
        recyclerView.setAdapter(refundReasonAdapter);
        refundReasonAdapter.setOnItemClickListener(new RefundReasonAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setCheck moves the highlight, reason takes the tapped row's text, and the redraw
                // shows the new choice; tapping another row simply replaces reason.
                refundReasonAdapter.setCheck(position);
                reason = reasonList.get(position).getText();
                activity_refund_btn.setEnabled(true);
                refundReasonAdapter.notifyDataSetChanged();
            }
        });
    }

    //客户端主动停止请求
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the screen cancels a pending refund request, and its callbacks will not run.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * The body holds only the reason text. Status 200 opens the next screen and finishes this one;
     * any other status shows the server's message. A JSONException only prints its stack trace,
     * and the dialog is dismissed on every path, including the error listener.
     */
    private void refundDeposit() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reason", reason);
        JSONObject requestObject = new JSONObject(params);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deposit_refunding));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        JsonRequest<JSONObject> mJsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.service.example/v1/refund/deposit", requestObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                if (HttpUrl.isDebug) {
                    Log.e(TAG, result.toString());
                }
                try {
                    int status = result.getInt("status");
                    if (status == 200) {
                        UIHelper.showRefund(RefundResonActivity.this);
                        RefundResonActivity.this.finish();
                    } else {
                        new ErrorCodeUtil(context).showResult(result.getInt("status"), result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the success branch has already called finish, so the dialog is still
                // dismissed while the screen closes.
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                new ErrorCodeUtil(context).showVolleyError(error);
            }
        });
        mJsonRequest.setTag(TAG);
        // An 8-second timeout instead of Volley's default, and no retry, so a timed-out POST that
        // the server has received is not sent a second time.
        mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getHttpQueue().add(mJsonRequest);
    }
}
