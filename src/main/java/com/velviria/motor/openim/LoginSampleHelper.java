package com.velviria.motor.openim;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.velviria.motor.activity.SplashActivity;

/**
 * The customer-service chat account: the app key every chat call uses, and the login whose state
 * changes are broadcast locally (SplashActivity.AUTO_LOGIN_STATE_ACTION, int extra "state") on the chat
 * SDK's application, where the splash screen listens.
 */
public class LoginSampleHelper {
    /**
     * This key is passed with every user id to getIMKitInstance, so changing it switches every
     * chat call to another app's accounts.
     */
    public static final String APP_KEY = "velviria_service_app_key";

    public static final int STATE_LOGGING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    /**
     * Created eagerly. It holds no fields, so one shared instance is enough.
     */
    private static final LoginSampleHelper instance = new LoginSampleHelper();

    public static LoginSampleHelper getInstance() {
        return instance;
    }

    /**
     * Broadcasts the state on the chat SDK's application, which MyApplication sets before any login.
     */
    private void setAutoLoginState(int state) {
        Application application = YWChannel.getApplication();
        Intent intent = new Intent(SplashActivity.AUTO_LOGIN_STATE_ACTION);
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Logs the chat account in: the state goes to logging, then to success or fail.
     */
    public void login(String userId, String password) {
        // Logging is sent before the SDK call, so a callback that comes back at once cannot be
        // followed by a stale logging state.
        setAutoLoginState(STATE_LOGGING);
        YWAPI.getIMKitInstance(userId, APP_KEY).getLoginService().login(
                YWLoginParam.createLoginParam(userId, password), new IWxCallback() {
                    @Override
                    public void onSuccess(Object... results) {
                        setAutoLoginState(STATE_SUCCESS);
                    }

                    @Override
                    public void onError(int code, String description) {
                        // The code and description are dropped; listeners only see STATE_FAIL.
                        setAutoLoginState(STATE_FAIL);
                    }

                    // Progress is not broadcast, so the state stays at logging until success or
                    // error.
                    @Override
                    public void onProgress(int progress) {
                    }
                });
    }
}
