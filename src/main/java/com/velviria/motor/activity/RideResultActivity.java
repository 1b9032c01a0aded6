/*
 * Shows the summary of a finished ride that arrives in the launching intent under the key "ride":
 * its fee, discount, points and elapsed time. When the status icon's entrance animation starts, it
 * asks the server for the user's level. If the returned level id differs from the locally stored
 * one, it saves the user and level list and opens a dialog with a horizontal medal list and a
 * share option. A share button builds an invitation link from the stored user's phone and opens
 * the Umeng share panel. One shared listener reports the outcome of both share paths as toasts.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.R;
import com.velviria.motor.adapter.MedalAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Level;
import com.velviria.motor.db.LevelDBUtil;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.TimeUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RideResultActivity extends BaseActivity {
    private static final String TAG = RideResultActivity.class.getSimpleName();
    /**
     * Set in initData and used for the database and preference lookups in the share and level
     * paths.
     */
    private Context context;

    /**
     * Kept as a field so the dialog's own button handlers can dismiss it; each showLevelDialog
     * call replaces it.
     */
    private AlertDialog alertDialog = null;
    private Button activity_return_action_share_btn;
    private ImageView activity_return_status_iv;
    private TextView activity_return_cost_tv;
    private TextView activity_return_time_tv;
    private TextView activity_return_coupon_tv;
    private TextView activity_return_points_tv;
    private TextView activity_return_ride_close_tv;

    /**
     * Read from the intent in initData; stays null when the extra is absent, and setupView then
     * leaves the summary texts as the layout defines them.
     */
    private Ride ride;
    /**
     * Overwritten by setShare with the stored user and by the level response with the server's
     * user, so it holds whichever ran last.
     */
    private User user;

    /**
     * Passed to both ShareAction calls, so the ride share and the level share report the same
     * toasts; onStart deliberately does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(RideResultActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(RideResultActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            // The throwable may be null, so the message is only logged when one is present.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(RideResultActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void initView() {
        super.initView();
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_return);
        activity_return_action_share_btn = (Button) findViewById(R.id.activity_return_action_share_btn);
        activity_return_status_iv = (ImageView) findViewById(R.id.activity_return_status_iv);
        activity_return_cost_tv = (TextView) findViewById(R.id.activity_return_cost_tv);
        activity_return_time_tv = (TextView) findViewById(R.id.activity_return_time_tv);
        activity_return_coupon_tv = (TextView) findViewById(R.id.activity_return_coupon_tv);
        activity_return_points_tv = (TextView) findViewById(R.id.activity_return_points_tv);
        activity_return_ride_close_tv = (TextView) findViewById(R.id.activity_return_ride_close_tv);
    }

    @Override
    public void initData() {
        super.initData();
        context = this;
        ride = (Ride) getIntent().getSerializableExtra("ride");
    }

    @Override
    public void setupView() {
        super.setupView();

        // setupView relies on initData having already read the ride; without one, only the
        // animation and click handlers are set up.
        if(ride != null){
            //骑行结束显示
            activity_return_cost_tv.setText(String.format(getResources().getString(R.string.popup_return_cost_value),
                    ride.getFee() / 100.0));
            activity_return_coupon_tv.setText(String.format(getResources().getString(R.string.popup_return_coupon),
                    ride.getDiscount_fee() / 100.0));
            activity_return_points_tv.setText(String.format(getResources().getString(R.string.popup_return_point),
                    ride.getPoints()));
            // The start and end times are first turned into elapsed milliseconds, then into a
            // readable duration string.
            activity_return_time_tv.setText(String.format(getResources().getString(R.string.popup_return_time),
                    TimeUtil.getStrTimeExpend(TimeUtil.getMillsExpend(ride.getTime_from(),ride.getTime_to()))));
        }

        // 设置动画
        ViewAnimator.animate(activity_return_status_iv)
                .scale(0.2F, 1.0F)
                .accelerate()
                .duration(600L)
                .thenAnimate(activity_return_status_iv)
                .scale(0.4F, 1.0F)
                .accelerate()
                .duration(400L)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        getUserLevel();
                    }
                }).start();
        activity_return_action_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里需要跳转到第三方分享
                setShare();
            }
        });


        activity_return_ride_close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, then overridePendingTransition sets the exit animation for
                // that finish.
                finish();
                overridePendingTransition(R.anim.slide_push_in, R.anim.slide_push_out);
            }
        });
    }

    @Override
    public void setupData() {
        super.setupData();
    }
    //分享弹出来的
    private void setShare(){
        // phone stays null unless a stored user is found for the preference's user id and getPhone
        // succeeds.
        String phone = null;
        user = UserDBUtil.queryUser(context,MyPreference.getInstance(context).getUserId());
        if(user != null){
            try {
                phone = user.getPhone();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // The thumbnail and link are rebuilt on each tap, so the phone value reflects the current
        // stored user.
        UMImage thumb = new UMImage(this, "https://api.ride-service.example/static/app_logo.png");
        UMWeb web = new UMWeb("https://api.ride-service.example/"+
                "static/invitation/index.html?phone="+phone);
        web.setTitle(getString(R.string.share_title));
        web.setDescription(getString(R.string.share_content));
        web.setThumb(thumb);

        // The display list limits the share panel to five platforms, and the shared listener
        // receives the result.
        new ShareAction(RideResultActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * currentLevel is the level id the adapter highlights. needPoints is the value shown in the
     * content text, and url becomes the share thumbnail.
     */
    private void showLevelDialog(List<Level> levelList, int currentLevel, final String levelDescription,
                                 final int currentPoints, final int needPoints, final String url){
        MedalAdapter medalAdapter = new MedalAdapter(this,levelList);
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        View view = View.inflate(this, R.layout.view_dialog_level, null);
        final ImageView levelIconIv = (ImageView) view.findViewById(R.id.dialog_level_iv);
        final TextView dialog_level_title_tv = (TextView) view.findViewById(R.id.dialog_level_title_tv);
        final TextView dialog_level_content_tv = (TextView) view.findViewById(R.id.dialog_level_content_tv);
        RecyclerView levelRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        Button okBtn = (Button) view.findViewById(R.id.dialog_level_action_ok_btn);
        TextView cancelTv = (TextView) view.findViewById(R.id.dialog_level_action_cancel_tv);

        levelRecyclerView.setLayoutManager(manager);
        // The list is declared fixed-size, so adapter changes do not trigger a re-measure of the
        // RecyclerView.
        levelRecyclerView.setHasFixedSize(true);
        levelRecyclerView.setAdapter(medalAdapter);
        // The highlighted level is set after the adapter is attached, so notifyDataSetChanged is
        // needed to redraw the rows with it.
        medalAdapter.setCurrentLevel(currentLevel);
        medalAdapter.notifyDataSetChanged();

        dialog_level_title_tv.setText(String.format(getString(R.string.dialog_level_title), levelDescription));
        // The content string receives the current points and the points still needed, in that
        // order.
        dialog_level_content_tv.setText(String.format(getString(R.string.dialog_level_content), currentPoints, needPoints));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // The dialog is only shown while the activity is not finishing, since the network response
        // that leads here can arrive after the screen is closed.
        if (!this.isFinishing() && window != null) {
            alertDialog.show();
        }
        // 设置动画
        ViewAnimator.animate(levelIconIv)
                .scale(0.3F, 1.5F)
                .alpha(0.1F, 1.0F)
                .accelerate()
                .duration(1000L)
                .thenAnimate(levelIconIv)
                .scale(1.5F, 1.0F)
                .descelerate()
                .duration(200L).start();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the share panel opens. The share reuses the
                // dialog's formatted title and content, so the shared text matches what was
                // displayed.
                alertDialog.dismiss();
                UMImage thumb = new UMImage(RideResultActivity.this, url);
                UMWeb web = new UMWeb("https://www.pgyer.com/demoapp");
                web.setTitle(dialog_level_title_tv.getText().toString());//标题
                web.setDescription(dialog_level_content_tv.getText().toString());//描述
                web.setThumb(thumb);  //缩略图
                new ShareAction(RideResultActivity.this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.SINA)
                        .withMedia(web)
                        .setCallback(umShareListener)
                        .open();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * GET with no body. Parsing happens on the response callback and only acts on status 200 with
     * a changed level.
     */
    private void getUserLevel(){
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.GET, "https://api.ride-service.example/"+
                "v1/user/level", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(HttpUrl.isDebug)
                    Log.e(TAG, response.toString());
                try {
                    // Only status 200 is handled; any other status is ignored without feedback.
                    int status = response.getInt("status");
                    if(status == 200){
                        Gson gson = new GsonBuilder().create();
                        // The user object comes from the "user" field, which is read as a string
                        // and parsed with Gson.
                        user = gson.fromJson(response.getString("user"), User.class);
                        //如果等级更新了，再需要弹出来，否则需要继续监听网络
                        Level currentLevel = user.getCurrent_level();
                        User storedUser = UserDBUtil.queryUser(context,MyPreference.getInstance(context).getUserId());
                        // A response without a current level, or no stored user level to compare
                        // it with, is skipped, so nothing is written and no dialog appears.
                        if(currentLevel != null && storedUser != null && storedUser.getCurrent_level() != null &&
                                currentLevel.getId()!=storedUser.getCurrent_level().getId()){  //判断两者的等级是否发生变化
                            // The user row is written first. The levels are then stored and read
                            // back from the database, so the dialog shows the persisted list.
                            UserDBUtil.insertUser(context, user);
                            LevelDBUtil.insertJSONArray(RideResultActivity.this, response.getJSONArray("levels"));
                            List<Level> levelList = new ArrayList<>();
                            levelList.addAll(LevelDBUtil.queryList(RideResultActivity.this));
                            // With an empty level list no dialog is shown, even though the user
                            // and levels were already written.
                            if(!levelList.isEmpty()) {
                                // The points still needed are the level's max minus the user's
                                // total, e.g. max 500 and total 320 give 180.
                                showLevelDialog(levelList, currentLevel.getId(),
                                        currentLevel.getName(), user.getTotal_points(),
                                        currentLevel.getMax_points() - user.getTotal_points(),
                                        currentLevel.getIcon_url());
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A missing "status", "user" or "levels" key ends up here; with "levels"
                    // missing, the user row has already been written.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only printed; the screen shows nothing.
                error.printStackTrace();
            }
        });
        // The class name is used as the tag, so requests from this screen can be cancelled
        // together through the queue.
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }
}
