// Stand-in for the Alipay SDK's PayTask (not served). Billing: pay always answers unpaid (status
// 6001, cancelled) in the "resultStatus={..};memo={..};result={..}" form; only a test may set
// another answer with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={not paid};result={}";

    private static volatile String testResult;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments, unlike the Alipay SDK's pay.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String result = testResult;
        return result != null ? result : UNPAID;
    }

    /** Test hook: the string every later pay returns; null restores the unpaid answer. */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
