/*
 * Builds the personal profile screen: initView binds the views, setupView wires each tile to a
 * screen opened through UIHelper, and the header is filled from the user row cached in the local
 * database. setupView uses the views that initView finds, so initView must have run first. Each
 * onResume first paints the cached row with setUser, then requestUser fetches the user from the
 * server, stores it in the database and calls setUser again, so the views are always filled from
 * the database and never straight from the reply. Requests carry the class-name tag and onStop
 * cancels them all.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Level;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The field user holds the row last read by setUser and is what the verify click checks; every
 * other field is a view looked up once in initView.
 */
public class PersonalActivity extends BaseActivity {

    /**
     * Serves both as the log tag and as the Volley request tag, so cancelAll(TAG) in onStop
     * reaches every request this screen queues; changing it changes both.
     */
    private static final String TAG = PersonalActivity.class.getSimpleName();
    private Context context;
    private RefreshLayout refreshLayout;
    private Button close_btn;
    private RelativeLayout activity_personal_wallet_rl;
    private RelativeLayout activity_personal_invite_rl;
    private RelativeLayout activity_personal_trip_rl;
    private RelativeLayout activity_personal_points_mall_rl;
    private RelativeLayout activity_personal_guide_rl;
    private RelativeLayout activity_personal_cooperation_rl;
    private RelativeLayout activity_personal_settings_rl;
    private RelativeLayout activity_personal_credits_rl;
    private RelativeLayout activity_personal_point_rl;
    private RelativeLayout activity_personal_medal_rl;

    private ImageView activity_personal_avatar_iv;
    private TextView activity_personal_nickname_tv;
    private TextView activity_personal_level_name_tv;
    private TextView activity_personal_verify_tv;
    private ImageView activity_personal_verify_next;
    private TextView activity_personal_wallet_amount_tv;
    private TextView activity_personal_trip_distance_tv;
    private TextView activity_personal_credit_tv;
    private TextView activity_personal_point_tv;
    private TextView activity_personal_level_tv;

    /**
     * Null until setUser runs, and null again whenever no row matches the stored user id, in which
     * case the verify click opens login.
     */
    private User user;


    @Override
    public void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing and return null.
        setContentView(R.layout.activity_personal);

        // Kept for ErrorCodeUtil inside the request callbacks, where this refers to the anonymous
        // listener rather than the activity.
        context = this;

        refreshLayout = findViewById(R.id.refreshLayout);
        close_btn = findViewById(R.id.close_btn);

        activity_personal_avatar_iv = findViewById(R.id.activity_personal_avatar_iv);
        activity_personal_nickname_tv = findViewById(R.id.activity_personal_nickname_tv);
        activity_personal_level_name_tv = findViewById(R.id.activity_personal_level_name_tv);
        activity_personal_verify_tv = findViewById(R.id.activity_personal_verify_tv);
        activity_personal_verify_next = findViewById(R.id.activity_personal_verify_next);
        activity_personal_wallet_amount_tv = findViewById(R.id.activity_personal_wallet_amount_tv);
        activity_personal_trip_distance_tv = findViewById(R.id.activity_personal_trip_distance_tv);
        activity_personal_credit_tv = findViewById(R.id.activity_personal_credit_tv);
        activity_personal_point_tv = findViewById(R.id.activity_personal_point_tv);
        activity_personal_level_tv = findViewById(R.id.activity_personal_level_tv);

        activity_personal_wallet_rl = findViewById(R.id.activity_personal_wallet_rl);
        activity_personal_invite_rl = findViewById(R.id.activity_personal_invite_rl);
        activity_personal_trip_rl = findViewById(R.id.activity_personal_trip_rl);
        activity_personal_points_mall_rl = findViewById(R.id.activity_personal_points_mall_rl);
        activity_personal_guide_rl = findViewById(R.id.activity_personal_guide_rl);
        activity_personal_cooperation_rl = findViewById(R.id.activity_personal_cooperation_rl);
        activity_personal_settings_rl = findViewById(R.id.activity_personal_settings_rl);
        activity_personal_credits_rl = findViewById(R.id.activity_personal_credits_rl);
        activity_personal_point_rl = findViewById(R.id.activity_personal_point_rl);
        activity_personal_medal_rl = findViewById(R.id.activity_personal_medal_rl);

    }

    @Override
    public void setupView() {
        super.setupView();

        // Runs once at setup on the credits, points and medal tiles together, an 800 ms animation;
        // values such as 0.3f to 1.0f are passed to ViewAnimator as they stand.
        ViewAnimator.animate(activity_personal_credits_rl,
                activity_personal_point_rl,
                activity_personal_medal_rl)
                .scale(0.3f, 1.0f)
                .alpha(0.1f, 1.0f)
                .accelerate()
                .duration(800L)
                .start();

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so that this close uses the given slide animations
                // instead of the default transition.
                overridePendingTransition(R.anim.slide_push_in, R.anim.slide_push_out);
            }
        });

        activity_personal_verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes: no cached user opens login, a verified user gets no
                // action, and an unverified user opens the identity screen.
                if(user != null){
                    if(user.getIs_identity_verified()){
                        return;
                    }else {
                        UIHelper.showIdentity(PersonalActivity.this, true);
                    }
                }else {
                    UIHelper.showLogin(PersonalActivity.this);
                }
            }
        });

        activity_personal_avatar_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showUser(PersonalActivity.this);
            }
        });

        activity_personal_wallet_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showWallet(PersonalActivity.this);
            }
        });

        activity_personal_invite_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The invite, guide and cooperation tiles each open a fixed web page through
                // showHtml, with a title taken from string resources.
                UIHelper.showHtml(PersonalActivity.this,
                        getResources().getString(R.string.personal_invite_friends),
                        "https://api.vendor.example/static/invitation/inviteFriend.html");
            }
        });

        activity_personal_trip_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showRide(PersonalActivity.this, 0);
            }
        });

        activity_personal_points_mall_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other tiles, this one needs a server round trip before anything
                // opens; see getPointsExchange.
                getPointsExchange();
            }
        });

        activity_personal_guide_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(PersonalActivity.this,
                        getResources().getString(R.string.personal_user_guide),
                        "https://api.vendor.example/static/guide/index.html");
            }
        });

        activity_personal_cooperation_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showHtml(PersonalActivity.this,
                        getResources().getString(R.string.personal_my_cooperation),
                        "https://api.vendor.example/static/cooperation/index.html");
            }
        });

        activity_personal_settings_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showSetting(PersonalActivity.this);
            }
        });

        activity_personal_credits_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showCredits(PersonalActivity.this);
            }
        });

        activity_personal_point_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showPoints(PersonalActivity.this);
            }
        });

        activity_personal_medal_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showMedal(PersonalActivity.this);
            }
        });

        // A pull only re-fetches the user; finishRefresh() is called in both callbacks of
        // requestUser() so the spinner always stops.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestUser();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached row is shown first so the screen is filled before the network answers, and
        // requestUser then refreshes it; both run on every return to the screen, not only on the
        // first start.
        setUser();
        requestUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering pending responses, so requestUser cannot
        // call setUser or finishRefresh on a stopped screen.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * Reloads the field user from the database and copies it into the header, wallet, trip,
     * credit, point and level views; it returns without touching anything when no row is found.
     */
    private void setUser(){
        // Looks up the row for the user id held in MyPreference; the result is null when there is
        // none.
        user = UserDBUtil.queryUser(this,
                MyPreference.getInstance(this).getUserId());
        if(user != null){
            // When there is no name, the phone number is shown instead and no avatar is loaded, so
            // the image view keeps whatever it showed before.
            if(user.getName() != null){
                activity_personal_nickname_tv.setText(user.getName());
                // Glide loads the image URL and crops it to a circle with CropCircleTransformation
                // before placing it in the avatar view.
                Glide.with(this)
                        .load(user.getImgurl())
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(activity_personal_avatar_iv);
            }else {
                activity_personal_nickname_tv.setText(user.getPhone());
            }
            if(user.getIs_identity_verified()){
                activity_personal_verify_tv.setText(getString(R.string.user_verified));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_identity);
                // setCompoundDrawables draws nothing without bounds, unlike
                // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set here to the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                activity_personal_verify_tv.setCompoundDrawables(drawable, null, null, null);
                // The arrow is hidden for verified users, which matches the click handler that
                // does nothing for them.
                activity_personal_verify_next.setVisibility(View.GONE);
            }else {
                activity_personal_verify_tv.setText(getString(R.string.user_unverified));
                activity_personal_verify_next.setVisibility(View.VISIBLE);
            }
            // Dividing by 100.0 always gives a double, so 1234 becomes 12.34; the
            // personal_wallet_amount format must take a floating value, or String.format throws.
            activity_personal_wallet_amount_tv.setText(String.format(getResources()
                    .getString(R.string.personal_wallet_amount), user.getTotal_balance() / 100.0));
            // If getRide_distance() returns an integer type, the division truncates, so 2500 gives
            // 2; the personal_trip_distance format must match whatever type the quotient has.
            activity_personal_trip_distance_tv.setText(String.format(getResources()
                    .getString(R.string.personal_trip_distance), user.getRide_distance() / 1000));
            // The empty-string prefix turns the numbers into text; passing an int straight to
            // setText would be read as a string resource id.
            activity_personal_credit_tv.setText(""+user.getCredits());
            activity_personal_point_tv.setText(""+user.getPoints());

            Level level = user.getCurrent_level();
            // A null level leaves the level number and level name views as they were.
            if(level != null){
                // Prefixes the level id, so an id of 3 shows as "Lv.3".
                activity_personal_level_tv.setText("Lv." +level.getId());
                activity_personal_level_name_tv.setText(level.getName());
            }
        }
    }

    /**
     * Fetches the current user from the server; on status 200 it stores the reply and repaints
     * through setUser, and on any other status or on a network error it shows the error through
     * ErrorCodeUtil. The pull spinner is stopped on every path.
     */
    void requestUser() {
        HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                "https://api.vendor.example/v1/user/level",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(HttpUrl.isDebug){
                            Log.e(TAG, response.toString());
                        }

                        try {
                            int status = response.getInt("status");
                            // Only 200 counts as success; any other status is shown together with
                            // the server's message.
                            if (status == 200) {

                                final GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                // This local user shadows the field and is only stored; setUser
                                // then re-reads the field by the stored user id, so what is shown
                                // is the database row for that id.
                                User user = gson.fromJson(response.getString("user"), User.class);
                                UserDBUtil.insertUser(PersonalActivity.this, user);
                                setUser();

                            }else {
                                // getString("message") throws when the key is missing; the
                                // exception is caught below, so no message is shown but the
                                // spinner still stops.
                                new ErrorCodeUtil(context)
                                        .showResult(response.getInt("status"),
                                                response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits after the try/catch, so the spinner also stops when parsing
                        // fails.
                        refreshLayout.finishRefresh();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorCodeUtil(context).showVolleyError(error);
                refreshLayout.finishRefresh();
            }
        });

        // The tag is what lets onStop cancel this request.
        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);

    }

    /**
     * Asks the server for the points-mall address and opens it as a web page titled
     * personal_points_mall; it does not touch the refresh state.
     */
    void getPointsExchange() {
        HttpJsonObjectRequest jsonObjectRequest = new HttpJsonObjectRequest(
                Request.Method.GET,
                "https://api.vendor.example/v1/user/dbmall",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(HttpUrl.isDebug){
                    Log.e(TAG, response.toString());
                }
                try {
                    int status = response.getInt("status");
                    // Read before the status check; a 200 reply without "message" still opens
                    // the page.
                    String msg = response.optString("message");
                    if (status == 200) {
                        // getString throws when the address key is missing; the exception is
                        // caught below and nothing opens.
                        String url = response.getString("duiba_url");
                        UIHelper.showHtml(PersonalActivity.this,
                                getResources().getString(R.string.personal_points_mall),
                                url);
                    }else {
                        // msg is an empty string when the reply had no message, because optString
                        // returns "" for a missing key.
                        new ErrorCodeUtil(context).showResult(status, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorCodeUtil(context).showVolleyError(error);
            }
        });
        jsonObjectRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonObjectRequest);
    }
}
