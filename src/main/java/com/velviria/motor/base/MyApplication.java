/*
 * Starts the app's shared services once per process. It stores the application context for static
 * access, starts crash reporting and the chat SDK, logs a stored user in to chat, and builds the
 * single Volley queue. Every request from that queue goes through rewrite, which can point it at
 * another backend, and is wrapped in WireHeaderRequest before the HTTP stack sends it. getContext
 * and getHttpQueue return null until onCreate has run.
 */
package com.velviria.motor.base;

import android.app.Application;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.YWChannel;
import com.tencent.bugly.Bugly;
import com.velviria.motor.R;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.openim.LoginSampleHelper;
import com.velviria.motor.openim.ShareGoChattingPageUI;
import com.velviria.motor.utils.MyPreference;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's context and its one request queue. When the system property "api.base" names a
 * backend (scheme://host[:port]), every request goes there with its own path; unset, URLs go out
 * as written.
 */
public class MyApplication extends Application {

    /**
     * This is the application context, not an activity, so holding it statically keeps no screen
     * alive.
     */
    private static Context context;
    private static RequestQueue httpQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Crash reports and the update check (Beta.checkUpgrade) in settings.
        Bugly.init(context, getString(R.string.bugly_app_id), HttpUrl.isDebug);
        YWChannel.setApplication(this);
        Pointcut.registerChattingPageUI(ShareGoChattingPageUI.class);
        // Logs the stored user in to the customer-service chat; the splash screen hears its state.
        int userId = MyPreference.getInstance(context).getUserId();
        // A user id of 0 or less means no user is stored, so the database is not queried.
        User user = userId > 0 ? UserDBUtil.queryUser(context, userId) : null;
        if (user != null) {
            LoginSampleHelper.getInstance().login(user.getOpenim_userid(), user.getOpenim_password());
        }
        // The stack calls the URL rewriter on the URL of each request it sends.
        httpQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return rewrite(url);
            }
        }) {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
                // The stack sends the wrapper, while the caller's request is left as it was for
                // Volley's parsing and delivery.
                return super.performRequest(new WireHeaderRequest(request), additionalHeaders);
            }
        });
    }

    /**
     * Sends a header named "A:B" as Android's connection puts it on the wire, "A: B: value"; the
     * JVM's connection refuses such a name.
     */
    private static class WireHeaderRequest extends Request<Object> {
        private final Request<?> request;

        WireHeaderRequest(Request<?> request) {
            // A null error listener is enough because the wrapper delivers nothing; the retry
            // policy is copied so the stack applies the original request's timeout.
            super(request.getMethod(), request.getUrl(), null);
            this.request = request;
            setRetryPolicy(request.getRetryPolicy());
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // Headers are split at the first colon: key "A:B" with value "v" becomes header
                // "A" with value "B: v". Keys that share the part before the colon, such as "A"
                // and "A:B", collide, and the later one wins.
                int colon = header.getKey().indexOf(':');
                if (colon < 0) {
                    headers.put(header.getKey(), header.getValue());
                } else {
                    headers.put(header.getKey().substring(0, colon),
                            header.getKey().substring(colon + 1) + ": " + header.getValue());
                }
            }
            return headers;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return request.getBody();
        }

        @Override
        public String getBodyContentType() {
            return request.getBodyContentType();
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(Object response) {
        }
    }

    public static String rewrite(String url) {
        // The property is read on every call, so a change takes effect from the next request.
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    public static Context getContext() {
        return context;
    }

    public static RequestQueue getHttpQueue() {
        return httpQueue;
    }
}
