/*
 * Shows the stored user's profile and a horizontal row of level medals, changes the avatar, and
 * offers logout and links to other screens. The profile is first read from the local database by
 * the stored user id. It is then refreshed from the server on every onResume and on
 * pull-to-refresh, and written back before the views are redrawn. Drawing always goes through the
 * handler so it runs on the main thread. Avatar results pass to CropHelper.handleResult with this
 * activity as its CropHandler. The onPhotoCropped and onCompressed callbacks upload the file on a
 * background thread and report back through the handler. Requests tagged with the class name are
 * cancelled in onStop.
 */
package com.velviria.motor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velviria.motor.R;
import com.velviria.motor.adapter.MedalAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.Level;
import com.velviria.motor.db.LevelDBUtil;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.utils.uploadimage.CropHandler;
import com.velviria.motor.utils.uploadimage.CropHelper;
import com.velviria.motor.utils.uploadimage.CropParams;
import com.velviria.motor.utils.uploadimage.FileImageUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity implements CropHandler {
    private static final String TAG = UserActivity.class.getSimpleName();
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MedalAdapter medalAdapter;
    private List<Level> levelList;

    /**
     * Static, so it is shared by every instance. It is written on the main thread before the
     * upload thread starts, and that thread reads it.
     */
    private static String imagePath;
    /**
     * A single instance reused for every pick. Each dialog choice resets its fields before
     * building an intent, and getCropParams hands this same object back to the crop helper.
     */
    private CropParams mCropParams;
    private Button activity_user_back_btn;
    private Button activity_user_exit_btn;

    private Context context;
    /**
     * Null until setUser finds a database row. It is replaced after each successful refresh, and
     * the handler draws from whatever it holds at that moment.
     */
    private User user;

    private TextView activity_user_setting_tv;
    private ImageView activity_user_avator_iv;
    private TextView activity_user_nick_tv;
    private TextView activity_user_name_tv;
    private TextView activity_user_identity_tv;
    private TextView activity_user_phone_tv;

    private RelativeLayout activity_user_nick_rl;
    private RelativeLayout activity_user_identity_rl;
    private RelativeLayout activity_user_phone_rl;
    private ImageView activity_user_identity_next_iv;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_user);

        context = this;

        mCropParams = new CropParams(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        activity_user_back_btn = (Button) findViewById(R.id.activity_user_back_btn);
        activity_user_setting_tv = (TextView) findViewById(R.id.activity_user_setting_tv);

        activity_user_avator_iv = (ImageView) findViewById(R.id.activity_user_avator_iv);
        activity_user_nick_tv = (TextView) findViewById(R.id.activity_user_nick_tv);
        activity_user_name_tv = (TextView) findViewById(R.id.activity_user_name_tv);
        activity_user_identity_tv = (TextView) findViewById(R.id.activity_user_identity_tv);
        activity_user_identity_next_iv = (ImageView) findViewById(R.id.activity_user_identity_next_iv);
        activity_user_phone_tv = (TextView) findViewById(R.id.activity_user_phone_tv);

        activity_user_nick_rl = (RelativeLayout) findViewById(R.id.activity_user_nick_rl);
        activity_user_identity_rl = (RelativeLayout) findViewById(R.id.activity_user_identity_rl);
        activity_user_phone_rl = (RelativeLayout) findViewById(R.id.activity_user_phone_rl);

        activity_user_exit_btn = (Button) findViewById(R.id.activity_user_exit_btn);

        // Draws the cached profile before any network reply arrives. The message is queued, so
        // drawing happens after this lifecycle call returns.
        setUser();
    }

    @Override
    public void initData() {
        super.initData();
        // The same list object is later passed to MedalAdapter. requestUser refills it in place so
        // the adapter sees the new items without being rebuilt.
        levelList = new ArrayList<>();
        levelList.clear();
    }

    @Override
    public void setupView() {
        super.setupView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        activity_user_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        activity_user_exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.setting_logout_content))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel),null)
                        .setPositiveButton(getString(R.string.setting_logout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Overwrites the stored token and user id before opening the map
                                // screen. Later reads of these preferences, including setUser's
                                // lookup, get the values written here.
                                MyPreference.getInstance(context).putToken("");
                                MyPreference.getInstance(context).putUserId(-100);
                                Toast.makeText(context,getString(R.string.setting_logout_success),Toast.LENGTH_LONG).show();
                                UIHelper.showMarkerCluster(UserActivity.this);
                            }
                        }).show();
            }
        });

        activity_user_setting_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showSetting(UserActivity.this);
            }
        });

        activity_user_avator_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.user_avator_title))
                        .setMessage(getString(R.string.user_avator_content))
                        .setCancelable(true)
                        .setNeutralButton(getString(R.string.cancel),null)
                        .setNegativeButton(getString(R.string.choose_camera), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clears earlier crop output before each new pick. The 1:1 aspect
                                // gives a square crop.
                                CropHelper.clearCacheDir();
                                mCropParams.enable = true;
                                mCropParams.compress = false;
                                mCropParams.aspectX = 1;
                                mCropParams.aspectY = 1;
                                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                                // The camera result comes back to onActivityResult under
                                // REQUEST_CAMERA. The gallery branch uses REQUEST_CROP, and both
                                // are routed through CropHelper.handleResult.
                                startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                            }
                        }).setPositiveButton(getString(R.string.choose_photo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                CropHelper.clearCacheDir();
                                mCropParams.enable = true;
                                mCropParams.compress = false;
                                mCropParams.aspectX = 1;
                                mCropParams.aspectY = 1;
                                Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                                startActivityForResult(intent, CropHelper.REQUEST_CROP);
                            }
                        }).show();
            }
        });

        activity_user_nick_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.showNick(UserActivity.this);
            }
        });

        activity_user_identity_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping is ignored once identity is verified, and the row arrow is hidden to
                // match. With no user loaded yet the row shows unverified, and a tap opens the
                // verification.
                if (user == null || !user.getIs_identity_verified()) {
                    UIHelper.showIdentity(UserActivity.this,true);
                }
            }
        });

        activity_user_phone_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each pull reruns the full profile request. Every reply path calls finishRefresh,
                // so the spinner always stops.
                requestUser();
            }
        });

    }

    @Override
    public void setupData() {
        super.setupData();
        medalAdapter = new MedalAdapter(this, levelList);
        recyclerView.setAdapter(medalAdapter);


        medalAdapter.setOnItemClickListener(new MedalAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Level data) {
                UIHelper.showMedal(UserActivity.this);
            }
        });
    }

    void setUser() {
        // Looks up the row for the stored user id. If none exists, nothing is posted and the views
        // keep their current contents.
        user = UserDBUtil.queryUser(this, MyPreference.getInstance(this).getUserId());
        if (user != null) {
            handler.sendEmptyMessage(20001);
        }
    }

    /**
     * Fetches the user and their levels with a GET that has no body. Only status 200 changes
     * anything. Any other status, or a JSONException, just ends the refresh indicator.
     */
    void requestUser() {
        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.GET, "https://api.scooter.example/v1/user/level", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (HttpUrl.isDebug) {
                    Log.e(TAG, response.toString());
                }
                try {
                    if (response.getInt("status") == 200) {
                        Gson gson = new GsonBuilder().create();
                        // The user row is stored before setUser runs so that setUser rereads fresh
                        // data. It only shows this user if the returned id matches the stored user
                        // id.
                        UserDBUtil.insertUser(UserActivity.this, gson.fromJson(response.getString("user"), User.class));
                        LevelDBUtil.insertJSONArray(UserActivity.this, response.getJSONArray("levels"));
                        // Cleared and refilled instead of reassigned, because the adapter holds a
                        // reference to this list object.
                        levelList.clear();
                        levelList.addAll(LevelDBUtil.queryList(UserActivity.this));
                        medalAdapter.notifyDataSetChanged();

                        setUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshLayout.finishRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                new ErrorCodeUtil(context).showVolleyError(error);
                refreshLayout.finishRefresh();
            }
        });
        // The tag lets onStop cancel every request this screen queued in one call.
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here also covers returning from the nickname, identity and settings screens,
        // so their changes show without a manual pull.
        requestUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to CropHelper first, and it decides by requestCode whether the result
        // belongs to a pick.
        CropHelper.handleResult(this, requestCode, resultCode, data);


        if(requestCode == 1){
            Log.e("上传头像","---回调成功----");
        }
    }

    /**
     * Queries the media DATA column for a file path. Any failure, such as a null cursor or a
     * missing column, falls back to the Uri's own path. managedQuery ties the cursor to the
     * activity lifecycle, so it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d("图片剪切","Crop Uri in path: " + uri.getPath());
        // The path is resolved on the main thread before the worker starts, and the worker reads
        // it from the static field.
        imagePath = getRealPathFromURI(uri);
        // The upload runs off the main thread. Its outcome returns only as handler messages,
        // because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(30002);
                try {
                    int result = FileImageUpload.uploadFile(new File(imagePath),
                            MyPreference.getInstance(UserActivity.this).getToken(),"https://api.scooter.example/v1/user/img");
                    // A result of 1 leads to 30004, which refetches the profile so the new image
                    // URL loads and shows a success toast. Any other result, or a thrown
                    // exception, leads to 30003 and a failure toast.
                    if (result == 1) {
                        handler.sendEmptyMessage(30004);
                    } else {
                        handler.sendEmptyMessage(30003);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(30003);
                }
                // Posted half a second after the outcome message, on every path.
                handler.sendEmptyMessageDelayed(30001,500);
            }
        }).start();
    }

    @Override
    public void onCompressed(Uri uri) {
        // Follows the same upload path as onPhotoCropped, but starts from the compressed image's
        // Uri.
        imagePath=getRealPathFromURI(uri);
        Log.d("图片压缩","Compressed Uri in path: " + imagePath);

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(30002);
                try {
                    int result = FileImageUpload.uploadFile(new File(imagePath),
                            MyPreference.getInstance(UserActivity.this).getToken(),"https://api.scooter.example/v1/user/img");
                    if (result == 1) {
                        handler.sendEmptyMessage(30004);
                    } else {
                        handler.sendEmptyMessage(30003);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(30003);
                }
                handler.sendEmptyMessageDelayed(30001,500);
            }
        }).start();

    }


    @Override
    public void onCancel() {
        Toast.makeText(this, "取消上传!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(String message) {
        Toast.makeText(this, "上传失败: " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Runs on the main thread. The 20001 branch is wrapped in a try, so a null user or missing
     * field logs a stack trace instead of crashing the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20001:
                    try {
                        activity_user_nick_tv.setText(user.getName());
                        activity_user_name_tv.setText(user.getName());
                        activity_user_phone_tv.setText(user.getPhone());

                        // Verified users get their real name in gray and no arrow. Otherwise the
                        // row shows a red unverified label with the arrow, which matches the
                        // identity row's click rule.
                        if (user.getIs_identity_verified()) {
                            activity_user_identity_tv.setText(user.getReal_name());
                            activity_user_identity_tv.setTextColor(getResources().getColor(R.color.colorGray));
                            activity_user_identity_next_iv.setVisibility(View.INVISIBLE);
                        } else {
                            activity_user_identity_tv.setText(getString(R.string.user_unverified));
                            activity_user_identity_tv.setTextColor(getResources().getColor(R.color.colorRed));
                            activity_user_identity_next_iv.setVisibility(View.VISIBLE);
                        }

                        // Glide loads the avatar URL asynchronously and crops it to a circle
                        // before setting it on the view.
                        Glide.with(UserActivity.this)
                                .load(user.getImgurl())
                                .bitmapTransform(new CropCircleTransformation(UserActivity.this))
                                .into(activity_user_avator_iv);
                        // Marks the medal whose id matches the user's current level. Without a
                        // current level, the adapter keeps its previous highlight.
                        Level level = user.getCurrent_level();
                        if (level != null) {
                            medalAdapter.setCurrentLevel(level.getId());
                            medalAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 30003:
                    Toast.makeText(UserActivity.this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                    break;
                case 30004:
                    // Refetching makes the server's new avatar URL reach the database and the view
                    // through the normal 200 path.
                    requestUser();
                    Toast.makeText(UserActivity.this, getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
