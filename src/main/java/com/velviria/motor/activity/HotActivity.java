package com.velviria.motor.activity;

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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.openim.LoginSampleHelper;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.UIHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 活动中心
 */
public class HotActivity extends BaseActivity {
    private static final String TAG = HotActivity.class.getSimpleName();

    /**
     * Context passed to preferences and the user database lookup in setupData.
     */
    private Context mContext;
    // UI
    private Button back_btn;// 返回按钮
    private Button close_btn;// 关闭按钮
    private TextView activity_html_title_tv;// 标题
    /**
     * Pull-to-refresh wrapper around the WebView; its spinner is stopped from onPageFinished or,
     * when there is nothing to load, directly in the refresh listener.
     */
    private RefreshLayout refreshLayout;
    private WebView activity_html_webview;// 内容

    /**
     * Overwritten several times: first from the intent extra, then with the share title in
     * initShare, then with each finished page's title.
     */
    private String title;
    /**
     * The start URL set in setupData, then replaced by each page that finishes loading; refresh
     * reloads whatever it holds.
     */
    private String html_url;

    /**
     * These share fields are filled once in initShare, and the share methods read umWeb as built
     * there.
     */
    private String webUrl;
    private String content;
    private UMImage image;
    private UMWeb umWeb;

    /**
     * Null until setupData finds a token and a local row; the customer-service link does nothing
     * while it is null.
     */
    private User user;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_html);
        this.mContext = this;
        back_btn = (Button) findViewById(R.id.back_btn);
        close_btn = (Button) findViewById(R.id.close_btn);
        activity_html_title_tv = (TextView) findViewById(R.id.activity_html_title_tv);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        activity_html_webview = (WebView) findViewById(R.id.activity_html_webview);
    }

    @Override
    public void initData() {
        super.initData();
        // The extra is looked up with a resource string as its key, and the value is replaced in
        // initShare before it is read.
        title = getIntent().getStringExtra(getResources().getString(R.string.events_center));
    }

    @Override
    public void setupView() {
        super.setupView();
        // Hidden at start; onPageFinished shows it once the WebView has history to go back
        // through.
        close_btn.setVisibility(View.GONE);
        activity_html_title_tv.setText(getResources().getText(R.string.events_center));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the WebView has history, back goes one page back instead of closing the
                // screen.
                if (activity_html_webview.canGoBack()) {
                    activity_html_webview.goBack();
                } else {
                    finish();
                    overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                }
            }
        });
        // Closes the screen at once, skipping any web history.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        // WebSettings
        WebSettings webSettings = activity_html_webview.getSettings();
        // JavaScript is switched on for the hosted page; the native actions still arrive as URL
        // loads, not through a JavaScript bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // WebViewClient
        activity_html_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //分享至微信好友
                if (url.equals("velviria://shareToWeChat")) {
                    shareWeChat();
                    return true;
                }
                //分享到朋友圈
                if (url.equals("velviria://shareToWeChatFriends")) {
                    shareCircle();
                    return true;
                }
                //分享至新浪微博
                if (url.equals("velviria://shareToWeBo")) {
                    shareSina();
                    return true;
                }
                //分享至QQ
                if (url.equals("velviria://shareToQQ")) {
                    shareQQ();
                    return true;
                }
                //分享至QQ空间
                if (url.equals("velviria://shareToQQZone")) {
                    shareQQzone();
                    return true;
                }
                //跳转到优惠券界面
                if (url.equals("velviria://skipToCoupon")) {
                    // The two boolean flags are passed through to UIHelper.showCoupon unchanged.
                    UIHelper.showCoupon(HotActivity.this, false, false);
                    return true;
                }
                //跳转到充值页面
                if (url.equals("velviria://skipToRecharge")) {
                    UIHelper.showRecharge(HotActivity.this);
                    return true;
                }
                //跳转至商城
                if (url.equals("velviria://skipToMall")) {
                    UIHelper.showMall(HotActivity.this);
                    return true;
                }
                //跳转至客服页面
                if (url.equals("velviria://connectService")) {
                    // With no user loaded, the link is swallowed and nothing opens.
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
                // Runs after every page load, so the close button tracks the current history
                // depth.
                if (activity_html_webview.canGoBack()) {
                    close_btn.setVisibility(View.VISIBLE);
                } else {
                    close_btn.setVisibility(View.GONE);
                }
                // Taking the page's own title and URL makes the header and the refresh target
                // follow in-page navigation.
                title = view.getTitle();
                activity_html_title_tv.setText(title);
                html_url = url;
                // Also called after ordinary loads, where no refresh is running.
                refreshLayout.finishRefresh();
            }
        });
        // WebChromeClient
        activity_html_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Keeps the default alert handling; the override changes nothing.
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Refresh
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // If no page has finished loading and setupData set no URL, html_url is null here
                // and there is nothing to reload.
                if (html_url == null) {
                    refreshLayout.finishRefresh();
                } else {
                    // The spinner keeps running until onPageFinished calls finishRefresh.
                    activity_html_webview.loadUrl(html_url);
                }
            }
        });
    }

    @Override
    public void setupData() {
        super.setupData();
        MyPreference myPreference = MyPreference.getInstance(mContext);
        // A blank token sends the user to login and closes this screen, so the page is never
        // loaded without a token.
        if (!StringUtil.isBlank(myPreference.getToken())) {
            user = UserDBUtil.queryUser(mContext, myPreference.getUserId());
            // Runs before the page loads, so umWeb is ready before any share link can arrive. If
            // no local user is found, the invitation link ends in phone=null.
            initShare();
            if (user != null) {
                // The token and phone are appended directly as query parameters, and html_url is
                // seeded so refresh works before the first page finishes.
                html_url = "https://api.rideshare.example/static/activity/index.html?token=" + myPreference.getToken() + "&phone=" + user.getPhone();
                activity_html_webview.loadUrl(html_url);
            }
        } else {
            UIHelper.showLogin(this);
            finish();
        }
    }

    private void loginService(final User user) {
        // The OpenIM credentials come from the locally stored user row, not from the server.
        final String openim_userid = user.getOpenim_userid();
        final String openim_password = user.getOpenim_password();

        // The kit is keyed by the user's OpenIM id together with the shared app key.
        final YWIMKit mIMKit = YWAPI.getIMKitInstance(openim_userid, LoginSampleHelper.APP_KEY);

        // 登录OpenIM帐号
        mIMKit.getLoginService().login(YWLoginParam.createLoginParam(openim_userid, openim_password), new IWxCallback() {

            @Override
            public void onSuccess(Object... results) {
                dismissDialog();
                // Resets the app-icon unread badge to 0 before opening the chat.
                mIMKit.setShortcutBadger(0);
                // The service contact is built from the user's group id; the chat window opens
                // only after login succeeds.
                EServiceContact contact = new EServiceContact("闪影行", user.getOpenim_group_id());
                Intent intent = mIMKit.getChattingActivityIntent(contact);
                startActivity(intent);
            }

            @Override
            public void onProgress(int progress) {
                // 登录进度
                showDialog();
            }

            @Override
            public void onError(int errCode, String description) {
                // 登录失败
                dismissDialog();
                // The SDK's error description is shown as given.
                Toast.makeText(HotActivity.this, description, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Returns the unread count of the customer-service conversation. It returns 0 when no
     * conversation exists or when any step throws.
     */
    private int getMsgCount(String openim_userid) {
        try {
            YWIMCore imCore = YWAPI.createIMCore(openim_userid, LoginSampleHelper.APP_KEY);
            // Uses the same contact name and group id as loginService, so it looks up the same
            // conversation that login opens.
            EServiceContact serviceContact = new EServiceContact("闪影行", user.getOpenim_group_id());
            YWConversation conversation = imCore.getConversationService().getConversation(serviceContact);
            if (conversation == null) {
                return 0;
            }
            return conversation.getUnreadCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 初始化分享参数
     */
    private void initShare() {
        String phone = null;
        if (user != null) {
            try {
                // Guarded separately so a failure reading the phone leaves it null instead of
                // stopping the share setup.
                phone = user.getPhone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        title = getString(R.string.share_title);
        // The phone is placed in the invitation link; with no user, it is the text "null".
        webUrl = "https://api.rideshare.example/static/invitation/index.html?phone=" + phone;
        content = getString(R.string.share_content);
        image = new UMImage(this, "https://api.rideshare.example/static/app_logo.png");
        // One UMWeb carries the link, title, description and thumbnail for all five share targets.
        umWeb = new UMWeb(webUrl);
        umWeb.setTitle(title);//标题
        umWeb.setDescription(content);//描述
        umWeb.setThumb(image);//缩略图
    }

    /**
     * 分享至微信好友
     */
    private void shareWeChat() {
        // Every share method builds a new ShareAction with the same umWeb and listener and differs
        // only in the platform.
        new ShareAction(HotActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                .withMedia(umWeb)
                .setCallback(umShareListener)//回调监听器
                .share();
    }

    /**
     * 分享到朋友圈
     */
    private void shareCircle() {
        new ShareAction(HotActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                .withMedia(umWeb)
                .setCallback(umShareListener)//回调监听器
                .share();
    }

    /**
     * 分享至新浪微博
     */
    private void shareSina() {
        new ShareAction(HotActivity.this).setPlatform(SHARE_MEDIA.SINA)//传入平台
                .withMedia(umWeb)
                .setCallback(umShareListener)//回调监听器
                .share();
    }

    /**
     * 分享至QQ
     */
    private void shareQQ() {
        new ShareAction(HotActivity.this).setPlatform(SHARE_MEDIA.QQ)//传入平台
                .withMedia(umWeb)
                .setCallback(umShareListener)//回调监听器
                .share();
    }

    /**
     * 分享至QQ空间
     */
    private void shareQQzone() {
        new ShareAction(HotActivity.this).setPlatform(SHARE_MEDIA.QZONE)//传入平台
                .withMedia(umWeb)
                .setCallback(umShareListener)//回调监听器
                .share();
    }

    /**
     * Shared by all five share methods; its results appear as toasts only.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(HotActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The throwable may be null, in which case the plain failure message is shown without
            // detail.
            if (t != null) {
                Toast.makeText(HotActivity.this, getString(R.string.share_failed) + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.d("throw", "throw:" + t.getMessage());
            } else {
                Toast.makeText(HotActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(HotActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }

        // Nothing is shown when a share starts; only the result, error and cancel callbacks give
        // feedback.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng SDK so it can deliver platform replies to
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity when the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the on-screen back button: web history
        // first, then the default behavior.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && activity_html_webview.canGoBack()) {
            activity_html_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
