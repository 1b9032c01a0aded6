package com.velviria.motor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.velviria.motor.R;
import com.velviria.motor.ScreenTest;
import com.velviria.motor.db.DBManager;
import com.velviria.motor.openim.LoginSampleHelper;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.weibo.WBShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Jobs #2, #4, #5, #6: chat auto-login state on the splash, Weibo share callback, service chat title and avatar. */
public class ServiceChatTest extends ScreenTest {

    /** The preference and database singletons outlive a test's application: start and leave clean. */
    @Before
    @After
    public void freshSingletons() throws Exception {
        Field db = DBManager.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        DBManager manager = (DBManager) db.get(null);
        if (manager != null) {
            Field helper = DBManager.class.getDeclaredField("helper");
            helper.setAccessible(true);
            ((SQLiteOpenHelper) helper.get(manager)).close();
        }
        db.set(null, null);
        Field pref = MyPreference.class.getDeclaredField("mInstance");
        pref.setAccessible(true);
        pref.set(null, null);
    }

    @Test
    public void splashHearsTheChatAutoLoginState() {
        start(SplashActivity.class);
        LoginSampleHelper.getInstance().login("u1", "secret", null);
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
