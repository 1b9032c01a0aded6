// Stand-in for the WeChat SDK's WXAPIFactory (not served). Billing: WeChat counts as not
// installed (support API level 0, below what the pay screens require) and nothing is ever paid.
// Only a test may raise the level with setSupportAPIForTest; a request sent then is only kept
// for the test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static int supportAPI = 0;
    private static PayReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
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
                return true;
            }
        };
    }

    /** Test hook: the support API level every IWXAPI reports (0 = WeChat not installed). */
    public static void setSupportAPIForTest(int level) {
        supportAPI = level;
        lastReq = null;
    }

    /** Test hook: the last request sent while a test had set a support level, or null. */
    public static PayReq getLastReqForTest() {
        return lastReq;
    }
}
