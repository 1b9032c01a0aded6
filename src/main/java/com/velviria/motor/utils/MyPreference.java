package com.velviria.motor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, kept in one SharedPreferences file. The first caller's Context is only
 * used for its application context, so an Activity is not held.
 */
public class MyPreference {
    /**
     * Renaming the file name or any key loses the values installed apps already saved.
     */
    private static final String NAME = "motor_preference";
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    private static final String FIRST_LOGIN = "first_login";
    private static final String UNLOCK_TIP = "unlock_tip";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String RECHARGE_TYPE = "recharge_type";
    private static final String LANGUAGE = "language";

    private static MyPreference mInstance;
    private SharedPreferences sp;

    private MyPreference(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first callers cannot create two instances. Later callers' Context is
     * ignored.
     */
    public static synchronized MyPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyPreference(context);
        }
        return mInstance;
    }

    /**
     * Blank means logged out; it is sent as the request header.
     */
    public String getToken() {
        return sp.getString(TOKEN, "");
    }

    public void putToken(String token) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new token.
        sp.edit().putString(TOKEN, token).apply();
    }

    /**
     * -100, the value logout writes, until a user is stored; callers treat anything not above 0 as
     * no user.
     */
    public int getUserId() {
        return sp.getInt(USER_ID, -100);
    }

    public void putUserId(int userId) {
        sp.edit().putInt(USER_ID, userId).apply();
    }

    /**
     * True until the guide has been seen.
     */
    public boolean getFirstLogin() {
        return sp.getBoolean(FIRST_LOGIN, true);
    }

    public void putFirstLogin(boolean firstLogin) {
        sp.edit().putBoolean(FIRST_LOGIN, firstLogin).apply();
    }

    /**
     * How often the riding rules popup has been shown.
     */
    public int getUnlockTip() {
        // 0 until the popup has been shown.
        return sp.getInt(UNLOCK_TIP, 0);
    }

    public void putUnlockTip(int unlockTip) {
        sp.edit().putInt(UNLOCK_TIP, unlockTip).apply();
    }

    /**
     * The push device token; "" while no push registration runs.
     */
    public String getDeviceToken() {
        return sp.getString(DEVICE_TOKEN, "");
    }

    /**
     * What a pending payment was for: 1 deposit, 2 recharge, 3 summer reserve, 4 summer recharge.
     */
    public int getRechargeType() {
        // 0 when nothing was stored, which matches none of the four types.
        return sp.getInt(RECHARGE_TYPE, 0);
    }

    public void putRechargeType(int rechargeType) {
        sp.edit().putInt(RECHARGE_TYPE, rechargeType).apply();
    }

    /**
     * True for Simplified Chinese, false for English.
     */
    public void putLanguage(boolean isChinese) {
        sp.edit().putBoolean(LANGUAGE, isChinese).apply();
    }
}
