package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.velviria.motor.R;
import com.google.gson.Gson;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.openim.LoginSampleHelper;
import com.velviria.motor.weibo.WBShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;


/** Jobs #2, #4, #5, #6: chat auto-login state on the splash, Weibo share callback, service chat title and avatar. */
public class ServiceChatTest extends ScreenTest {

    @Test
    public void splashHearsTheChatAutoLoginStateOfTheStoredUser() throws Exception {
        int userId = signIn("13900000002");
        UserDBUtil.insertUser(app, new Gson().fromJson("{id:" + userId + ",openim_userid:u1,openim_password:p}", User.class));
        app.onCreate();
        start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        boolean heard = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplashActivity")) {
            heard |= item.msg.endsWith("loginState = " + LoginSampleHelper.STATE_FAIL);
        }
        assertTrue(heard);
    }

    @Test
    public void serviceChatShowsItsTitleBarAndLauncherAvatarAndBackCloses() {
        Intent intent = YWAPI.getIMKitInstance("u1", LoginSampleHelper.APP_KEY)
                .getChattingActivityIntent(new EServiceContact("service", 1));
        ChattingActivity chat = start(ChattingActivity.class, intent);
        assertEquals(chat.getString(R.string.service_title), text(chat, R.id.layout_service_title_tv));
        ImageView back = chat.findViewById(R.id.layout_service_back_iv);
        ImageView head = (ImageView) ((ViewGroup) back.getParent().getParent()).getChildAt(1);
        assertEquals(R.drawable.ic_launcher, shadowOf(head.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void weiboShareCallbackScreenIsDeclared() {
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, WBShareActivity.class), 0));
    }
}
