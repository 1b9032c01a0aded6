/*
 * Shows a web page in a WebView and routes custom-scheme links from that page to native actions:
 * share, coupon, recharge, mall and phone dialing. initData reads the title and start URL from the
 * launching Intent, and setupView loads that URL and installs the clients. onPageFinished then
 * keeps title, html_url and the close button in step with the page now on screen. Pull-to-refresh
 * reloads html_url, so it reloads the current page, not the start page. setupData looks up the
 * stored user and builds one UMWeb share payload, which every share call reuses.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
 * Both the back button and the hardware back key step back through WebView history first and only
 * leave the screen once that history is empty.
 */
public class HtmlActivity extends BaseActivity {

    private static final String TAG = "HtmlActivity";
    private TextView activity_html_title_tv;
    private WebView activity_html_webview;
    private Button close_btn;
    private Button back_btn;
    private Context mContext;

    private User user;
    private String title;
    private String html_url;
    private RefreshLayout refreshLayout;
    private boolean isService = false;
    /**
     * webUrl, content, image and umWeb are filled in by initShare during setupData, so a share
     * link tapped before then would share a null payload.
     */
    private String webUrl;
    private String content;
    private UMImage image;
    private UMWeb umWeb;

    /**
     * One listener is shared by all five share methods and reports each outcome as a Toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(HtmlActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The failure toast appends the throwable's localized message only when the SDK
            // supplies one; with no throwable it shows the bare failure text.
            if(throwable!=null){
                Toast.makeText(HtmlActivity.this, getString(R.string.share_failed)+throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.d("throw","throw:"+throwable.getMessage());
            }else {
                Toast.makeText(HtmlActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(HtmlActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_html);
        mContext = this;
        back_btn = (Button) findViewById(R.id.back_btn);
        close_btn = (Button) findViewById(R.id.close_btn);
        activity_html_title_tv = (TextView) findViewById(R.id.activity_html_title_tv);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        activity_html_webview = (WebView) findViewById(R.id.activity_html_webview);
    }

    @Override
    public void initData() {
        super.initData();
        // setupView reads both extras, so this method has to run before it; a missing "url" extra
        // leaves html_url null for the first loadUrl.
        title = getIntent().getStringExtra("title");
        html_url = getIntent().getStringExtra("url");
        isService = StringUtil.isEquals(html_url, "https://api.motor.example/static/FAQ2.0/index.html");
    }

    @Override
    public void setupView() {
        super.setupView();
        // The close button starts hidden because a fresh WebView has no history; onPageFinished
        // shows it once there is a page to go back to.
        close_btn.setVisibility(View.GONE);
        activity_html_title_tv.setText(title);
        activity_html_webview.loadUrl(html_url);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page when history exists; otherwise it finishes with the same
                // slide-out animation the close button uses.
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
        // JavaScript is needed for the page's own scripts; its share and navigation buttons reach
        // native code by navigating to the custom-scheme URLs handled in shouldOverrideUrlLoading.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may load no http subresources. The setter exists only from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // DOM storage lets the page keep localStorage/sessionStorage data between loads inside
        // this WebView.
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB limit for the application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        // The app cache is placed under the application's own cache directory, which is resolved
        // through the application context rather than this Activity.
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        activity_html_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each custom URL is matched exactly, with no prefix or query allowed, and a match
                // returns true so the WebView never tries to load it.
                if (url.equals("velviria://shareToWeChat")) {
                    shareWeChat();
                    return true;
                }
                else if (url.equals("velviria://shareToWeChatFriends")) {
                    shareCircle();
                    return true;
                }
                else if (url.equals("velviria://shareToWeBo")) {
                    shareSina();
                    return true;
                }
                else if (url.equals("velviria://shareToQQ")) {
                    shareQQ();
                    return true;
                }
                else if (url.equals("velviria://shareToQQZone")) {
                    shareQQzone();
                    return true;
                }
                else if (url.equals("velviria://skipToCoupon")) {
                    UIHelper.showCoupon(HtmlActivity.this,false,false);
                    return true;
                }
                else if (url.equals("velviria://skipToRecharge")) {
                    UIHelper.showRecharge(HtmlActivity.this);
                    return true;
                }
                else if (url.equals("velviria://skipToMall")) {
                    UIHelper.showMall(HtmlActivity.this);
                    return true;
                }
                else if (url.equals("velviria://connectService")) {
                    // Opens the dialer with a fixed number rather than calling it directly. The
                    // try/catch keeps a device without a dialer (ActivityNotFoundException) from
                    // crashing the page.
                    try {
                        Intent it = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:13800000000");
                        it.setData(data);
                        startActivity(it);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return true;
                }
                else if (url.startsWith("tel:")) {
                    try {
                        Intent it = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse(url);
                        it.setData(data);
                        startActivity(it);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return true;
                }
                else{
                    // Any other URL returns false, so the WebView loads it itself and it lands in
                    // the back history.
                    return false;
                }


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Visibility is re-evaluated after every load, so the close button appears as soon
                // as there is at least one earlier page.
                if (activity_html_webview.canGoBack()) {
                    close_btn.setVisibility(View.VISIBLE);
                } else {
                    close_btn.setVisibility(View.GONE);
                }
                // The header follows the page's own title, which replaces the "title" extra shown
                // before the first load finished.
                title = view.getTitle();
                activity_html_title_tv.setText(title);
                // Storing the finished URL makes pull-to-refresh reload whatever page is now on
                // screen; after following links from page A to page B, a refresh reloads B.
                html_url = url;
                // Stops the refresh indicator on every finished load, whether the load came from a
                // pull or from a link.
                refreshLayout.finishRefresh();
            }
        });
        activity_html_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reloads the last URL recorded by onPageFinished, or the start URL if no page has
                // finished loading yet.
                activity_html_webview.loadUrl(html_url);
            }
        });
    }

    @Override
    public void setupData() {
        super.setupData();
        // The user is looked up by the stored user id and may be null if no matching row exists;
        // initShare copes with that.
        user = UserDBUtil.queryUser(mContext, MyPreference.getInstance(mContext).getUserId());
        initShare();
    }

    /**
     * Logs into the YWAPI IM kit with the user's stored OpenIM credentials, then opens a chat with
     * the service contact built from the user's group id.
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
                // Resets the launcher badge count to 0 once login succeeds, before the chat opens.
                mIMKit.setShortcutBadger(0);
                EServiceContact contact = new EServiceContact("闪影行", user.getOpenim_group_id());
                Log.e("客服分流", user.getOpenim_group_id() + "");
                // The contact is flagged for bypass before the chatting Intent is built from it,
                // so the flag is part of that Intent.
                contact.setNeedByPass(true);
                Intent intent = mIMKit.getChattingActivityIntent(contact);
                startActivity(intent);
            }

            @Override
            public void onProgress(int progress) {
                // onProgress can fire more than once; showDialog is called on each, and success or
                // error dismisses it.
                showDialog();
            }

            @Override
            public void onError(int errCode, String description) {
                dismissDialog();
                Toast.makeText(HtmlActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the unread count of the service conversation for the given IM user id, or 0 when no
     * conversation exists or any step throws.
     */
    private int getMsgCount(String userID) {
        try {
            YWIMCore imCore = YWAPI.createIMCore(userID, LoginSampleHelper.APP_KEY);
            // The group id comes from the user field rather than a parameter, so a null user
            // throws here and is caught, giving 0.
            EServiceContact contact = new EServiceContact("闪影行", user.getOpenim_group_id());
            YWConversation conversation = imCore.getConversationService().getConversation(contact);
            if (conversation == null) {
                return 0;
            }
            return conversation.getUnreadCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds the single share payload: title, description, launcher icon as thumbnail, and an
     * invitation link carrying the user's phone.
     */
    private void initShare() {
        // phone stays null when there is no user or getPhone throws; string concatenation then
        // puts the text "null" into the phone query value.
        String phone = null;
        if (user != null) {
            try {
                phone = user.getPhone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replaces the page title held in the title field with the share title; the header text
        // already set in setupView does not change.
        title = getString(R.string.share_title);
        webUrl = "https://api.motor.example/static/invitation/index.html?phone=" + phone;
        content = getString(R.string.share_content);
        image = new UMImage(this, R.drawable.ic_launcher);
        umWeb = new UMWeb(webUrl);
        umWeb.setTitle(title);
        umWeb.setDescription(content);
        umWeb.setThumb(image);
    }

    /**
     * The five share methods differ only in the SHARE_MEDIA constant; each builds a new
     * ShareAction around the same umWeb and listener.
     */
    private void shareWeChat() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umWeb).setCallback(umShareListener).share();
    }

    private void shareCircle() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(umWeb).setCallback(umShareListener).share();
    }

    private void shareSina() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(umWeb).setCallback(umShareListener).share();
    }

    private void shareQQ() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(umWeb).setCallback(umShareListener).share();
    }

    private void shareQQzone() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(umWeb).setCallback(umShareListener).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets its result through this Activity's onActivityResult, so this
        // forwarding is needed for the listener above to be called for shares that return a
        // result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this Activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while the WebView has history; returning true
        // consumes the key so the Activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity_html_webview.canGoBack()) {
            activity_html_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
