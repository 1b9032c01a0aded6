// Stand-in for the UMeng analytics SDK's MobclickAgent (not served): calls are recorded in
// memory and nothing is sent anywhere.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> calls = new ArrayList<String>();

    public static void onProfileSignIn(String userId) {
        synchronized (calls) {
            calls.add("onProfileSignIn:" + userId);
        }
    }

    /** The calls recorded so far, e.g. "onProfileSignIn:VELVIRIA_7". */
    public static List<String> getRecordedCalls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }
}
