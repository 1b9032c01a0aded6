// Stand-in for the UMeng push SDK's in-app message close callback (not served). The method name
// keeps the spelling the app overrides.
package com.umeng.message.inapp;

public interface IUmengInAppMsgCloseCallback {

    void onColse();
}
