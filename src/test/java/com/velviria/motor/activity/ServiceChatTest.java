/*
 * Tests the customer chat integration: the splash screen logging the chat auto-login state, and
 * the service chat screen opened from a web link. Both sign in and store the user, with chat
 * credentials, in the local database before the screen that reads them starts. The first test
 * re-runs the application start so that its chat setup sees the stored user. The second follows
 * the service link, starts the chat screen from the resulting intent and checks its title bar.
 */
package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.velviria.motor.R;
import com.google.gson.Gson;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.openim.LoginSampleHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;


/** Jobs #2, #5, #6: chat auto-login state on the splash, service chat title and avatar. */
public class ServiceChatTest extends ScreenTest {

    @Test
    public void splashHearsTheChatAutoLoginStateOfTheStoredUser() throws Exception {
        int userId = signIn("13900000002");
        // Stores a user with chat credentials under the signed-in id, for the chat auto-login to
        // use.
        UserDBUtil.insertUser(app, new Gson().fromJson("{id:" + userId + ",openim_userid:u1,openim_password:p}", User.class));
        // The application start runs again now that the stored user exists.
        app.onCreate();
        start(SplashActivity.class);
        // Runs the pending main-thread work so the login callback gets to log.
        shadowOf(Looper.getMainLooper()).idle();
        boolean heard = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            // The log line must end with the success state; any one matching line is enough.
            heard |= item.msg.endsWith("loginState = " + LoginSampleHelper.STATE_SUCCESS);
        }
        assertTrue(heard);
    }

    @Test
    public void serviceLinkLogsInToTheChatWhoseTitleBarAndLauncherAvatarShowAndBackCloses() throws Exception {
        signIn("13900000003");
        // The stored user is the server's own record, so it carries the chat credentials the link
        // needs.
        UserDBUtil.insertUser(app, new Gson().fromJson(api("GET", "/v1/user", null).getJSONObject("user").toString(), User.class));
        HotActivity hot = start(HotActivity.class);
        assertTrue(WebScreensTest.follow(hot, "velviria://connectService"));
        // Runs the chat login and the start it posts.
        advance(0);
        ChattingActivity chat = start(ChattingActivity.class, nextStarted(ChattingActivity.class));
        assertEquals(chat.getString(R.string.service_title), text(chat, R.id.layout_service_title_tv));
        ImageView back = chat.findViewById(R.id.layout_service_back_iv);
        // The avatar is the second child of the back button's grandparent in the title bar.
        ImageView head = (ImageView) ((ViewGroup) back.getParent().getParent()).getChildAt(1);
        // The avatar is drawn from the launcher icon resource.
        assertEquals(R.drawable.ic_launcher, shadowOf(head.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertTrue(chat.isFinishing());
    }
}
