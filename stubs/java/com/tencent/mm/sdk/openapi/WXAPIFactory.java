// Stand-in for the WeChat SDK's WXAPIFactory (not served). Billing: WeChat counts as not
// installed (support API level 0, below what the pay screens require) and nothing is paid.
// Only a test may raise the level with setSupportAPIForTest. A request sent then is kept for the
// test to read, and WeChat's answer is handed back as WeChat does: it starts the app's
// <package>.wxapi.WXPayEntryActivity with the result, which handleIntent reads back. The answer
// is cancelled (-2) unless the test's own setPaidForTest call made it paid (0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String ERR_CODE = "wxapi_err_code";

    private static int supportAPI = 0;
    private static boolean paid;
    private static PayReq lastReq;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always false here, unlike the SDK, which reports whether registration took.
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportAPI;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (supportAPI == 0) {
                    return false;
                }
                lastReq = req;
                Intent result = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                result.putExtra(ERR_CODE, paid ? 0 : -2);
                context.startActivity(result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return ConstantsAPI.COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Test hook: the support API level every IWXAPI reports (0 = WeChat not installed). */
    public static void setSupportAPIForTest(int level) {
        supportAPI = level;
        // Also clears paid and lastReq, so setPaidForTest must come after this call.
        paid = false;
        lastReq = null;
    }

    /** Test hook: whether WeChat answers the next payments as paid rather than cancelled. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** Test hook: the last request sent while a test had set a support level, or null. */
    public static PayReq getLastReqForTest() {
        return lastReq;
    }
}
