package com.velviria.motor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.login.IYWLoginService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MallActivity extends BaseActivity {

	private static final String TAG = MallActivity.class.getSimpleName();

	private Context mContext;
	private Button back_btn, close_btn;
	private WebView activity_html_webview;
	private TextView activity_html_title_tv;
	private RefreshLayout refreshLayout;
	/**
	 * Holds the last URL known for the page, set by the mall URL response and by every finished
	 * page load.
	 */
	private String html_url;
	
	/**
	 * These are filled by initShare and bundled into umWeb, which every share method sends.
	 */
	private String title, webUrl, content;
	private UMImage image;
	private UMWeb umWeb;
	/**
	 * Checked for null before starting a service chat or reading the phone number for sharing.
	 */
	private User user;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_html);
		mContext = this;
		back_btn = findViewById(R.id.back_btn);
		close_btn = findViewById(R.id.close_btn);
		activity_html_title_tv = findViewById(R.id.activity_html_title_tv);
		refreshLayout = findViewById(R.id.refreshLayout);
		activity_html_webview = findViewById(R.id.activity_html_webview);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void setupView() {
		super.setupView();
		// The close button starts hidden; onPageFinished shows it only while the WebView has
		// history.
		close_btn.setVisibility(View.GONE);
		activity_html_title_tv.setText(getResources().getString(R.string.personal_points_mall));
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button steps back through web history first and closes the screen only
				// when there is none.
				if (activity_html_webview.canGoBack()) {
					activity_html_webview.goBack();
				} else {
					finish();
					overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
				}
			}
		});

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
			}
		});
		
		WebSettings webSettings = activity_html_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// setMixedContentMode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		activity_html_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				if (url.equals("velviria://shareToWeChat")) {
					shareWeChat();
					return true;
				}else if (url.equals("velviria://shareToWeChatFriends")) {
					shareCircle();
					return true;
				}else if (url.equals("velviria://shareToWeBo")) {
					shareSina();
					return true;
				}else if (url.equals("velviria://shareToQQ")) {
					shareQQ();
					return true;
				}else if (url.equals("velviria://shareToQQZone")) {
					shareQQzone();
					return true;
				}else if (url.equals("velviria://skipToCoupon")) {
					UIHelper.showCoupon(MallActivity.this, false, false);
					return true;
				}else if (url.equals("velviria://skipToRecharge")) {
					UIHelper.showRecharge(MallActivity.this);
					return true;
				}else if (url.equals("velviria://connectService")) {
					if (user != null) {
						loginService(user);
					}
					return true;
				}
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (activity_html_webview.canGoBack()) {
					close_btn.setVisibility(View.VISIBLE);
				} else {
					close_btn.setVisibility(View.GONE);
				}
				title = view.getTitle();
				activity_html_title_tv.setText(title);
				
				html_url = url;
				// This ends the pull-to-refresh indicator once the reloaded page finishes.
				refreshLayout.finishRefresh();
			}
		});
		activity_html_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// html_url is null until the mall URL request succeeds or a page finishes loading;
				// while it is null, a refresh asks for the mall URL again.
				if (html_url == null) {
					refreshLayout.finishRefresh();
					getPointsExchange();
				} else {
					activity_html_webview.loadUrl(html_url);
				}
			}
		});
	}

	@Override
	public void setupData() {
		super.setupData();
		
		MyPreference pref = MyPreference.getInstance(mContext);
		// A non-blank stored token is the only condition for staying on this screen.
		if (!StringUtil.isBlank(pref.getToken())) {
			user = UserDBUtil.queryUser(mContext, pref.getUserId());
			initShare();
			getPointsExchange();
		}else {
			UIHelper.showLogin(this);
			finish();
		}

	}
	
	/**
	 * 获取商城地址
	 */
	void getPointsExchange() {
		// This is a GET with no body, and no retry policy is set here.
		HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(Request.Method.GET, "https://api.scooter-app.example/v1/user/dbmall", null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (HttpUrl.isDebug) {
					Log.e(TAG, response.toString());
				}
				try {
					int status = response.getInt("status");
					// The message is read before the status check, so a reply without "message"
					// lands in the catch block even when the status is 200.
					String message = response.getString("message");
					if (status == 200) {

						// The returned URL is stored before loading, so a refresh can reload it
						// even if the page never finishes.
						html_url = response.getString("duiba_url");
						activity_html_webview.loadUrl(html_url);
					}else {
						new ErrorCodeUtil(mContext).showResult(status, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				new ErrorCodeUtil(mContext).showVolleyError(error);
			}
		});
		jsonObjectRequest.setTag(TAG);
		MyApplication.getHttpQueue().add(jsonObjectRequest);
	}
	
	/**
	 * Logs into the IM service with the user's stored IM id and password. The dialog is shown on
	 * progress and dismissed on success or error. On success it clears the shortcut badge and
	 * opens a chat with a service contact built from the group label and the user's group id.
	 */
	private void loginService(User user) {
		String openim_userid = user.getOpenim_userid();
		String openim_password = user.getOpenim_password();
		YWIMKit mIMKit = YWAPI.getIMKitInstance(openim_userid, LoginSampleHelper.APP_KEY);
		IYWLoginService mLoginService = mIMKit.getLoginService();
		YWLoginParam loginParam = YWLoginParam.createLoginParam(openim_userid, openim_password);
		mLoginService.login(loginParam, new IWxCallback() {
			@Override
			public void onSuccess(Object... results) {
				dismissDialog();
				
				mIMKit.setShortcutBadger(0);
				String group = "闪影行";
				EServiceContact serviceContact = new EServiceContact(group, user.getOpenim_group_id());
				Intent mIntent = mIMKit.getChattingActivityIntent(serviceContact);
				startActivity(mIntent);
			}

			@Override
			public void onProgress(int progress) {
				showDialog();
			}

			@Override
			public void onError(int errCode, String description) {
				dismissDialog();
				Toast.makeText(MallActivity.this, description, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Returns the unread count of the service conversation, or 0 when there is no conversation or
	 * any exception is thrown.
	 */
	private int getMsgCount(String openim_userid) {
		int unread_msg_count = 0;
		try {
			YWIMCore imCore = YWAPI.createIMCore(openim_userid, LoginSampleHelper.APP_KEY);
			String group = "闪影行";
			EServiceContact serviceContact = new EServiceContact(group, user.getOpenim_group_id());
			YWConversation conversation = imCore.getConversationService().getConversation(serviceContact);
			if (conversation == null) {
				return unread_msg_count;
			}
			unread_msg_count = conversation.getUnreadCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unread_msg_count;
	}

	/**
	 * If user is null or getPhone throws, phone stays null. String concatenation then puts the
	 * literal text "phone=null" into the invitation URL.
	 */
	private void initShare() {
		String phone = null;
		if (user != null) {
			try {
				phone = user.getPhone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		title = getString(R.string.share_title);
		webUrl = "https://api.scooter-app.example/static/invitation/index.html" + "?phone=" + phone;
		content = getString(R.string.share_content);
		image = new UMImage(this, "https://api.scooter-app.example/static/app_logo.png");

		umWeb = new UMWeb(webUrl);
		umWeb.setTitle(title);
		umWeb.setDescription(content);
		umWeb.setThumb(image);
	}

	/**
	 * All five share methods send the same umWeb payload through the same listener and differ only
	 * in the target platform.
	 */
	private void shareWeChat() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
				.withMedia(umWeb)
				.setCallback(umShareListener)
				.share();
	}

	private void shareCircle() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.withMedia(umWeb)
				.setCallback(umShareListener)
				.share();
	}

	private void shareSina() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
				.withMedia(umWeb)
				.setCallback(umShareListener)
				.share();
	}

	private void shareQQ() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
				.withMedia(umWeb)
				.setCallback(umShareListener)
				.share();
	}

	private void shareQQzone() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
				.withMedia(umWeb)
				.setCallback(umShareListener)
				.share();
	}
	
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(MallActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
		}
		// When a throwable is present, its localized message is appended to the failure text.
		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			if (throwable != null) {
				Toast.makeText(MallActivity.this, getString(R.string.share_failed) + throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				Log.d("throw","throw:" + throwable.getMessage());
			}else {
				Toast.makeText(MallActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(MallActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the share SDK.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The share SDK is released when this screen is destroyed.
		UMShareAPI.get(this).release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key gets the same history-first handling as the on-screen back button;
		// without history, the default behavior applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activity_html_webview.canGoBack()) {
				activity_html_webview.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
