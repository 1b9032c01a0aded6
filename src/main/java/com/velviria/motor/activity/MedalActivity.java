/*
 * Shows the signed-in user's current level medal, point progress and the full list of levels, and
 * lets the user share their level. requestUser runs once from setupData and again on each
 * pull-to-refresh. On status 200 it stores the user and levels in the local database and refills
 * levelList in place from a database query; the adapter holds that same list. When the user has a
 * current level it also fills the progress bar, medal name and image and plays an animation. The
 * user field it sets is read by the share handler, and requests tagged with TAG are cancelled in
 * onStop.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velviria.motor.adapter.LevelAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Level;
import com.velviria.motor.db.LevelDBUtil;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.widget.IndicateProgressBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 勋章
 */

public class MedalActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the Volley request tag, so onStop cancels only the requests
     * this screen queued.
     */
    private final static String TAG = "MedalActivity";
    private Context context;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LevelAdapter levelAdapter;

    private IndicateProgressBar activity_medal_number_progressbar;
    private Button back_btn;
    private TextView activity_medal_share_tv;
    private ImageView activity_medal_iv;
    private TextView activity_medal_name_tv;

    /**
     * The same instance is handed to LevelAdapter in setupData, and requestUser changes it only
     * through clear and addAll; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<Level> levelList;
    /**
     * Stays null until the first status-200 response, so the share handler must check it before
     * use.
     */
    private User user;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_medal);

        context = this;
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        activity_medal_number_progressbar = (IndicateProgressBar) findViewById(R.id.activity_medal_number_progressbar);
        back_btn = (Button) findViewById(R.id.back_btn);
        activity_medal_share_tv = (TextView) findViewById(R.id.activity_medal_share_tv);
        activity_medal_iv = (ImageView) findViewById(R.id.activity_medal_iv);
        activity_medal_name_tv = (TextView) findViewById(R.id.activity_medal_name_tv);

    }

    @Override
    public void initData() {
        super.initData();
        levelList = new ArrayList<>();
        levelList.clear();

    }

    @Override
    public void setupView() {
        super.setupView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Kept hidden until a response carrying a current level makes it visible, so no empty bar
        // shows while loading or when there is no level.
        activity_medal_number_progressbar.setVisibility(View.INVISIBLE);

        //返回
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        //分享
        activity_medal_share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first successful load, or when the server sends no current level,
                // there is nothing to share, so the user is asked to refresh instead.
                if (user != null && user.getCurrent_level() != null) {
                    Level level = user.getCurrent_level();

                    UMImage image = new UMImage(MedalActivity.this, level.getIcon_url());
                    UMWeb web = new UMWeb("https://download.rideshare.example/app");
                    web.setTitle(getString(R.string.level_share_title));
                    // The format string receives total points first and the level name second, so
                    // the placeholders in level_share_content must follow that order.
                    web.setDescription(String.format(getResources().getString(R.string.level_share_content), user.getTotal_points(), level.getName()));
                    web.setThumb(image);

                    // Opens the share panel with five platforms; the outcome comes back through
                    // umShareListener as a toast.
                    new ShareAction(MedalActivity.this).setDisplayList(
                            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                            .withMedia(web)
                            .setCallback(umShareListener).open();
                } else {
                    Toast.makeText(MedalActivity.this, getString(R.string.refresh_retry), Toast.LENGTH_SHORT).show();
                }

            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Pull-to-refresh reuses the same request; both the success and error listeners
                // call finishRefresh, so the spinner stops either way.
                requestUser();
            }
        });

    }

    @Override
    public void setupData() {
        super.setupData();

        // Built over levelList, which initData created and which is still empty here; requestUser
        // fills it later and notifies the adapter.
        levelAdapter = new LevelAdapter(this, levelList);
        recyclerView.setAdapter(levelAdapter);
        levelAdapter.setOnItemClickListener(new LevelAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Level level) {

            }
        });

        // First load of the screen's data, without a pull gesture.
        requestUser();
    }


    /**
     * Fetches the user and level data with a GET request, then updates the database, the list and
     * the medal views on the main thread.
     */
    void requestUser() {
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.GET, "https://api.rideshare.example/v1/user/level",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (HttpUrl.isDebug) {
                            Log.e(TAG, response.toString());
                        }
                        try {
                            // Only status 200 changes anything. Any other status leaves the screen
                            // as it was, but the refresh spinner is still stopped below.
                            if (response.getInt("status") == 200) {
                                GsonBuilder builder = new GsonBuilder();
                                Gson gson = builder.create();
                                // The "user" field is read as a string and parsed by Gson into
                                // User, which replaces the field the share handler reads.
                                user = gson.fromJson(response.getString("user"), User.class);
                                UserDBUtil.insertUser(context, user);

                                // Levels are written to the database and then read back, so the
                                // list shows exactly what LevelDBUtil.queryList returns, not the
                                // raw JSON array.
                                LevelDBUtil.insertJSONArray(context, response.getJSONArray("levels"));

                                levelList.clear();
                                levelList.addAll(LevelDBUtil.queryList(context));

                                Level level = user.getCurrent_level();

                                // With no current level the list is still refilled, and the
                                // progress bar and medal stay unchanged.
                                if (level != null) {

                                    // Tells the adapter which row is the user's current level,
                                    // matched by id.
                                    levelAdapter.setCurrentLevel(level.getId());

                                    activity_medal_number_progressbar.setVisibility(View.VISIBLE);
                                    activity_medal_number_progressbar.setCanTouch(false);
                                    activity_medal_number_progressbar.setUnit(getString(R.string.point_unit));
                                    // Progress is total points against the current level's
                                    // maximum; for example, 350 points with a max of 500 passes
                                    // 350 and 500.
                                    activity_medal_number_progressbar.setProgress(user.getTotal_points(), level.getMax_points(), true);

                                    activity_medal_name_tv.setText(String.format(context.getResources().getString(R.string.level_medal), level.getName()));

                                    Glide.with(context)
                                            .load(level.getImage_url())
                                            .into(activity_medal_iv);

                                    // Two chained steps. The first scales the views from 0.3 to
                                    // 1.5 and fades them from 0.1 to 1.0 over 1000 ms,
                                    // accelerating. The second settles the scale from 1.5 back to
                                    // 1.0 over 200 ms, so the whole effect takes 1.2 s.
                                    ViewAnimator.animate(activity_medal_iv, activity_medal_name_tv)
                                            .scale(.3f, 1.5f)
                                            .alpha(.1f, 1.0f)
                                            .accelerate()
                                            .duration(1000)
                                            .thenAnimate(activity_medal_iv, activity_medal_name_tv)
                                            .scale(1.5f, 1.0f)
                                            .descelerate()
                                            .duration(200)
                                            .start();
                                }
                                // Runs whether or not a current level exists, so the refilled list
                                // is always redrawn after a status-200 response.
                                levelAdapter.notifyDataSetChanged();
                            }


                        } catch (JSONException e) {
                            // A missing field, such as "levels", ends the update part-way.
                            // Whatever was already stored or changed stays, and the code falls
                            // through to finishRefresh.
                            e.printStackTrace();
                        }

                        // Sits outside the try so the spinner stops for every delivered response,
                        // whatever its status or parse result.
                        refreshLayout.finishRefresh();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        // Network or HTTP failures are shown to the user through ErrorCodeUtil;
                        // the list and medal keep their previous content.
                        new ErrorCodeUtil(context).showVolleyError(error);
                        refreshLayout.finishRefresh();
                    }
                }
        );
        // The tag links this request to the cancelAll call in onStop.
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests do not deliver to their listeners, so a reply arriving after
        // the screen stops does not touch its views or the database.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * Shows a toast for success, failure and cancel of a share; onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MedalActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {


            Toast.makeText(MedalActivity.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            if (t != null) {
                // Only the throwable's message is logged, and only when one is passed in.
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MedalActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
        }
    };


}
