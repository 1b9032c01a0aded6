/*
 * Shows a fixed grid of summer top-up tiers and charges the chosen tier through WeChat Pay or
 * Alipay. The overridden initView, initData, setupView and setupData build the views, create the
 * WeChat API, wire the listeners and fill the grid. A grid tap stores the chosen index in
 * position, which the confirm button reads before calling toRecharge. toRecharge picks the channel
 * from the radio buttons. WXPay and Alipay send the same recharge request to the server and differ
 * only in the channel and in how they use the returned payment: WeChat gets a PayReq, while
 * Alipay's order string goes to a background PayTask whose result comes back through handler.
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
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velviria.motor.R;
import com.velviria.motor.adapter.SummerRechargeAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.SummerRecharge;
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

public class SummerRechargeActivity extends BaseActivity {

	/**
	 * Used as the log tag and as the Volley request tag.
	 */
	private static final String TAG = SummerRechargeActivity.class.getSimpleName();
	
	private Context context;
	private Button back_btn;
	private GridView activity_summer_recharge_gridview;
	private RadioButton activity_summer_recharge_wechat_rb, activity_summer_recharge_alipay_rb;
	private TextView activity_summer_recharge_tip_tv;
	private Button activity_summer_recharge_ok_btn;
	
	/**
	 * Replaced on each payment attempt; the response and error listeners both dismiss it, so the
	 * non-cancelable dialog never outlives its request.
	 */
	private ProgressDialog progressDialog;
	
	private List<SummerRecharge> summerRechargeList;
	private SummerRechargeAdapter rechargeGridAdapter;
	/**
	 * Index into summerRechargeList. It starts at 0, so pressing confirm without tapping the grid
	 * charges the first tier.
	 */
	private int position = 0;
	
	/**
	 * Created in initData. Used to check WeChat Pay support and to send req.
	 */
	private IWXAPI msgApi;
	private PayReq req;
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_summer_recharge);
		context = this;

		back_btn = (Button) findViewById(R.id.activity_summer_recharge_back_btn);
		activity_summer_recharge_gridview = (GridView) findViewById(R.id.activity_summer_recharge_gridview);
		activity_summer_recharge_wechat_rb = (RadioButton) findViewById(R.id.activity_summer_recharge_wechat_rb);
		activity_summer_recharge_alipay_rb = (RadioButton) findViewById(R.id.activity_summer_recharge_alipay_rb);

		activity_summer_recharge_tip_tv = (TextView) findViewById(R.id.activity_summer_recharge_tip_tv);
		activity_summer_recharge_ok_btn = (Button) findViewById(R.id.activity_summer_recharge_ok_btn);
	}

	@Override
	public void initData() {
		super.initData();
		
		summerRechargeList = new ArrayList<SummerRecharge>();
		summerRechargeList.clear();
		
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void setupView() {
		super.setupView();

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.aliwx_slide_left_in,
						R.anim.aliwx_slide_right_out);
			}
		});
		
		// The two radio buttons are kept exclusive by hand: after either is clicked, only that one
		// is checked.
		activity_summer_recharge_wechat_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity_summer_recharge_wechat_rb.setChecked(true);
				activity_summer_recharge_alipay_rb.setChecked(false);
			}
		});
		
		activity_summer_recharge_alipay_rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity_summer_recharge_wechat_rb.setChecked(false);
				activity_summer_recharge_alipay_rb.setChecked(true);
			}
		});
		
		activity_summer_recharge_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped index to the adapter and redraws the grid so the highlight
				// follows the selection.
				rechargeGridAdapter.setCheckPos(position);
				rechargeGridAdapter.notifyDataSetChanged();
				
				// Qualified with the outer class because the listener parameter of the same name
				// hides the field.
				SummerRechargeActivity.this.position = position;
			}
		});
		
		activity_summer_recharge_ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tier amount of zero or less is rejected here, and toRecharge checks it again
				// after scaling.
				int amount = summerRechargeList.get(position).getAmount();
				
				if (amount <= 0) {
					Toast.makeText(context, getString(R.string.recharge_invalid_topup_amount), Toast.LENGTH_SHORT).show();
				} else {
					// Scaled by 100 before sending, so a tier amount of 30 goes out as 3000.
					toRecharge(amount * 100);
				}
			}
		});
		
		// Makes part of the tip text open the agreement page, drawn in blue without an underline.
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				UIHelper.showHtml(SummerRechargeActivity.this, "暑期充值协议", "https://api.motor.example/static/agreement/summer_instruction.html");
			}

			@Override
			public void updateDrawState(TextPaint drawState) {
				drawState.setColor(getResources().getColor(R.color.colorBlue));
				drawState.setUnderlineText(false);
			}
		};

		activity_summer_recharge_tip_tv.setText(StringUtil.setSpanString(clickableSpan, getString(R.string.recharge_tip), activity_summer_recharge_tip_tv));
	}

	@Override
	public void setupData() {
		super.setupData();
		
		// Six fixed tiers. Their insertion order sets the grid positions, so index 0 is the first
		// tier added.
		summerRechargeList.add(new SummerRecharge(1, 10, 30, "走下去，天自己会亮。"));
		summerRechargeList.add(new SummerRecharge(2, 30, 100, "大家都走的路，再认真也成不了你的风格。"));
		summerRechargeList.add(new SummerRecharge(3, 50, 300, "未必出类拔萃，但求与众不同。"));
		summerRechargeList.add(new SummerRecharge(4, 100, 500, "能经得住多大诋毁，就能担得起多少赞美。"));
		summerRechargeList.add(new SummerRecharge(5, 200, 5000000, "伟大的反义词不是失败，而是不敢去拼。"));
		summerRechargeList.add(new SummerRecharge(6, 400, 100000000, "重要的不是去做什么，是去做！"));
		
		rechargeGridAdapter = new SummerRechargeAdapter(context, summerRechargeList);
		activity_summer_recharge_gridview.setAdapter(rechargeGridAdapter);
	}
	
	
	/**
	 * Sends the scaled amount to whichever payment channel is checked.
	 */
	void toRecharge(int amount) {
		// Written before the amount check, so the type is stored even when the amount is rejected.
		MyPreference.getInstance(context).putRechargeType(4);
		
		if (amount <= 0) {
			Toast.makeText(context, getString(R.string.recharge_invalid_topup_amount), Toast.LENGTH_SHORT).show();
		} else {
			// If neither radio button is checked, nothing happens after the preference write.
			if (activity_summer_recharge_wechat_rb.isChecked()) {
				// 微信客户端支持支付的最低 API 版本
				boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
				
				if (isPaySupported) {
					WXPay(amount);
				} else {//未安装微信或微信版本过低
					Toast.makeText(context, getString(R.string.uninstalled_wechat_client), Toast.LENGTH_SHORT).show();
				}
			} else if (activity_summer_recharge_alipay_rb.isChecked()) {
				Alipay(amount);
			}
		}
	}
	
	/**
	 * 调用微信支付接口
	 */
	void WXPay(int amount) {
		// Blocks the screen until the server answers. The request body is, for example,
		// {"amount":3000,"channel":"weixin","summer_recharge":true}.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.recharge_get_payment));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("amount", amount);
		params.put("channel", "weixin");
		params.put("summer_recharge", true);

		JSONObject jsonObject = new JSONObject(params);
		HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motor.example/v1/recharge", jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				if (HttpUrl.isDebug) Log.e(TAG, response.toString());
				
				try {
					int status = response.getInt("status");
					
					// On status 200, each field of the payment object is copied into a PayReq for
					// the WeChat SDK. A missing key throws JSONException and falls through to the
					// parse-error toast.
					if (status == 200) {
						JSONObject payment = response.getJSONObject("payment");
						
						req = new PayReq();
						req.appId = payment.getString("appid");
						req.partnerId = payment.getString("partnerid");
						req.prepayId = payment.getString("prepayid");
						req.nonceStr = payment.getString("noncestr");
						req.timeStamp = payment.getString("timestamp");
						req.packageValue = payment.getString("package");
						req.sign = payment.getString("sign");
						// Fixed marker attached to every WeChat request sent from this screen.
						req.extData = "Android";
						
						msgApi.sendReq(req);
						
					} else {
						// For any other status, the server's status and message are passed to
						// ErrorCodeUtil for display.
						new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.ParseError), Toast.LENGTH_SHORT).show();
				}
				
				// Reached after success, a server error or a parse failure alike, because the
				// catch block does not return.
				progressDialog.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				new ErrorCodeUtil(context).showVolleyError(volleyError);
				progressDialog.dismiss();
			}
		});

		// The tag lets the queue's cancelAll(TAG) drop this screen's requests as a group.
		jsonObjectRequest.setTag(TAG);
		MyApplication.getHttpQueue().add(jsonObjectRequest);
	}
	
	/**
	 * 调用支付宝支付接口
	 */
	void Alipay(int amount) {
		// Same request flow as WXPay, except for the channel, and here the payment field is read
		// as a plain string.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.recharge_get_payment));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("amount", amount);
		params.put("channel", "alipay");
		params.put("summer_recharge", true);
		
		JSONObject jsonObject = new JSONObject(params);
		HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motor.example/v1/recharge", jsonObject, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				if (HttpUrl.isDebug) Log.e(TAG, response.toString());
				
				try {
					int status = response.getInt("status");
					
					if (status == 200) {
						String payment = response.getString("payment");
						
						// The dialog is dismissed right after this call returns, while the Alipay
						// payment itself continues on the background thread.
						AlipayResult(payment);
						
					} else {
						new ErrorCodeUtil(context).showResult(response.getInt("status"), response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.ParseError), Toast.LENGTH_SHORT).show();
				}
				
				progressDialog.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				volleyError.printStackTrace();
				new ErrorCodeUtil(context).showVolleyError(volleyError);
				progressDialog.dismiss();
			}
		});

		jsonObjectRequest.setTag(TAG);
		MyApplication.getHttpQueue().add(jsonObjectRequest);
	}

	/**
	 * Created during field initialization on the activity's thread, so handleMessage runs on the
	 * UI thread and can show toasts or finish the activity. Only messages with what 20001 are
	 * handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			if (message.what == 20001) {
				PayResult payResult = new PayResult((String) message.obj);

				String resultStatus = payResult.getResultStatus();

				// Only 9000 closes this screen and opens the recharge list. Every other code shows
				// a toast and leaves the user here to retry.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					UIHelper.showRechargeList(SummerRechargeActivity.this);
					finish();
					overridePendingTransition(R.anim.aliwx_slide_left_in,
							R.anim.aliwx_slide_right_out);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					Toast.makeText(context, "当前网络异常", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(context, "已取消支付", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "4000")) {
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				} else {
					// 其他状态码均按支付失败处理
					Toast.makeText(context, "支付失败,交易状态码为:" + resultStatus, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


	/**
	 * Runs the Alipay payment for the server-issued order string and reports the raw result
	 * through handler.
	 */
	private void AlipayResult(final String payInfo) {

		// 必须异步调用
		new Thread() {

			@Override
			public void run() {
				super.run();

				PayTask alipay = new PayTask(SummerRechargeActivity.this);

				// Blocks this worker thread until the Alipay flow returns its result string.
				String result = alipay.pay(payInfo, true);

				// Wraps the result under code 20001, the only code handler acts on, to carry it
				// back to the UI thread.
				Message message = new Message();
				message.what = 20001;
				message.obj = result;

				handler.sendMessage(message);

			}
		}.start();
	}
}
