/*
 * Passes the launching intent, and any later one, to the WeChat API, which calls onResp with the
 * result. onResp reads the stored recharge type and shows a toast for success, cancel or failure.
 * On success it also opens the follow-up screen for that type. The activity finishes after any
 * response.
 */
package com.velviria.motor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velviria.motor.R;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;

/**
 * WeChat hands a payment's result to this screen. The stored recharge type tells which pay screen
 * started it: 1 deposit, 2 recharge, 3 summer reserve, 4 summer recharge. Each gets what its
 * Alipay branch does for the same outcome.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the newest result when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            MyPreference preference = MyPreference.getInstance(this);
            int rechargeType = preference.getRechargeType();
            // Only the deposit flow takes its toast text from string resources; the other types
            // use fixed text.
            boolean deposit = rechargeType == 1;
            // Code 0 is handled as success, -2 as cancel, and any other code as failure.
            if (resp.errCode == 0) {
                Toast.makeText(this, deposit ? getString(R.string.pay_success) : "支付成功", Toast.LENGTH_SHORT).show();
                switch (rechargeType) {
                    case 1:
                        User user = UserDBUtil.queryUser(this, preference.getUserId());
                        // After a deposit, an unverified user is sent on to identity verification;
                        // a missing user record or a verified user gets no next screen.
                        if (user != null && !user.getIs_identity_verified()) {
                            UIHelper.showIdentity(this, false);
                        }
                        break;
                    case 2:
                    case 4:
                        UIHelper.showRechargeList(this);
                        break;
                    case 3:
                        UIHelper.showSummerAddress(this);
                        break;
                }
            } else if (resp.errCode == -2) {
                Toast.makeText(this, deposit ? getString(R.string.pay_cancel) : "已取消支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, deposit ? getString(R.string.pay_fail) : "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Responses that are not payments also end here, so the screen does not stay open.
        finish();
    }
}
