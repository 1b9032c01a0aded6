// Stand-in for the OpenIM SDK's YWChannel (not served): holds the application context the app
// registers its broadcast receiver on. The app's Application must call setApplication first.
package com.alibaba.mobileim;

import android.app.Application;

public class YWChannel {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
