/*
 * Phone-number and SMS-code sign-in screen. The get-code button posts the phone number, stores the
 * returned noncestr and starts a 60-second countdown thread whose ticks the handler shows on the
 * button. Typing the sixth character into the code field sends phone, code and noncestr to the
 * login endpoint. On success the user is saved to the local database, the token goes to
 * preferences, the map screen opens and this screen finishes. Every request is tagged with TAG and
 * cancelled in onDestroy. setupView uses the views that initView finds, so initView must run
 * first.
 */
package com.velviria.motor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.GsonBuilder;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();
	
	private ProgressDialog progressDialog;
	private Context context;
	private Button back_btn;
	private Button login_get_code_btn;
	private EditText login_input_phone_et;
	private EditText login_input_code_et;
	private TextView login_register_agreement_tv;
	
	/**
	 * Both are static, so every instance of this screen shares them; the timer thread writes them
	 * and the handler reads them on the main thread.
	 */
	private static boolean isStart = false;
	private static int delayTime = 0;
	/**
	 * Null until a code request succeeds; a blank value blocks login.
	 */
	private String noncestr;

	/**
	 * Each tick disables the button and shows the seconds left, read from delayTime when the
	 * message is handled; at zero it restores the resend label and re-enables the button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// countdown tick posted by setTimer()
			if (msg.what == 20001) {
				login_get_code_btn.setText(delayTime + "s");
				login_get_code_btn.setEnabled(false);
				// The last tick of a countdown arrives with delayTime already 0, so this branch
				// runs exactly once per countdown.
				if (delayTime == 0) {
					isStart = false;
					login_get_code_btn.setText(getString(R.string.login_code_resend));
					login_get_code_btn.setEnabled(true);
				}
			}
		};
	};

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_login);
		context = this;
		back_btn = findViewById(R.id.back_btn);
		login_get_code_btn = findViewById(R.id.login_get_code_btn);
		login_input_phone_et = findViewById(R.id.login_input_phone_et);
		login_input_code_et = findViewById(R.id.login_input_code_et);
		login_register_agreement_tv = findViewById(R.id.login_register_agreement_tv);
	}

	@Override
	public void setupView() {
		super.setupView();
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
			}
		});
		
		// The span opens the agreement page in the HTML viewer and is drawn blue without an
		// underline.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				String title = getString(R.string.setting_register_agreement);
				String url = "https://api.scooter-app.example/static/agreement/register_protocol.html";
				UIHelper.showHtml(LoginActivity.this, title, url);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.colorBlue));
				ds.setUnderlineText(false);
			}

		};
		String agreement = getString(R.string.login_agreement);
		login_register_agreement_tv.setText(StringUtil.setSpanString(clickableSpan, agreement, login_register_agreement_tv));
		
		// Only a blank phone number is rejected here; any other text is sent as typed.
		login_get_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = login_input_phone_et.getText().toString();
				if (StringUtil.isBlank(phone)) {
					Toast.makeText(LoginActivity.this, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
				}else {
					sendCode(phone);
				}
			}
		});
		
		login_input_phone_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		login_input_code_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Login starts when the field holds exactly six characters. Typing "12345" does
				// nothing, and the sixth digit triggers the checks. Deleting from seven characters
				// down to six also triggers them.
				if (s.length() == 6) {
					final String phone = login_input_phone_et.getText().toString();
					final String code = login_input_code_et.getText().toString();
					if (StringUtil.isBlank(phone)) {
						Toast.makeText(LoginActivity.this, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
					}else if (StringUtil.isBlank(code)) {
						Toast.makeText(LoginActivity.this, getString(R.string.invalid_sms_code), Toast.LENGTH_SHORT).show();
					}else if (StringUtil.isBlank(noncestr)) {
						Toast.makeText(LoginActivity.this, getString(R.string.illegal_operation), Toast.LENGTH_SHORT).show();
					}else {
						// Posting runs login on the main thread after this text-change callback
						// has returned, not inside it.
						login_input_code_et.post(new Runnable() {
							@Override
							public void run() {
								login(phone, code, noncestr);
							}
						});
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	@Override
	public void initData() {
		super.initData();
		// A fresh screen starts without a nonce, so a new code must be requested before login can
		// start.
		noncestr = null;
	}
	
	@Override
	public void setupData() {
		super.setupData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All requests are tagged with TAG, so destroying the screen drops pending replies before
		// their callbacks touch these views.
		MyApplication.getHttpQueue().cancelAll(TAG);
	}
	

	/**
	 * 获取验证码，发送手机验证码
	 * @param phone 手机号，必传
	 */
	void sendCode(String phone) {
		// The dialog cannot be dismissed by the user; the success and error listeners dismiss it,
		// including after a JSON parse failure.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.login_sending));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		Map<String, String> m = new HashMap<>();
		m.put("phone", phone);
		JSONObject jsonObject = new JSONObject(m);
		JsonRequest<JSONObject> jsonObjectRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.scooter-app.example/v1/smsCode", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (HttpUrl.isDebug) {
					Log.e(TAG, response.toString());
				}
				try {
					int status = response.getInt("status");
					if (status == 200) {
						// The nonce is stored before the countdown starts, and the code-field
						// watcher later passes it to login.
						noncestr = response.getString("noncestr");
						setTimer();
						Toast.makeText(LoginActivity.this, getString(R.string.login_pin_send_success), Toast.LENGTH_SHORT).show();
					}else {
						String error_message = response.getString("message");
						Toast.makeText(LoginActivity.this, error_message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				new ErrorCodeUtil(context).showVolleyError(error);
			}
		});
		
		jsonObjectRequest.setTag(TAG);
		// Each attempt has an 8000 ms initial timeout, with the default retry count and backoff
		// multiplier.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		MyApplication.getHttpQueue().add(jsonObjectRequest);
		
	}
	
	/**
	 * 用户登录
	 * @param phone 手机号，必传
	 * @param code 验证码，必传
	 * @param noncestr 验证码标记，必传
	 */
	void login(String phone, String code, String noncestr) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.login_loading));
		progressDialog.show();
		
		Map<String, String> m = new HashMap<>();
		m.put("phone", phone);
		m.put("code", code);
		m.put("noncestr", noncestr);
		// The device token comes from preferences, and the platform is always the fixed string
		// "android".
		m.put("device_token", MyPreference.getInstance(this).getDeviceToken());
		m.put("platform", "android");
		JSONObject jsonObject = new JSONObject(m);
		JsonRequest<JSONObject> jsonObjectRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.scooter-app.example/v1/login", jsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (HttpUrl.isDebug) {
					Log.e(TAG, response.toString());
				}
				try {
					int status = response.getInt("status");
					if (status == 200) {
						// The "user" field is read as a string and parsed with Gson into a User.
						// That User is then stored in the database and supplies the token.
						String jsonStr = response.getString("user");
						User user = new GsonBuilder().create().fromJson(jsonStr, User.class);
						UserDBUtil.insertUser(LoginActivity.this, user);
						
						MyPreference pref = MyPreference.getInstance(LoginActivity.this);
						pref.putToken(user.getToken());
						// The unlock-tip preference is reset to 0 on every successful login.
						pref.putUnlockTip(0);
						
						// The analytics profile id is the prefix plus the user id, e.g. id 42
						// gives "VELVIRIA_42".
						MobclickAgent.onProfileSignIn("VELVIRIA_" + user.getId());

						UIHelper.showMarkerCluster(LoginActivity.this);
						finish();
						
					}else {
						String error_message = response.getString("message");
						Toast.makeText(LoginActivity.this, error_message, Toast.LENGTH_SHORT).show();
						// Clearing the field means the user must type six characters again, which
						// fires a fresh login attempt.
						login_input_code_et.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				new ErrorCodeUtil(context).showVolleyError(error);
				login_input_code_et.setText("");
			}
		});
		jsonObjectRequest.setTag(TAG);
		RetryPolicy retryPolicy = new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsonObjectRequest.setRetryPolicy(retryPolicy);
		MyApplication.getHttpQueue().add(jsonObjectRequest);
	}

	/**
	 * The countdown runs on a background thread. It decrements from 60, posts a tick and sleeps
	 * one second per pass. It stops after the tick at 0, giving ticks 59 down to 0, or earlier if
	 * isStart is cleared.
	 */
	private void setTimer() {
		isStart = true;
		delayTime = 60;
		new Thread(new Runnable() {
			@Override
			public void run() {
				do {
					delayTime--;
					handler.sendEmptyMessage(20001);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (isStart && delayTime > 0);

			}
		}).start();
	}

}
