package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.MyPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;


/** Jobs #122-#124: the web page screens, their velviria:// hooks, tel: links, reload and back. */
public class WebScreensTest extends ScreenTest {

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.activity_html_webview);
    }

    /** Lets the screen's WebViewClient handle a link the page would follow. */
    static boolean follow(Activity activity, String url) {
        // A true result means the client handled the link itself instead of letting the WebView
        // load it.
        WebView webView = web(activity);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private Class<?> opened(Activity activity, String url) {
        // The hook must be taken over, and the class of the screen it started is returned.
        assertTrue(follow(activity, url));
        return nextStartedClass();
    }

    @Test
    public void htmlPageLoadsWithTitleFollowsHooksReloadsAndWalksBack() {
        Intent intent = new Intent(app, HtmlActivity.class);
        intent.putExtra("title", "FAQ");
        intent.putExtra("url", "https://api.motor.example/static/guide/index.html");
        HtmlActivity html = start(HtmlActivity.class, intent);
        ShadowWebView page = shadowOf(web(html));
        assertEquals("FAQ", text(html, R.id.activity_html_title_tv));
        assertEquals("https://api.motor.example/static/guide/index.html", page.getLastLoadedUrl());
        // The page is set never to load http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(html).getSettings().getMixedContentMode());

        assertTrue(follow(html, "velviria://shareToQQ"));
        // Sharing ends in a toast that starts with share_failed.
        assertTrue(lastToast().startsWith(html.getString(R.string.share_failed)));
        assertEquals(CouponActivity.class, opened(html, "velviria://skipToCoupon"));
        assertEquals(RechargeActivity.class, opened(html, "velviria://skipToRecharge"));
        assertEquals(MallActivity.class, opened(html, "velviria://skipToMall"));
        assertTrue(follow(html, "velviria://connectService"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // On this screen, the connectService hook opens the dialer with a fixed number and does
        // not place a call.
        assertEquals(Uri.parse("tel:13800000000"), dial.getData());
        assertTrue(follow(html, "tel:4001234567"));
        assertEquals(Uri.parse("tel:4001234567"), nextStarted().getData());
        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(follow(html, "https://api.motor.example/static/guide/2.html"));

        page.pushEntryToHistory("https://api.motor.example/static/guide/index.html");
        page.pushEntryToHistory("https://api.motor.example/static/guide/2.html");
        // With two history entries, a finished page shows the close button and takes the page's
        // title as the screen's title.
        page.getWebViewClient().onPageFinished(web(html), "https://api.motor.example/static/guide/2.html");
        assertEquals(View.VISIBLE, html.findViewById(R.id.close_btn).getVisibility());
        assertEquals(web(html).getTitle(), text(html, R.id.activity_html_title_tv));
        SmartRefreshLayout refresh = html.findViewById(R.id.refreshLayout);
        // A refresh reloads the current page, 2.html, and not the url the screen was opened with.
        assertTrue(refresh.autoRefresh());
        assertEquals("https://api.motor.example/static/guide/2.html", page.getLastLoadedUrl());
        click(html, R.id.back_btn);
        // The first back press goes back in the page history instead of closing the screen.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(html.isFinishing());
        click(html, R.id.back_btn);
        // Once nothing is left to go back to, back finishes the screen.
        assertTrue(html.isFinishing());
    }

    /** Signs in and lets the personal screen store the user row, as the app does before these pages. */
    private String signedInWithUserRow() throws Exception {
        signIn("13900000031");
        PersonalActivity personal = start(PersonalActivity.class);
        // The points text reading "0" shows that the personal screen has loaded the user and
        // stored the row.
        waitUntil(() -> text(personal, R.id.activity_personal_point_tv).equals("0"));
        return MyPreference.getInstance(app).getToken();
    }

    @Test
    public void eventsPageFromOutsideNeedsLoginThenLoadsWithTokenAndPhone() throws Exception {
        HotActivity hot = launchFromOutside(HotActivity.class);
        // Opened from outside with nobody signed in, the events page sends the user to login and
        // finishes itself.
        assertEquals(LoginActivity.class, nextStartedClass());
        assertTrue(hot.isFinishing());

        String token = signedInWithUserRow();
        // The intent left pending by the earlier steps is taken here so that it is not mistaken
        // for one started later.
        nextStarted();
        hot = launchFromOutside(HotActivity.class);
        assertEquals(hot.getString(R.string.events_center), text(hot, R.id.activity_html_title_tv));
        // The events page url carries the stored token and the user's phone as query parameters.
        assertEquals("https://api.rideshare.example/static/activity/index.html?token=" + token + "&phone=13900000031",
                shadowOf(web(hot)).getLastLoadedUrl());
        assertTrue(follow(hot, "velviria://shareToWeChatFriends"));
        assertTrue(lastToast().startsWith(hot.getString(R.string.share_failed)));
        assertEquals(MallActivity.class, opened(hot, "velviria://skipToMall"));
    }

    @Test
    public void mallLoadsTheShopAddressFromTheBackend() throws Exception {
        signedInWithUserRow();
        nextStarted();
        MallActivity mall = start(MallActivity.class);
        // The mall's address comes from the backend, so the test waits for a load.
        waitUntil(() -> shadowOf(web(mall)).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web(mall)).getLastLoadedUrl().startsWith(server.baseUrl() + "/static/dbmall/index.html?uid="));
        // On the mall itself, the skipToMall hook is not taken over.
        assertFalse(follow(mall, "velviria://skipToMall"));
        assertEquals(CouponActivity.class, opened(mall, "velviria://skipToCoupon"));
        assertTrue(follow(mall, "velviria://connectService"));
        // advance(0) lets the start that connectService posted run before the started class is
        // checked.
        advance(0);
        assertEquals(ChattingActivity.class, nextStartedClass());
    }
}
