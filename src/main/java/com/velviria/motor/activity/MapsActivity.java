/*
 * Runs the main map screen of a bike-sharing client and carries the user from picking a bike
 * through reservation, rental, in-ride control and return. onResume calls requestUser and
 * getLastRiding. The ongoing-ride reply fills the static currentBike and currentRide, which decide
 * whether the riding bottom sheet, the reservation card and the BLE link are active. Lock, unlock,
 * ring and return are posted to an RPC endpoint over Volley, and each 200 reply carries a command
 * string that sendCmd writes to the bike over BLE. notifyBLE reassembles the bike's answers and
 * uploads them. A return always runs getCoupons, a confirm dialog, returnBike and finishRide, in
 * that order.
 */
package com.velviria.motor.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseMapActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.base.NearbyInterface;
import com.velviria.motor.db.Bike;
import com.velviria.motor.db.BikeDBUtil;
import com.velviria.motor.db.CouponDBUtil;
import com.velviria.motor.db.Reserve;
import com.velviria.motor.db.Ride;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.openim.LoginSampleHelper;
import com.velviria.motor.utils.AMapUtil;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.StringUtil;
import com.velviria.motor.utils.TimeUtil;
import com.velviria.motor.utils.UIHelper;
import com.velviria.motor.widget.ClickImageView;
import com.velviria.motor.widget.CountTimer;
import com.velviria.motor.widget.PercentView;
import com.velviria.motor.widget.SlidingLockView;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Extends BaseMapActivity and chains to its initView and initData first. It relies on the base
 * class for getMap, getLocation, the coordinate value, and showDialog and dismissDialog for the
 * progress dialog. Several overridden hooks near the end have empty bodies, so those base
 * behaviours do nothing on this screen.
 */
public class MapsActivity extends BaseMapActivity implements NearbyInterface {

    /**
     * Request codes matched in onActivityResult. One switch handles them all, so each value must
     * stay distinct. The three public ones can be referred to from other screens that return
     * results here.
     */
    public static final int SELECT_COUPON_REQUEST = 3;
    public static final int SCAN_UNLOCK_REQUEST = 4;
    public static final int REQUEST_ENABLE_BT = 5;
    public static final int NEARBY_BIKES_REQUEST = 6;
    /**
     * Also used as the tag on every Volley request this class queues, so the tag and the cancelAll
     * call in onDestroy must stay in step.
     */
    private static final String TAG = "MapsActivity";
    private static final int REQUEST_CHECK_SETTINGS = 2;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Start-button modes read by switchStartBtn. Any value other than STATUS_RESERVE or
     * STATUS_RIDE gets the STATUS_NORMAL look.
     */
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_RESERVE = 2;
    public static final int STATUS_RIDE = 3;

    /**
     * Coupon chosen for the pending return. It is static, so it outlives this activity instance.
     * getCoupons resets it to 0, the coupon screen's result sets it, and finishRide sends it only
     * when it is above 0. A value of 0 or below therefore means no coupon is attached.
     */
    private static int coupon_id;

    /**
     * Holds the most recent MediaPlayer created by player(). onDestroy releases it when it is
     * non-null.
     */
    private MediaPlayer player = null;
    /**
     * True while the connect callbacks report the bike's BLE link as up. It is sent as bt_status
     * in the body of every RPC, rent and return request, so the server sees the app's view of the
     * link.
     */
    private boolean bt_status = false;
    /**
     * Beacons collected by scanBeacon, with at most one entry per MAC address. returnBike turns
     * them into the ibeacons array of the lock request.
     */
    private ArrayList<SearchResult> beaconArrayList = new ArrayList<>();
    /**
     * Last ibeacons payload built by returnBike. finishRide later receives this same array, so the
     * lock and revert requests of one return report identical beacons.
     */
    private JSONArray ibeaconArray = new JSONArray();

    public RecyclerView recyclerView;       //地点联想列表
    private CardView popup_note_cardview;   //提示卡片
    private TextView popup_note_tv;         //提示内容
    private CardView popup_reserve_cardview;//预约卡片
    private Button popup_reserve_cancel_btn;//预约取消按钮
    private ClickImageView popup_reserve_ring_iv;//预约响铃
    private CountTimer popup_reserve_count_timer;//预约计时器
    private TextView popup_reserve_bike_id_tv;      //预约车辆编号

    public ClickImageView activity_map_start_iv;         //开始按钮
    public TextView activity_map_start_tv;         //开始按钮下文字
    private LinearLayout activity_map_control_ly;    //地图控制器
    private ClickImageView activity_map_location_iv;    //地图定位
    private RelativeLayout activity_map_bottom_rl;  //整个地图底部layout
    private ClickImageView activity_map_user_iv;    //用户中心
    private ClickImageView activity_map_service_iv; //服务中心
    private ClickImageView activity_map_msg_iv;    //信息中心
    public ClickImageView activity_map_refresh_iv;  //地图刷新
    private ClickImageView activity_map_list_iv;    //附近车辆列表
    private TextView activity_map_msg_count_tv; //消息提醒数字

    private LinearLayout design_bottom_sheet;
    /**
     * Controls design_bottom_sheet. Its peek height and state are set by the sheet callback, by
     * hideController and showController, by setRidingControlView and by both ride-ending paths.
     * Those paths use a peek height of 0 to hide the sheet completely.
     */
    private BottomSheetBehavior behavior;

    //骑行状态
    private RelativeLayout popup_riding_status_rl;  //骑行状态bar
    private LinearLayout popup_riding_control_ly;    //骑行控制器整体
    private ImageView popup_riding_hide_iv;         //隐藏提示控制器
    private ImageView popup_riding_bike_status_iv;  //骑行状态
    private TextView popup_riding_bike_status_tv;   //骑行状态
    private Chronometer popup_riding_time_chronometer;  //骑行时间
    private TextView popup_riding_cost_tv;              //骑行费用
    private TextView popup_riding_bike_id_tv;           //骑行车辆编号
    private TextView popup_riding_bike_electric_tv;     //骑行车辆电量
    private TextView popup_riding_bike_endurance_tv;    //骑行车辆剩余里程

    private ClickImageView popup_riding_unlock_iv;      //解锁
    private ClickImageView popup_riding_ring_iv;        //响铃
    private ClickImageView popup_riding_lock_iv;        //锁车
    private SlidingLockView popup_riding_return_btn;  //还车
    public LinearLayout popup_riding_nearby_parking_ly;//附近停靠点
    public LinearLayout popup_riding_navigation_ly;    //骑行导航


    /**
     * The activity itself, set at the start of initView. Requests, dialogs, preferences and
     * database helpers use it as their Context.
     */
    private Context mContext;
    /**
     * Latest account from requestUser, null until the first successful reply. The note card treats
     * null as not logged in, and the events button requires it to be non-null because it reads the
     * phone number from it.
     */
    private User user;  //账户信息
    /**
     * Ride in progress, set by getLastRiding and rentBike and cleared when the ride ends. It is
     * public and static, so the value is shared beyond this instance and survives recreation of
     * the activity.
     */
    public static Ride currentRide;     //当前骑行信息
    /**
     * Bike currently reserved or ridden. Most actions check it for null and do nothing without it.
     * Because it is static it survives recreation of the activity, which lets onResume reconnect
     * before the server reply arrives.
     */
    private static Bike currentBike;    //当前车辆信息
    /**
     * Bike-detail popup. Each popupBikeDetail call replaces it, and a successful rent dismisses
     * it.
     */
    private PopupWindow popupWindow = null;
    /**
     * Bluetooth prompt popup. It stays non-null while shown so that popupBluetooth reuses it.
     * Cancelling, or a successful enable request, sets it back to null.
     */
    private PopupWindow bluetoothWindow = null;
    /**
     * Single map marker for the current bike. placeCurrentEbikeMarker reuses it, and it is removed
     * whenever the reservation or ride ends.
     */
    private Marker currentBikeMarker = null; //当前车辆定位
    /**
     * BLE device search lasting 2000 ms, used by scanBeacon.
     */
    SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(2000).build();
    private BluetoothClient bluetoothClient;  //蓝牙客户端
    /**
     * Buffer for a device message that arrives split over several notifications. It is static, so
     * every notify subscription shares this one buffer.
     */
    private static String data_from_device = "";
    /**
     * GATT service and characteristic used both for writing commands in sendCmd and for
     * notifications in notifyBLE and unnotifyBLE.
     */
    public static String serviceUUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static String characterUUID = "0000ffe1-0000-1000-8000-00805f9b34fb";


    @Override
    public void initView() {
        // The base view setup must run first. The lookups below read this activity's layout.
        super.initView();

        mContext = this;

        popup_note_cardview = (CardView) findViewById(R.id.popup_note_cardview);
        popup_note_tv = (TextView) findViewById(R.id.popup_note_tv);

        popup_reserve_cardview = (CardView) findViewById(R.id.popup_reserve_cardview);
        popup_reserve_cancel_btn = (Button) findViewById(R.id.popup_reserve_cancel_btn);
        popup_reserve_ring_iv = (ClickImageView) findViewById(R.id.popup_reserve_ring_iv);
        popup_reserve_bike_id_tv = (TextView) findViewById(R.id.popup_reserve_bike_id_tv);
        popup_reserve_count_timer = (CountTimer) findViewById(R.id.popup_reserve_count_timer);

        activity_map_control_ly = (LinearLayout) findViewById(R.id.activity_map_control_ly);
        activity_map_bottom_rl = (RelativeLayout) findViewById(R.id.activity_map_bottom_rl);
        activity_map_service_iv = (ClickImageView) findViewById(R.id.activity_map_service_iv);
        activity_map_user_iv = (ClickImageView) findViewById(R.id.activity_map_user_iv);
        activity_map_start_iv = (ClickImageView) findViewById(R.id.activity_map_start_iv);
        activity_map_start_tv = (TextView) findViewById(R.id.activity_map_start_tv);
        activity_map_msg_iv = (ClickImageView) findViewById(R.id.activity_map_msg_iv);
        activity_map_location_iv = (ClickImageView) findViewById(R.id.activity_map_location_iv);
        activity_map_refresh_iv = (ClickImageView) findViewById(R.id.activity_map_refresh_iv);
        activity_map_list_iv = (ClickImageView) findViewById(R.id.activity_map_list_iv);
        activity_map_msg_count_tv = (TextView) findViewById(R.id.activity_map_msg_count_tv);


        design_bottom_sheet = (LinearLayout) findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(design_bottom_sheet);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        // Everything starts hidden. setAnimation then reveals the start button, the corner buttons
        // and the map controls in sequence, turning each visible as its step begins.
        recyclerView.setVisibility(View.GONE);      //默认隐藏地址联想列表
        activity_map_control_ly.setVisibility(View.GONE);      //默认隐藏底部控制器
        activity_map_start_iv.setVisibility(View.GONE);
        activity_map_start_tv.setVisibility(View.GONE);
        popup_note_cardview.setVisibility(View.GONE);
        popup_reserve_cardview.setVisibility(View.GONE);
        activity_map_user_iv.setVisibility(View.GONE);
        activity_map_msg_iv.setVisibility(View.GONE);
        activity_map_service_iv.setVisibility(View.GONE);
        activity_map_msg_count_tv.setVisibility(View.GONE);

        // setRidingView runs before setListener so that the riding views used by the bottom-sheet
        // callback are already found when any sheet state change reaches it.
        setAnimation();
        setRidingView();

        setListener();
        showCardMessage();
    }

    @Override
    public void initData() {
        super.initData();

        // Created once here and used by every Bluetooth method below. The adapter-state listener
        // registered here is unregistered in onDestroy.
        bluetoothClient = new BluetoothClient(this);
        bluetoothClient.registerBluetoothStateListener(mBluetoothStateListener);//注册蓝牙状态回调

        initUpdate();
    }

    /**
     * Asks the in-app message manager to show a card message for the key passed here. Debug mode
     * follows HttpUrl.isDebug, and closing the card only logs.
     */
    private void showCardMessage() {
        InAppMessageManager.getInstance(mContext).setInAppMsgDebugMode(HttpUrl.isDebug);
        InAppMessageManager.getInstance(mContext).showCardMessage(this, "主界面", new IUmengInAppMsgCloseCallback(){
            @Override
            public void onColse() {
                Log.i(TAG, "card message close");
            }
        });
    }

    /**
     * Chains three animations. First the start button and its label move from 500 down to 0 on the
     * Y axis over 800 ms. Then the user, message and service buttons scale from 0.3 to full size
     * over 400 ms. Finally the map control column slides in from -500 on the X axis over 400 ms.
     * Each view becomes VISIBLE in its own step's onStart, which undoes the GONE set in initView.
     */
    private void setAnimation() {
        //设置主页按钮动画
        ViewAnimator.animate(activity_map_start_iv, activity_map_start_tv)
                .translationY(500, 0)
                .accelerate()
                .duration(800)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        activity_map_start_iv.setVisibility(View.VISIBLE);
                        activity_map_start_tv.setVisibility(View.VISIBLE);
                    }
                })
                .thenAnimate(activity_map_user_iv, activity_map_msg_iv, activity_map_service_iv)
                .scale(0.3f, 1f)
                .accelerate()
                .duration(400)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        activity_map_user_iv.setVisibility(View.VISIBLE);
                        activity_map_msg_iv.setVisibility(View.VISIBLE);
                        activity_map_service_iv.setVisibility(View.VISIBLE);
                    }
                })
                .thenAnimate(activity_map_control_ly)
                .translationX(-500, 0)
                .duration(400)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        activity_map_control_ly.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Wires the note card, the map buttons and the bottom-sheet callback. Buttons that open
     * account pages check the stored token and send the user to login when it is blank.
     */
    private void setListener() {

        //提示卡片
        popup_note_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note card first goes to the deposit screen when the deposit is 0 or less,
                // otherwise to identity verification when the user is unverified. It does nothing
                // when both are satisfied, and opens login when no user is loaded.
                if (user != null) {
                    if (user.getDeposit() <= 0) {
                        UIHelper.showPutDeposit(MapsActivity.this);
                    } else if (!user.getIs_identity_verified()) {
                        UIHelper.showIdentity(MapsActivity.this, true);
                    }
                } else {
                    UIHelper.showLogin(MapsActivity.this);
                }
            }
        });

        activity_map_location_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                // Centres the map on the device position at zoom 18, animated over 1000 ms. When
                // my-location is disabled a toast is shown instead. A null fix does nothing, and
                // the button does nothing before the map exists.
                if (getMap() != null) {
                    if (!getMap().isMyLocationEnabled()) {
                        Toast.makeText(MapsActivity.this, getString(R.string.location_is_null), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Location location = getMap().getMyLocation();
                    if (location == null) {
                        return;
                    }
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f), 1 * 1000, null);
                }
            }
        });

        activity_map_list_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                UIHelper.showNearbyBikes(MapsActivity.this);
            }
        });

        activity_map_service_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                if (!StringUtil.isBlank(MyPreference.getInstance(mContext).getToken())) {
                    UIHelper.showHtml(MapsActivity.this, getResources().getString(R.string.service_center), "https://api.motorshare.example/static/FAQ2.0/index.html");
                } else {
                    UIHelper.showLogin(MapsActivity.this);
                }
            }
        });

        activity_map_user_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                if (!StringUtil.isBlank(MyPreference.getInstance(mContext).getToken())) {
                    UIHelper.showPersonal(MapsActivity.this);
                } else {
                    UIHelper.showLogin(MapsActivity.this);
                }
            }
        });

        activity_map_msg_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                // Needs both a token and a loaded user, because the events page receives the token
                // and the user's phone number as query parameters.
                if (!StringUtil.isBlank(MyPreference.getInstance(mContext).getToken()) && user != null) {
                    UIHelper.showHtml(MapsActivity.this, getResources().getString(R.string.events_center), "https://api.motorshare.example/static/activity/index.html" + "?token=" + MyPreference.getInstance(mContext).getToken() + "&phone=" + user.getPhone());
                } else {
                    UIHelper.showLogin(MapsActivity.this);
                }
            }
        });

        //listen the bottomsheet behavior changed
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Expanding hides the start button and shows the controls with a down arrow.
                // Collapsing hides only the controls and shows an up arrow. In both cases the peek
                // height is set to the sheet's current height.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    activity_map_start_iv.setVisibility(View.GONE);
                    activity_map_start_tv.setVisibility(View.GONE);
                    popup_riding_control_ly.setVisibility(View.VISIBLE);
                    popup_riding_hide_iv.setImageResource(R.drawable.btn_arrow_down);
                    behavior.setPeekHeight(view.getHeight());

                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    popup_riding_control_ly.setVisibility(View.GONE);
                    popup_riding_hide_iv.setImageResource(R.drawable.btn_arrow_up);
                    behavior.setPeekHeight(view.getHeight());
                }
            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

            }
        });
    }

    /**
     * Reads the unread count of the user's conversation with a service contact through the IM SDK,
     * using the openim group id of the field user. It returns 0 when there is no conversation or
     * when any exception is thrown. user must be set before the call, as requestUser does.
     */
    private int getMsgCount(String user_id) {
        try {
            YWIMCore ywimCore = YWAPI.createIMCore(user_id, LoginSampleHelper.APP_KEY);
            EServiceContact contact = new EServiceContact("闪影行",user.getOpenim_group_id());
            YWConversation conversation = ywimCore.getConversationService().getConversation(contact);
            if(conversation != null){
                return conversation.getUnreadCount();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }




    /**
     * Moves the existing marker when there is one. Otherwise it adds the marker once, with z-index
     * 9 so it is drawn above markers with a lower z-index, and makes it non-clickable. The marker
     * is only added after the map exists.
     */
    protected void placeCurrentEbikeMarker(LatLng latLng) {
        if (currentBikeMarker != null) {
            currentBikeMarker.setPosition(latLng);
        } else {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ebike_marker));
            markerOption.position(latLng);
            currentBikeMarker = getMap().addMarker(markerOption);
            currentBikeMarker.setZIndex(9);
            currentBikeMarker.setClickable(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each return to the screen reconnects to a remembered bike, refreshes the account, and asks
     * for any ongoing ride or reservation without showing the progress dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentBike != null) {
            ConnectDevice(StringUtil.bluetoothMac(currentBike.getBluetooth()));
        }
        requestUser();
        getLastRiding(false);
    }

    /**
     * Disconnects the current bike's BLE link and drops its listeners, then detaches the
     * adapter-state listener and releases the sound player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentBike != null) {
            DisconnectDevice(StringUtil.bluetoothMac(currentBike.getBluetooth()));
        }
        bluetoothClient.unregisterBluetoothStateListener(mBluetoothStateListener);

        if (player != null) {
            player.release();
        }
        // Every request here is tagged with TAG, so destroying the screen cancels all pending
        // calls.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }

    /**
     * 未授予定位权限时请求定位权限
     */
    protected void startLocationUpdates() {

        // Only asks for the permission. When it is already granted nothing else happens here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches results by request code. Every case acts only on RESULT_OK, except
        // REQUEST_ENABLE_BT, which also handles a refusal.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == RESULT_OK) {
                    startLocationUpdates();
                }
                break;
            // Accepting closes the prompt popup. Declining runs checkOpenBluetooth again, which
            // shows the prompt and the system enable request again while Bluetooth stays off.
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    if (bluetoothWindow != null) {
                        bluetoothWindow.dismiss();
                        bluetoothWindow = null;
                    }
                } else {
                    checkOpenBluetooth();
                }
                break;
            case SCAN_UNLOCK_REQUEST:
                // The scan screen returns the bike id and whether it came from a scan. getBikeInfo
                // then opens the detail popup, with the NFC flag false.
                if(resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String bike_id = bundle.getString("bike_id");
                    boolean isScan = bundle.getBoolean("isScan", false);

                    getBikeInfo(bike_id, isScan,  false);
                }
                break;
            case NEARBY_BIKES_REQUEST:
                // The list screen returns an index rather than an id, so both screens must read
                // BikeDBUtil.queryList in the same order.
                if (resultCode == RESULT_OK) {
                    // "position" indexes the list in BikeDBUtil.queryList order; the bike is then
                    // looked up as a typed number is.
                    Bike bike = BikeDBUtil.queryList(mContext).get(data.getIntExtra("position", 0));
                    getBikeInfo(String.valueOf(bike.getId()), false, false);
                }
                break;
            // A negative coupon id brings the return confirmation back with coupons offered. A
            // value of 0 or above returns the current bike straight away, and finishRide attaches
            // the id only when it is above 0.
            case SELECT_COUPON_REQUEST:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    coupon_id = bundle.getInt("coupon_id", 0);

                    if (coupon_id < 0) {
                        showReturnConfirmDialog(true);
                    } else {
                        if (currentBike != null) {
                            returnBike(currentBike.getId());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the account, stores it locally, and updates the note card and the message badge. The
     * card shows the deposit text when the deposit is 0 or less, otherwise the identity text when
     * unverified, and otherwise hides. Non-200 replies change nothing, and no retry policy is set,
     * so Volley's default applies.
     */
    void requestUser() {
        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.GET, "https://api.motorshare.example/v1/user/level", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        user = gson.fromJson(response.getString("user"), User.class);
                        UserDBUtil.insertUser(mContext, user);
                        if (user.getDeposit() <= 0) {
                            popup_note_cardview.setVisibility(View.VISIBLE);
                            popup_note_tv.setText(getResources().getString(R.string.lack_deposit));
                        } else if (!user.getIs_identity_verified()) {
                            popup_note_cardview.setVisibility(View.VISIBLE);
                            popup_note_tv.setText(getResources().getString(R.string.lack_identify));
                        } else {
                            popup_note_cardview.setVisibility(View.GONE);
                        }

                        // Runs after user is assigned, because getMsgCount reads the group id from
                        // it. A count of 0 hides the badge.
                        int msgSize = getMsgCount(user.getOpenim_userid());
                        if (msgSize > 0) {
                            activity_map_msg_count_tv.setVisibility(View.VISIBLE);
                            activity_map_msg_count_tv.setText(msgSize + "");
                        } else {
                            activity_map_msg_count_tv.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        jsonRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * 根据车辆id获取车辆信息并弹出车辆详情
     * isScan:是否为扫描得到的id
     * isNfc:是否为nfc标签传入的id
     */
    public void getBikeInfo(String bike_id, boolean isScan, boolean isNfc) {
        // Shows the progress dialog, which every outcome dismisses, including a parse failure. The
        // query uses %s and %b, so bike 123 from a scan produces
        // bike_id=123&scan=true&nfc=false&check_available=true. A 200 reply opens popupBikeDetail,
        // and any other status goes to ErrorCodeUtil.
        showDialog();

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.GET, String.format("https://api.motorshare.example/v1/bike?bike_id=%s&scan=%b&nfc=%b&check_available=%b", bike_id, isScan, isNfc, true), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        Bike bike = gson.fromJson(response.getString("bike"), Bike.class);

                        popupBikeDetail(bike);
                    } else {
                        new ErrorCodeUtil(mContext).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                error.printStackTrace();
                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        jsonRequest.setTag(TAG);
        // Volley grows each timeout by 1.5 times itself, so the up to four attempts wait 8 s, 20
        // s, 50 s and 125 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 3, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Uploads a complete message received from the bike. A bikeId of 0 sends nothing. The body
     * {bike_id, data} is built through Gson and reparsed into a JSONObject. The reply is only
     * logged, and no retry policy is set.
     */
    private void updateBikeInfo(String cmd, long bikeId) {
        if (bikeId == 0) return;
        JSONObject reqJSON;
        HashMap<String, Object> para = new HashMap<>();
        Gson gson = new GsonBuilder().create();
        try {
            para.put("bike_id", bikeId);
            para.put("data", cmd);

            reqJSON = new JSONObject(gson.toJson(para));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.PUT,
                "https://api.motorshare.example/v1/bike", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Log.d(TAG, "车辆信息已成功上传到服务器！");
                    } else {
                        Log.d(TAG, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("上传车辆信息失败：" + error);
            }
        });
        jsonRequest.setTag(TAG);
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Loads the ongoing ride and reservation and brings the UI in line with them. With no stored
     * token it returns before any request. force_refresh only controls the progress dialog. On 200
     * currentBike is replaced. A ride opens the riding view and starts the BLE connection and
     * notifications, and a reservation shows its card or hides it. Status 400010 tears the riding
     * state down, and any other status is shown by ErrorCodeUtil.
     */
    public void getLastRiding(final boolean force_refresh) {
        if (StringUtil.isEmpty(MyPreference.getInstance(mContext).getToken())) return;

        if (force_refresh) showDialog();
        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.GET, "https://api.motorshare.example/v1/user/ride/ongoing", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("最近的行程", response.toString());
                try {
                    // A reply without a status is ignored entirely.
                    if (response.isNull("status")) return;
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        currentBike = gson.fromJson(response.getString("bike"), Bike.class);
                        if (!response.isNull("ride")) {
                            currentRide = gson.fromJson(response.getString("ride"), Ride.class);
                            setRidingControlView(currentRide, currentBike);
                            ConnectDevice(StringUtil.bluetoothMac(currentBike.getBluetooth()));
                            notifyBLE(StringUtil.bluetoothMac(currentBike.getBluetooth()), currentBike.getId());
                        }
                        if (!response.isNull("reserve")) {
                            Reserve reserve = gson.fromJson(response.getString("reserve"), Reserve.class);
                            popupReserve(reserve);
                        } else {
                            dismissReserve();
                        }
                    } else if (status == 400010) {
                        // Same cleanup as a finished return: the sheet is collapsed to zero peek
                        // and made invisible, and the start button is shown. The timer is stopped,
                        // BLE is dropped, the static ride and bike are cleared, the marker is
                        // removed and the reservation card is hidden.
                        behavior.setPeekHeight(0);
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        design_bottom_sheet.setVisibility(View.INVISIBLE);
                        activity_map_start_iv.setVisibility(View.VISIBLE);
                        activity_map_start_tv.setVisibility(View.VISIBLE);
                        //结束骑行计时器
                        popup_riding_time_chronometer.stop();

                        //断开蓝牙连接
                        if(currentBike != null) {
                            DisconnectDevice(StringUtil.bluetoothMac(currentBike.getBluetooth()));
                        }

                        currentRide = null;
                        currentBike = null;
                        if (currentBikeMarker != null) {
                            currentBikeMarker.remove();
                            currentBikeMarker = null;
                        }

                        dismissReserve();
                    } else {
                        new ErrorCodeUtil(mContext).showResult(status, message);
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                if (force_refresh) dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (force_refresh) dismissDialog();
                error.printStackTrace();
                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });

        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 3, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * id must be a decimal integer string, because Integer.parseInt throws otherwise before any
     * dialog is shown. On 200 the reply's bike becomes currentBike, the reservation card opens and
     * the suggestion list hides. There is only one retry: 8 s, then 20 s.
     */
    public void bikeReserve(String id) {
        int bike_id = Integer.parseInt(id);

        Map<String, Integer> para = new HashMap<>();
        para.put("bike_id", bike_id);
        JSONObject reqJSON = new JSONObject(para);

        showDialog();

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/reserve", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        Reserve reserve = gson.fromJson(response.getString("reserve"), Reserve.class);
                        currentBike = gson.fromJson(response.getString("bike"), Bike.class);
                        popupReserve(reserve);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        new ErrorCodeUtil(mContext).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);

            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Sends no body. On 200 it hides the card, clears currentBike and the marker, and resets the
     * start button. The timeouts are 8 s, 20 s and 50 s over up to three attempts.
     */
    private void cancelReserve() {
        showDialog();
        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/reserve/cancel", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e(TAG, response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Toast.makeText(mContext, "已取消预约！", Toast.LENGTH_SHORT).show();
                        dismissReserve();

                        if(currentBike != null) {
                            currentBike = null;
                        }

                        if (currentBikeMarker != null) {
                            currentBikeMarker.remove();
                            currentBikeMarker = null;
                        }

                        switchStartBtn(STATUS_NORMAL);
                    } else {
                        new ErrorCodeUtil(mContext).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);

            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Asks the server for the bike's state after a lock or unlock wait, then writes the reply's
     * command to the bike and shows a result dialog. With doLock true, the locked dialog appears
     * only when the bike reports locked. With false, it shows type 0 for unlocked with a side
     * lock, type 1 for plain unlocked, and nothing when still locked. Errors are only logged.
     */
    private void rpc_bikeinfo(Long bike_id, final boolean doLock) {
        Map<String, Object> para = new HashMap<>();
        para.put("bike_id", bike_id);
        para.put("bt_status", bt_status);
        para.put("bt_open", bluetoothClient.isBluetoothOpened());
        para.put("action", "query");
        JSONObject reqJSON = new JSONObject(para);

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/rpc", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("刷新车辆信息", response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        Bike bike = gson.fromJson(response.getString("bike"), Bike.class);
                        sendCmd(StringUtil.bluetoothMac(bike.getBluetooth()), bike.getCmd());

                        //解锁操作后返回展示解锁成功
                        if (doLock) {
                            if (bike.getIs_lock()) showUnlockSuccessDialog(2);
                        } else {
                            if (bike.getIs_side_lock() && !bike.getIs_lock()) {
                                showUnlockSuccessDialog(0);
                            } else if (!bike.getIs_lock()) {
                                showUnlockSuccessDialog(1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        jsonRequest.setTag(TAG);
        // Short timeouts with a multiplier of 1.0: 2 s, then one retry at 4 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 1, 1.0f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Sends the lock action. On 200 the command is written to the bike and notifications are
     * subscribed again. A bike already reported locked gets the lock-success dialog; otherwise
     * loading dialog type 1 waits and then checks with rpc_bikeinfo. Failure statuses are toasted.
     * The timeouts are 5 s, 12.5 s and 31.25 s.
     */
    private void rpc_lock(Long bike_id) {
        Map<String, Object> para = new HashMap<>();
        para.put("bike_id", bike_id);
        para.put("bt_status", bt_status);
        para.put("bt_open", bluetoothClient.isBluetoothOpened());
        para.put("action", "lock");
        JSONObject reqJSON = new JSONObject(para);

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/rpc", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("锁车", response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        Bike bike = gson.fromJson(response.getString("bike"), Bike.class);
                        String MAC = StringUtil.bluetoothMac(bike.getBluetooth());
                        sendCmd(MAC, bike.getCmd());
                        notifyBLE(MAC, bike.getId());

                        if(bike.getIs_lock())
                            showUnlockSuccessDialog(2);
                        else showLoadingDialog(1);

                    } else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Unlock counterpart of rpc_lock. Unlocked with a side lock shows dialog type 0, and plain
     * unlocked shows type 1. A bike still locked gets loading dialog type 0, which then rechecks
     * through rpc_bikeinfo with doLock false.
     */
    private void rpc_unlock(Long bike_id) {
        Map<String, Object> para = new HashMap<>();
        para.put("bike_id", bike_id);
        para.put("bt_status", bt_status);
        para.put("bt_open", bluetoothClient.isBluetoothOpened());
        para.put("action", "unlock");
        JSONObject reqJSON = new JSONObject(para);

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/rpc", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("开锁", response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        Bike bike = gson.fromJson(response.getString("bike"), Bike.class);
                        String MAC = StringUtil.bluetoothMac(bike.getBluetooth());
                        sendCmd(MAC, bike.getCmd());
                        notifyBLE(MAC, bike.getId());

                        if (bike.getIs_side_lock() && !bike.getIs_lock()) {
                            showUnlockSuccessDialog(0);
                        } else if (!bike.getIs_lock()) {
                            showUnlockSuccessDialog(1);
                        }else{
                            showLoadingDialog(0);
                        }
                    } else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }


    /**
     * Makes the bike beep and centres the map on it at zoom 20, after converting its position with
     * GpsConvertToGD. With hide true it first collapses the riding controller. The in-ride ring
     * button passes true and the reservation card passes false.
     */
    private void rpc_ring(Long bike_id, final boolean hide) {
        Map<String, Object> para = new HashMap<>();
        para.put("bike_id", bike_id);
        para.put("bt_status", bt_status);
        para.put("bt_open", bluetoothClient.isBluetoothOpened());
        para.put("action", "beep");
        JSONObject reqJSON = new JSONObject(para);

        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/rpc", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("响铃", response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        Bike bike = gson.fromJson(response.getString("bike"), Bike.class);
                        String MAC = StringUtil.bluetoothMac(bike.getBluetooth());
                        sendCmd(MAC, bike.getCmd());
                        notifyBLE(MAC, bike.getId());

                        if (hide) hideController();
                        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.GpsConvertToGD(mContext, bike.getPosition()), 20f));
                        showRingDialog();
                    } else {
                        Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }


    /**
     * Starts a rental from the detail popup with the current position, the base-class coordinate
     * value and both Bluetooth flags. On 200 the ride and bike become current, the command is
     * written over BLE, the riding view opens, and the popup and reservation card close. Status
     * 400008 closes them too but reloads the ongoing ride instead of using this reply.
     */
    private void rentBike(Long bike_id) {
        showDialog();

        Map<String, Object> para = new HashMap<>();
        // getLocation comes from the base class, and its latitude and longitude are read directly.
        LatLng latLng = getLocation();
        para.put("bike_id", bike_id);
        para.put("lat", latLng.latitude);
        para.put("lng", latLng.longitude);
        para.put("coordinate", coordinate);
        para.put("bt_status", bt_status);
        para.put("bt_open", bluetoothClient.isBluetoothOpened());

        JSONObject reqJSON = new JSONObject(para);
        if (HttpUrl.isDebug) Log.i("租车参数", reqJSON.toString());
        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/rent", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("扫码租车", response.toString());
                try {
                    final int status = response.getInt("status");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        currentRide = gson.fromJson(response.getString("ride"), Ride.class);
                        currentBike = gson.fromJson(response.getString("bike"), Bike.class);
                        String MAC = StringUtil.bluetoothMac(currentBike.getBluetooth());
                        sendCmd(MAC, currentBike.getCmd());
                        notifyBLE(MAC, currentBike.getId());
                        setRidingControlView(currentRide, currentBike);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        dismissReserve();
                    } else if (status == 400008) {
                        if (popupWindow != null)
                            popupWindow.dismiss();

                        dismissReserve();

                        getLastRiding(false);
                    } else {
                        new ErrorCodeUtil(mContext).showResult(response.getInt("status"), response.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissDialog();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
            }
        });

        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * First step of a return: a lock RPC with need_in_station set, carrying the position, the
     * Bluetooth flags and nearby beacons. On 200 the marker moves to the bike's reported position,
     * the command is written, and finishRide settles the ride once an animation ends. On failure
     * the slider resets, a dialog or the coupon screen explains the status, and a failure sound
     * plays.
     */
    private void returnBike(Long bike_id) {
        // The 2-second search reports devices later through its callbacks, so the loop below sends
        // whatever beaconArrayList holds at the moment it runs.
        scanBeacon();

        Map<String, Object> para = new HashMap<>();
        // Final so that the delayed finishRide call sends the same position as this lock request.
        final LatLng latLng = getLocation();
        para.put("bike_id", bike_id);
        para.put("lat", latLng.latitude);
        para.put("lng", latLng.longitude);
        para.put("coordinate", coordinate);
        para.put("bt_status", bt_status);
        para.put("bt_open", bluetoothClient.isBluetoothOpened());
        para.put("action", "lock");
        para.put("need_in_station", true);
        try {
            // A new array is made instead of appending, so each return sends only the beacons
            // listed now. finishRide later reads this same field.
            ibeaconArray = new JSONArray();
            for (SearchResult beacon : beaconArrayList) {
                JSONObject obj = new JSONObject();
                obj.put("name", beacon.getName());
                obj.put("mac", beacon.getAddress());
                obj.put("rssi", beacon.rssi);
                ibeaconArray.put(obj);
            }
            para.put("ibeacons", ibeaconArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject reqJSON = new JSONObject(para);
        if (HttpUrl.isDebug) Log.i("还车前锁车参数", reqJSON.toString());
        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/rpc", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("锁车", response.toString());
                try {
                    final int status = response.getInt("status");
                    final String message = response.getString("message");
                    if (status == 200) {
                        // Loading dialog type 2 shows the finishing text and sends no follow-up
                        // query.
                        showLoadingDialog(2);
                        final Gson gson = new GsonBuilder().create();
                        final Bike bike = gson.fromJson(response.getString("bike"), Bike.class);

                        placeCurrentEbikeMarker(AMapUtil.GpsConvertToGD(mContext, bike.getPosition()));
                        String MAC = StringUtil.bluetoothMac(bike.getBluetooth());
                        sendCmd(MAC, bike.getCmd());
                        notifyBLE(MAC,bike.getId());
                        // The status row pulses from double size after a 1.5 s delay and a 1 s
                        // run. finishRide is sent only when that animation stops, about 2.5 s
                        // after the reply.
                        ViewAnimator.animate(popup_riding_bike_status_tv, popup_riding_bike_status_iv)
                                .scale(2, 1)
                                .accelerate()
                                .startDelay(1500)
                                .duration(1000)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        //进入结算流程
                                        finishRide(bike.getId(), latLng.latitude, latLng.longitude, coordinate, bt_status, bluetoothClient.isBluetoothOpened(), ibeaconArray);
                                    }
                                }).start();
                    } else {
                        // The slider is reset first on any failure, so the user can slide again.
                        popup_riding_return_btn.resetView();
                        // Status 403006 reloads the ongoing ride and returns before the failure
                        // sound.
                        if (status == 403006) {
                            getLastRiding(false);
                            return;
                        } else if (status == 404006) {
                            showOutParkingDialog();
                        } else if (status == 403009) {
                            showLockFailedDialog("");
                        } else if (status == 400100 || status == 400105) {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            UIHelper.showCoupon(MapsActivity.this, true, true);
                        } else {
                            showLockFailedDialog(message);
                        }
                        player(R.raw.return_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    popup_riding_return_btn.resetView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
                popup_riding_return_btn.resetView();
            }
        });

        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Second step of a return, sent to the revert endpoint. It carries the position, the Bluetooth
     * flags and the beacons from returnBike, the coupon when one above 0 is chosen, and visible
     * Wi-Fi access points. On 200 the BLE link and timer stop, bike, marker and ride are cleared,
     * the sheet hides, a success sound plays and the ride result opens. Failures map to the same
     * dialogs as in returnBike.
     */
    private void finishRide(Long bike_id, double lat, double lng, String coordinate, boolean bt_status, boolean bt_open, JSONArray ibeaconArray) {
        Map<String, Object> para = new HashMap<>();
        para.put("bike_id", bike_id);
        para.put("lat", lat);
        para.put("lng", lng);
        para.put("coordinate", coordinate);
        para.put("bt_status", bt_status);
        para.put("bt_open", bt_open);
        para.put("ibeacons", ibeaconArray);
        if (coupon_id > 0) {
            para.put("user_coupon_id", coupon_id);
        }

        try {
            // startScan only requests a new scan, and getScanResults returns the results already
            // held, so the list sent comes from earlier scans. Any exception here just leaves wifi
            // out of the body.
            final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            List<ScanResult> wifiList = wifiManager.getScanResults();
            JSONArray wifiArray = new JSONArray();
            for (ScanResult scanResult : wifiList) {
                JSONObject obj = new JSONObject();
                obj.put("ssid", scanResult.SSID);
                obj.put("bssid", scanResult.BSSID);
                obj.put("level", scanResult.level);
                wifiArray.put(obj);

                // calculateSignalLevel maps the RSSI to a level from 0 to 3 when 4 levels are
                // requested.
                if (HttpUrl.isDebug) Log.i(TAG, "\n" + "设备名：" + scanResult.SSID
                        + "\n" + "接入点的地址：" + scanResult.BSSID
                        + "\n" + "信号强度：" + scanResult.level
                        + " \n" + "信号等级:" + WifiManager.calculateSignalLevel(scanResult.level, 4));
            }
            para.put("wifi", wifiArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject reqJSON = new JSONObject(para);
        if (HttpUrl.isDebug) Log.e("还车结束订单参数", reqJSON.toString());
        HttpJsonObjectRequest jsonRequest = new HttpJsonObjectRequest(Request.Method.POST, "https://api.motorshare.example/v1/bike/revert", reqJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) Log.e("还车结束订单", response.toString());
                try {
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    if (status == 200) {
                        Gson gson = new GsonBuilder().create();
                        final Ride ride = gson.fromJson(response.getString("ride"), Ride.class);

                        if (currentBike != null) {
                            String MAC = StringUtil.bluetoothMac(currentBike.getBluetooth());
                            DisconnectDevice(MAC);
                            popup_riding_time_chronometer.stop();
                            currentBike = null;
                        }

                        if (currentBikeMarker != null) {
                            currentBikeMarker.remove();
                            currentBikeMarker = null;
                        }

                        if (currentRide != null) {
                            currentRide = null;
                        }

                        behavior.setPeekHeight(0);
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        design_bottom_sheet.setVisibility(View.INVISIBLE);
                        activity_map_start_iv.setVisibility(View.VISIBLE);
                        activity_map_start_tv.setVisibility(View.VISIBLE);
                        player(R.raw.return_success);
                        UIHelper.showRideResult(MapsActivity.this, ride);

                    } else {
                        // Status 400011 reloads the ongoing ride and returns before both the
                        // failure sound and the slider reset.
                        if (status == 400011) {
                            getLastRiding(false);
                            return;
                        } else if (status == 404006) {
                            showOutParkingDialog();
                        } else if (status == 403009) {
                            showLockFailedDialog("");
                        } else if (status == 400100 || status == 400105) {
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            UIHelper.showCoupon(MapsActivity.this, true, true);
                        } else {
                            showLockFailedDialog(message);
                        }
                        player(R.raw.return_fail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every outcome of a parsed or unparsed reply except the early 400011
                // return.
                popup_riding_return_btn.resetView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
                popup_riding_return_btn.resetView();

            }
        });
        jsonRequest.setTag(TAG);
        // The longest timeouts in this class: 10 s, 25 s and 62.5 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * Starts the return flow once the slider locks. It resets coupon_id to 0, refreshes the local
     * coupon table from the server, and always shows the return confirmation afterwards. hasCoupon
     * is true only for a 200 reply whose count is above 0, and a network error shows the
     * confirmation with no coupons.
     */
    private void getCoupons() {
        coupon_id = 0;

        final JsonRequest<JSONObject> jsonRequest = new HttpJsonObjectRequest(Request.Method.GET, "https://api.motorshare.example/v1/user/coupons?is_avaiable=true&check_ride=true", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (HttpUrl.isDebug) Log.e(TAG, response.toString());

                        boolean hasCoupon = false;
                        try {
                            int status = response.getInt("status");
                            if (status == 200) {
                                // The local table is emptied before inserting, so it mirrors this
                                // reply exactly.
                                CouponDBUtil.deleteAllCoupon(mContext);
                                CouponDBUtil.insertJSONArray(mContext, response.getJSONArray("user_coupons"));

                                // A missing count leaves hasCoupon false.
                                if(!response.isNull("count"))
                                    hasCoupon = response.getInt("count") > 0;

                            } else {
                                new ErrorCodeUtil(mContext).showResult(response.getInt("status"), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after any status, since the catch only covers parsing.
                        showReturnConfirmDialog(hasCoupon);
                        popup_riding_return_btn.resetView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(mContext).showVolleyError(error);
                popup_riding_return_btn.resetView();
                showReturnConfirmDialog(false);
            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 2, 1.5f));
        MyApplication.getHttpQueue().add(jsonRequest);
    }

    /*=================================
    ===以下为骑行控制器相关布局及方法
    ================================================= */

    private void setRidingControlView(Ride ride, Bike bike) {
        // Fills the riding sheet from the ride and bike and expands it. The remaining range is
        // divided by 1000.0 and the fee by 100.0 before formatting, so 12500 and 350 reach the
        // format strings as 12.5 and 3.5. The status row shows unlocked or locked according to
        // getIs_lock.
        recyclerView.setVisibility(View.GONE);
        placeCurrentEbikeMarker(AMapUtil.GpsConvertToGD(mContext, bike.getPosition()));

        design_bottom_sheet.setVisibility(View.VISIBLE);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        popup_riding_bike_id_tv.setText(String.format(getResources().getString(R.string.popup_riding_bike_id), bike.getId()));
        popup_riding_bike_electric_tv.setText(String.format(getResources().getString(R.string.popup_riding_bike_electric), bike.getBattery_level()));
        popup_riding_bike_endurance_tv.setText(String.format(getResources().getString(R.string.popup_riding_bike_endurance), bike.getMileage_left() / 1000.0));
        popup_riding_cost_tv.setText(String.format(getResources().getString(R.string.popup_riding_fee), ride.getFee() / 100.0));

        if (!bike.getIs_lock()) {
            popup_riding_bike_status_tv.setText(getString(R.string.popup_riding_unlock_status));
            popup_riding_bike_status_iv.setImageResource(R.drawable.icon_unlock_status);
        } else {
            popup_riding_bike_status_tv.setText(getString(R.string.popup_riding_lock_status));
            popup_riding_bike_status_iv.setImageResource(R.drawable.icon_lock_status);
        }

        //通过行程时间差计算当前计时器的被设置时间，从而设定计时器开始时间，单位为毫秒
        Long ride_time = TimeUtil.getMillsExpend(ride.getTime_from(), ride.getTime_to());
        // Setting the base this far in the past makes the chronometer show the ride's elapsed
        // time. A ride_time of 90000 ms starts the display at 01:30.
        popup_riding_time_chronometer.setBase(SystemClock.elapsedRealtime() - ride_time);
        popup_riding_time_chronometer.start();
        popup_riding_time_chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                try {
                    // time is the number of seconds within the current hour. A refresh fires when
                    // its seconds part is 0 and the minute is 1 or a multiple of 5. So it fires at
                    // 0, 60, 300 and 600 seconds but not at 120, and at 3660 the remainder 60
                    // fires minute 1 again.
                    long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000; // 秒为单位
                    time = time % 3600;

                    //每5分钟更新一次骑行信息
                    if (((time / 60 == 1) || (time / 60) % 5 == 0) && (time % 60) == 0) {
                        getLastRiding(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finds the riding sheet views and sets their handlers. It is called once, from initView.
     */
    private void setRidingView() {
        popup_riding_hide_iv = (ImageView) findViewById(R.id.popup_riding_hide_iv);
        popup_riding_bike_status_iv = (ImageView) findViewById(R.id.popup_riding_bike_status_iv);
        popup_riding_bike_status_tv = (TextView) findViewById(R.id.popup_riding_bike_status_tv);
        popup_riding_time_chronometer = (Chronometer) findViewById(R.id.popup_riding_time_chronometer);
        popup_riding_cost_tv = (TextView) findViewById(R.id.popup_riding_cost_tv);
        popup_riding_bike_id_tv = (TextView) findViewById(R.id.popup_riding_bike_id_tv);
        popup_riding_bike_electric_tv = (TextView) findViewById(R.id.popup_riding_bike_electric_tv);
        popup_riding_bike_endurance_tv = (TextView) findViewById(R.id.popup_riding_bike_endurance_tv);

        popup_riding_status_rl = (RelativeLayout) findViewById(R.id.popup_riding_status_rl);
        popup_riding_control_ly = (LinearLayout) findViewById(R.id.popup_riding_control_ly);

        popup_riding_unlock_iv = (ClickImageView) findViewById(R.id.popup_riding_unlock_iv);
        popup_riding_ring_iv = (ClickImageView) findViewById(R.id.popup_riding_ring_iv);
        popup_riding_lock_iv = (ClickImageView) findViewById(R.id.popup_riding_lock_iv);
        popup_riding_return_btn = (SlidingLockView) findViewById(R.id.popup_riding_return_btn);
        popup_riding_nearby_parking_ly = (LinearLayout) findViewById(R.id.popup_riding_nearby_parking_ly);
        popup_riding_navigation_ly = (LinearLayout) findViewById(R.id.popup_riding_navigation_ly);

        //状态条点击切换控制器显示
        popup_riding_status_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posted to the view's queue, so the toggle runs after the current click is
                // handled. Opening the controller also refreshes the ride from the server.
                popup_riding_status_rl.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popup_riding_control_ly.getVisibility() == View.VISIBLE) {
                            hideController();
                        } else {
                            showController();
                            getLastRiding(false);
                        }
                    }
                });
            }
        });

        popup_riding_unlock_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                showUnlockConfirmDialog();
            }
        });

        popup_riding_ring_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                if (currentBike != null) {
                    rpc_ring(currentBike.getId(), true);
                }
            }
        });

        popup_riding_lock_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                showLockConfirmDialog();
            }
        });

        // Completing the slide starts the return with getCoupons, which resets the slider once its
        // reply or error arrives.
        popup_riding_return_btn.setmCallBack(new SlidingLockView.CallBack() {
            @Override
            public void onSlide(int dis) {

            }

            @Override
            public void onLocked() {
                getCoupons();
            }
        });
        // A plain tap resets the slider on the next loop pass, so only a full slide counts.
        popup_riding_return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_riding_bike_status_iv.post(new Runnable() {
                    @Override
                    public void run() {
                        popup_riding_return_btn.resetView();
                    }
                });
            }
        });
    }

    /**
     * hideController and showController both make the sheet visible and set the peek height to its
     * current height before changing state.
     */
    public void hideController() {
        popup_riding_control_ly.setVisibility(View.GONE);
        popup_riding_hide_iv.setImageResource(R.drawable.btn_arrow_up);
        design_bottom_sheet.setVisibility(View.VISIBLE);
        behavior.setPeekHeight(design_bottom_sheet.getHeight());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void showController() {
        popup_riding_control_ly.setVisibility(View.VISIBLE);
        popup_riding_hide_iv.setImageResource(R.drawable.btn_arrow_down);
        design_bottom_sheet.setVisibility(View.VISIBLE);
        behavior.setPeekHeight(design_bottom_sheet.getHeight());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /*=================================
    ===以下为提示对话框相关布局及方法
    ================================================= */

    private void showLoadingDialog(int type) {

        // Progress dialog shown while an action settles. Type 0 follows an unlock, type 1 a lock,
        // and any other value a return being finished. A worker thread steps the bar by 1 roughly
        // every 25 ms, so 100 steps take at least 2.5 s. The dialog then closes, and types 0 and 1
        // ask rpc_bikeinfo for the final lock state.
        View loadingView = View.inflate(MapsActivity.this, R.layout.view_dialog_rpc_loading, null);

        final ImageView progressIv = (ImageView) loadingView.findViewById(R.id.rpc_loading_progress_iv);
        final TextView rpc_loading_action_tv = (TextView) loadingView.findViewById(R.id.rpc_loading_action_tv);
        final TextView rpc_loading_progress_tv = (TextView) loadingView.findViewById(R.id.rpc_loading_progress_tv);
        final ProgressBar rpc_loading_progressBar = (ProgressBar) loadingView.findViewById(R.id.rpc_loading_progressBar);

        progressIv.setImageResource(R.drawable.rpc_loading_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) progressIv.getDrawable();

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setCancelable(true);
        builder.setView(loadingView);

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        animationDrawable.start();

        // Each pass reads the bar's progress, posts the next step through runOnUiThread, then
        // sleeps. The loop ends once the bar reaches 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isRun = true;
                while (isRun) {
                    final int progress = rpc_loading_progressBar.getProgress();
                    if (progress < 100) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rpc_loading_progressBar.setProgress(progress + 1);
                                rpc_loading_progress_tv.setText(progress + 1 + "%");
                                if(type == 0){
                                    rpc_loading_action_tv.setText(MapsActivity.this.getString(R.string.unlock_doing));
                                }else if(type == 1){
                                    rpc_loading_action_tv.setText(MapsActivity.this.getString(R.string.lock_doing));
                                }else{
                                    rpc_loading_action_tv.setText(MapsActivity.this.getString(R.string.finish_riding));
                                }
                            }
                        });
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        animationDrawable.stop();
                        alertDialog.dismiss();
                        isRun = false;

                        // The ride may have ended while the dialog ran. In that case no query is
                        // sent. The bike is read once, as the UI thread may clear it meanwhile.
                        final Bike bike = currentBike;
                        if (bike == null) return;

                        // Any type other than 0 or 1 sends nothing here. For a return, finishRide
                        // follows from returnBike's animation instead.
                        if (type == 0) {
                            rpc_bikeinfo(bike.getId(), false);
                        } else if (type == 1) {
                            rpc_bikeinfo(bike.getId(), true);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * OK closes the dialog and sends rpc_lock for the current bike, doing nothing when there is
     * none. The icon scales up from 0.2 over 600 ms.
     */
    private void showLockConfirmDialog() {
        View confirmView = View.inflate(MapsActivity.this, R.layout.view_dialog_lock_confirm, null);

        ImageView iconIv = (ImageView) confirmView.findViewById(R.id.dialog_lock_confirm_iv);
        TextView titleTv = (TextView) confirmView.findViewById(R.id.dialog_lock_confirm_title_tv);
        TextView contentTv = (TextView) confirmView.findViewById(R.id.dialog_lock_confirm_content_tv);
        Button okBtn = (Button) confirmView.findViewById(R.id.dialog_lock_confirm_action_ok_btn);
        TextView cancelTv = (TextView) confirmView.findViewById(R.id.dialog_lock_confirm_action_cancel_tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(confirmView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();

        ViewAnimator.animate(iconIv)
                .scale(0.2f, 1)
                .accelerate()
                .duration(600)
                .start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (currentBike != null) {
                    rpc_lock(currentBike.getId());
                }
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
     * Shown when locking or reverting fails during a return. A blank message keeps the layout's
     * own text. OK runs the whole return again through returnBike, and the other button opens the
     * service FAQ page.
     */
    private void showLockFailedDialog(String message) {
        View confirmView = View.inflate(MapsActivity.this, R.layout.view_dialog_lock_failed, null);

        ImageView iconIv = (ImageView) confirmView.findViewById(R.id.dialog_lock_failed_iv);
        TextView titleTv = (TextView) confirmView.findViewById(R.id.dialog_lock_failed_title_tv);
        TextView contentTv = (TextView) confirmView.findViewById(R.id.dialog_lock_failed_content_tv);
        Button okBtn = (Button) confirmView.findViewById(R.id.dialog_lock_failed_action_ok_btn);
        TextView cancelTv = (TextView) confirmView.findViewById(R.id.dialog_lock_failed_action_cancel_tv);

        if(!StringUtil.isBlank(message)){
            contentTv.setText(message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(confirmView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.AlertDialog); //加入动画效果
        alertDialog.show();

        ViewAnimator.animate(iconIv)
                .scale(0.2f, 1)
                .accelerate()
                .duration(600)
                .start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (currentBike != null) {
                    returnBike(currentBike.getId());
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                UIHelper.showHtml(MapsActivity.this, getResources().getString(R.string.service_center), "https://api.motorshare.example/static/FAQ2.0/index.html");
            }
        });
    }

    @Override
    public void nearbyStation() {
        new MarkerClusteringActivity().nearbyStation();
    }

    /**
     * 还车点定位不在服务区
     */
    private void showOutParkingDialog() {
        // Shown for status 404006 from either return step. OK closes it and calls nearbyStation,
        // and the other button opens the service FAQ page.
        View outParkingView = View.inflate(MapsActivity.this, R.layout.view_dialog_out_parking, null);

        TextView titleTv = (TextView) outParkingView.findViewById(R.id.dialog_out_parking_title_tv);
        TextView contentTv = (TextView) outParkingView.findViewById(R.id.dialog_out_parking_content_tv);
        Button okBtn = (Button) outParkingView.findViewById(R.id.dialog_out_parking_action_ok_btn);
        TextView cancelTv = (TextView) outParkingView.findViewById(R.id.dialog_out_parking_action_cancel_tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(outParkingView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                nearbyStation();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                UIHelper.showHtml(MapsActivity.this, getResources().getString(R.string.service_center), "https://api.motorshare.example/static/FAQ2.0/index.html");
            }
        });
    }


    /**
     * 解锁确认提示
     */
    private void showUnlockConfirmDialog() {
        // OK sends rpc_unlock for the current bike, if any. The icon grows from 0.1 vertically and
        // 0.3 horizontally over 600 ms.
        View confirmView = View.inflate(MapsActivity.this, R.layout.view_dialog_unlock_confirm, null);

        ImageView iconIv = (ImageView) confirmView.findViewById(R.id.dialog_unlock_confirm_iv);
        TextView titleTv = (TextView) confirmView.findViewById(R.id.dialog_unlock_confirm_title_tv);
        Button okBtn = (Button) confirmView.findViewById(R.id.dialog_unlock_confirm_action_ok_btn);
        TextView cancelTv = (TextView) confirmView.findViewById(R.id.dialog_unlock_confirm_action_cancel_tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(confirmView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();

        ViewAnimator.animate(iconIv)
                .scaleY(0.1f, 1)
                .scaleX(0.3f, 1)
                .accelerate()
                .duration(600)
                .start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (currentBike != null) {
                    rpc_unlock(currentBike.getId());
                }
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
     * 车辆解锁动画提示，帧动画
     */
    private void showUnlockSuccessDialog(int type) {

        // Result dialog for types 0, 1 and 2. It also updates the riding status row and pulses it
        // from double size over 1 s. It closes itself after 3 s or when OK is pressed, stopping
        // the slide-bar animation either way. Type 2 hides the slide bar and shows the
        // lock-success title.
        View successView = View.inflate(MapsActivity.this, R.layout.view_dialog_unlock_success, null);

        final ImageView slidebarIv = (ImageView) successView.findViewById(R.id.dialog_unlock_success_slidebar_iv);
        TextView titleTv = (TextView) successView.findViewById(R.id.dialog_unlock_success_title_tv);
        TextView contentTv = (TextView) successView.findViewById(R.id.dialog_unlock_success_content_tv);
        Button okBtn = (Button) successView.findViewById(R.id.dialog_unlock_success_action_ok_btn);


        //0：解锁后需滑动，1：解锁成功，2：上锁成功
        if (type == 0) {
            titleTv.setText(getString(R.string.dialog_unlock_success_title));
            contentTv.setText(getString(R.string.dialog_unlock_slide_content));

            popup_riding_bike_status_tv.setText(getString(R.string.popup_riding_unlock_status));
            popup_riding_bike_status_iv.setImageResource(R.drawable.icon_unlock_status);
        } else if (type == 1) {
            titleTv.setText(getString(R.string.dialog_unlock_success_title));
            contentTv.setText(getString(R.string.dialog_unlock_success_content));

            popup_riding_bike_status_tv.setText(getString(R.string.popup_riding_unlock_status));
            popup_riding_bike_status_iv.setImageResource(R.drawable.icon_unlock_status);
        } else if (type == 2) {
            slidebarIv.setVisibility(View.GONE);
            titleTv.setText(getString(R.string.dialog_lock_success_title));

            contentTv.setText(getString(R.string.dialog_unlock_success_content));

            popup_riding_bike_status_tv.setText(getString(R.string.popup_riding_lock_status));
            popup_riding_bike_status_iv.setImageResource(R.drawable.icon_lock_status);
        }

        ViewAnimator.animate(popup_riding_bike_status_tv, popup_riding_bike_status_iv)
                .scale(2, 1)
                .accelerate()
                .duration(1000)
                .start();

        slidebarIv.setImageResource(R.drawable.unlock_slidebar_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) slidebarIv.getDrawable();
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(successView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();
        animationDrawable.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.stop();
                alertDialog.dismiss();
            }
        }, 3 * 1000);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDrawable.stop();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The ringing dialog cannot be cancelled with back or outside taps. It closes after 3 s or
     * when its title is tapped, while the bell icon keeps its shake pose because of fill-after.
     */
    private void showRingDialog() {
        View ringView = View.inflate(MapsActivity.this, R.layout.view_dialog_ringing, null);
        TextView titleTv = (TextView) ringView.findViewById(R.id.dialog_ringing_title_tv);
        ImageView ringIv = (ImageView) ringView.findViewById(R.id.dialog_ringing_iv);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.ring_shake_anim);
        shake.reset();
        shake.setFillAfter(true);
        ringIv.startAnimation(shake);

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(ringView);
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        }, 3 * 1000);

        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /*=================================
    ===以下为popup相关布局及方法
    ================================================= */

    private void popupReserve(final Reserve reserve) {
        // Shows the reservation card. It places the marker on the reserved bike, starts a
        // countdown from the span between the reply's time_now and time_to ticking every 1000 ms,
        // and switches the start button to STATUS_RIDE. The ring and cancel handlers are bound
        // again on each call, so they act on this reservation's bike.
        if (currentBike != null) {
            placeCurrentEbikeMarker(AMapUtil.GpsConvertToGD(mContext, currentBike.getPosition()));
        }

        popup_reserve_bike_id_tv.setText(String.format(getResources().getString(R.string.item_bike_detail_id), reserve.getBike_id()));

        Long remainTime = TimeUtil.getMillsExpend(reserve.getTime_now(), reserve.getTime_to());
        popup_reserve_count_timer.cancelTimer();
        popup_reserve_count_timer.startTimer(remainTime, 1000);

        switchStartBtn(STATUS_RIDE);

        // The card moves from -300 to 0 on the Y axis while fading in from 0.7 over 600 ms. It
        // becomes visible when the animation starts.
        ViewAnimator.animate(popup_reserve_cardview)
                .translationY(-300, 0)
                .alpha(0.7f, 1)
                .descelerate()
                .duration(600)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        popup_reserve_cardview.setVisibility(View.VISIBLE);
                    }
                })
                .start();

        popup_reserve_ring_iv.setClickListener(new ClickImageView.ClickListener() {
            @Override
            public void onClick() {
                rpc_ring(reserve.getBike_id(), false);
            }
        });

        popup_reserve_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReserveCancelDialog();
            }
        });
    }

    /**
     * Hides the reservation card and resets the start button. It runs even when no card is shown,
     * because getLastRiding, rentBike and cancelReserve call it whenever no reservation remains.
     * The card is set to GONE only when the fade-out ends.
     */
    private void dismissReserve() {
        switchStartBtn(STATUS_NORMAL);

        popup_reserve_count_timer.cancelTimer();

        ViewAnimator.animate(popup_reserve_cardview)
                .translationY(0, -300)
                .alpha(1, 0.3f)
                .accelerate()
                .duration(400)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        popup_reserve_cardview.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Opens the bike detail popup. Before showing it, the method starts the BLE link, subscribes
     * to notifications and writes the bike's command, so data from the bike is uploaded while the
     * popup is open. Closing the popup disconnects. Confirming calls rentBike, whose success
     * dismisses this popup.
     */
    private void popupBikeDetail(final Bike bike) {
        final String mDeviceAddress = StringUtil.bluetoothMac(bike.getBluetooth());
        ConnectDevice(mDeviceAddress);
        notifyBLE(mDeviceAddress,bike.getId());
        sendCmd(mDeviceAddress,bike.getCmd());//获取车辆信息cmd
        View bikeView = LayoutInflater.from(this).inflate(R.layout.view_popup_bike_detail, null, false);

        Button close_btn = (Button) bikeView.findViewById(R.id.btn_close);
        Button confirm_btn = (Button) bikeView.findViewById(R.id.popup_bike_detail_confirm_btn);

        PercentView popup_bike_detail_percent_view = (PercentView) bikeView.findViewById(R.id.popup_bike_detail_percent_view);
        TextView popup_bike_detail_id_tv = (TextView) bikeView.findViewById(R.id.popup_bike_detail_id_tv);
        TextView popup_bike_detail_fee_tv = (TextView) bikeView.findViewById(R.id.popup_bike_detail_fee_tv);
        TextView popup_bike_detail_battery_tv = (TextView) bikeView.findViewById(R.id.popup_bike_detail_battery_tv);
        TextView popup_bike_detail_endurance_tv = (TextView) bikeView.findViewById(R.id.popup_bike_detail_endurance_tv);

        //收费标准文案点击后提示
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorBlue));    //设置链接文本颜色
                ds.setUnderlineText(false);  //去掉下划线
            }
        };
        // Price is divided by 100 and duration by 60 before being passed to the format string.
        popup_bike_detail_fee_tv.setText(StringUtil.setSpanString(clickableSpan, getString(R.string.bike_info_standard, bike.getPrice() / 100, bike.getDuration() / 60), popup_bike_detail_fee_tv));

        // Any earlier popup is dismissed before the field is replaced, so only one detail popup is
        // open at a time.
        if (popupWindow != null)
            popupWindow.dismiss();

        popupWindow = new PopupWindow(bikeView, MATCH_PARENT,
                MATCH_PARENT, true);

        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popwindow_up_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        popupWindow.showAtLocation(activity_map_bottom_rl, Gravity.BOTTOM, 0, 0);


        popup_bike_detail_percent_view.setAngel(bike.getBattery_level());
        popup_bike_detail_id_tv.setText(String.format(getResources().getString(R.string.bike_info_number), bike.getId()));
        popup_bike_detail_battery_tv.setText(String.format("%d", bike.getBattery_level()));
        // %.1f after dividing by 1000.0, so 8240 is shown as 8.2.
        popup_bike_detail_endurance_tv.setText(String.format("%.1f", bike.getMileage_left() / 1000.0));
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                DisconnectDevice(mDeviceAddress);
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rentBike(bike.getId());
            }
        });
    }


    /**
     * Shows the Bluetooth prompt anchored to the start button. The window is built only while the
     * field is null and reused until cancel or a successful enable request clears it.
     */
    private void popupBluetooth() {
        View bluetoothView = LayoutInflater.from(this).inflate(R.layout.view_popup_bluetooth, null, false);

        if (bluetoothWindow == null) {
            bluetoothWindow = new PopupWindow(bluetoothView, MATCH_PARENT,
                    MATCH_PARENT, true);

            // 设置动画效果
            bluetoothWindow.setAnimationStyle(R.style.popwindow_up_anim_style);
            bluetoothWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bluetoothWindow.setOutsideTouchable(true);
            bluetoothWindow.setTouchable(true);
        }

        bluetoothWindow.showAtLocation(activity_map_start_iv, Gravity.BOTTOM, 0, 0);

        TextView cancel_tv = (TextView) bluetoothView.findViewById(R.id.view_popup_bluetooth_cancel_tv);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothWindow.dismiss();
                bluetoothWindow = null;
            }
        });
    }

    /**
     * Entry point for starting a ride. The stored unlock-tip count decides whether the usage-rules
     * popup, with a start sound, appears first: counts 0 to 5 show it and counts above 5 skip it.
     * The count grows by 1 only when the unlock screen actually opens, so a stored 5 shows the
     * popup once more and leaves 6 behind.
     */
    public void popupReasonableUse() {
        // Runs the Bluetooth check first; past 5 the user only goes on to unlock once Bluetooth
        // is on, since the prompt is already open otherwise.
        checkOpenBluetooth();

        final int unlockTip = MyPreference.getInstance(mContext).getUnlockTip();
        // With a stored 6, if Bluetooth is supported but off, the method returns with the prompt
        // from checkOpenBluetooth still open. With Bluetooth on, it stores 7 and opens the unlock
        // screen.
        if (unlockTip > 5) {
            if (bluetoothClient.isBleSupported() && !bluetoothClient.isBluetoothOpened())
                return;
            else {
                MyPreference.getInstance(mContext).putUnlockTip(unlockTip + 1);
                UIHelper.showUnlock(MapsActivity.this);
            }
            return;
        }

        player(R.raw.start_sound);
        View useView = LayoutInflater.from(this).inflate(R.layout.view_popup_use, null, false);

        TextView return_area_content_tv = (TextView) useView.findViewById(R.id.return_area_content_tv);
        TextView return_normalize_content_tv = (TextView) useView.findViewById(R.id.return_normalize_content_tv);

        //文案点击后提示
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorBlue));    //设置链接文本颜色
                ds.setUnderlineText(false);  //去掉下划线
            }
        };
        return_area_content_tv.setText(StringUtil.setSpanString(clickableSpan, getString(R.string.popup_use_parking_content), return_area_content_tv));
        return_normalize_content_tv.setText(StringUtil.setSpanString(clickableSpan, getString(R.string.popup_use_normalize_content), return_normalize_content_tv));

        // A local popup, separate from the popupWindow field, sized to its content's height.
        final PopupWindow popupWindow = new PopupWindow(useView, MATCH_PARENT,
                WRAP_CONTENT, true);

        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popwindow_up_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        popupWindow.showAtLocation(activity_map_start_iv, Gravity.BOTTOM, 0, 0);

        Button startBtn = (Button) useView.findViewById(R.id.popup_use_start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Starting with Bluetooth off shows the Bluetooth prompt instead and leaves the
                // count unchanged.
                if (bluetoothClient.isBleSupported() && !bluetoothClient.isBluetoothOpened())
                    checkOpenBluetooth();
                else {
                    MyPreference.getInstance(mContext).putUnlockTip(unlockTip + 1);
                    UIHelper.showUnlock(MapsActivity.this);
                }
            }
        });
    }

    /**
     * Return confirmation. OK opens the coupon picker when coupons exist and none is chosen yet
     * (coupon_id 0 or less). Otherwise it returns the current bike straight away. Cancel ends the
     * flow without sending anything.
     */
    private void showReturnConfirmDialog(boolean hasCoupon) {
        View loadingView = View.inflate(MapsActivity.this, R.layout.view_dialog_return_confirm, null);

        final ImageView iconIv = (ImageView) loadingView.findViewById(R.id.dialog_return_confirm_iv);
        TextView titleTv = (TextView) loadingView.findViewById(R.id.dialog_return_confirm_title_tv);
        Button okBtn = (Button) loadingView.findViewById(R.id.dialog_return_confirm_action_ok_btn);
        TextView cancelTv = (TextView) loadingView.findViewById(R.id.dialog_return_confirm_action_cancel_tv);

        iconIv.setImageResource(R.drawable.return_confirm_anim);

        final AnimationDrawable animationDrawable = (AnimationDrawable) iconIv.getDrawable();

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(loadingView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();

        animationDrawable.start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                animationDrawable.stop();
                if (hasCoupon && coupon_id <= 0) { //选择使用的优惠券
                    UIHelper.showCoupon(MapsActivity.this, true, true);

                } else {
                    if (currentBike != null) {
                        returnBike(currentBike.getId());
                    }
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                animationDrawable.stop();
            }
        });
    }

    /**
     * Asks before cancelling the reservation. The continue button runs cancelReserve, and the
     * other button only closes the dialog.
     */
    private void showReserveCancelDialog() {
        View confirmView = View.inflate(MapsActivity.this, R.layout.view_dialog_reserve_confirm, null);

        Button continueBtn = (Button) confirmView.findViewById(R.id.dialog_lock_confirm_action_continue_btn);
        TextView cancelTv = (TextView) confirmView.findViewById(R.id.dialog_reserve_confirm_action_cancel_tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
        builder.setView(confirmView);
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style); //加入动画效果
        alertDialog.show();

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                cancelReserve();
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
     * Plays a raw sound resource through a new MediaPlayer stored in player. The completion
     * listener releases it, and any exception is only printed.
     */
    private void player(int music) {
        try {
            player = MediaPlayer.create(mContext, music);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            if (player != null)
                player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //切换开始按钮状态
    public void switchStartBtn(int status) {
        // STATUS_RESERVE and STATUS_RIDE show a text with no background. Any other value clears
        // the text and restores the go-button background.
        if (status == STATUS_RESERVE) {
            activity_map_start_tv.setText(getString(R.string.reserve_bike));
            activity_map_start_tv.setBackground(null);
        } else if (status == STATUS_RIDE) {
            activity_map_start_tv.setText(getString(R.string.reserve_to_ride));
            activity_map_start_tv.setBackground(null);
        } else {
            activity_map_start_tv.setText(null);
            activity_map_start_tv.setBackground(getResources().getDrawable(R.drawable.btn_map_start_go));
        }
    }



    /*=================================
    ===以下为蓝牙及Beacon相关方法
    ================================================= */

    private void checkOpenBluetooth() {
        // Acts only when BLE is supported and currently off. It shows the prompt popup and asks
        // the system to enable Bluetooth, and the answer arrives in onActivityResult as
        // REQUEST_ENABLE_BT.
        if (bluetoothClient.isBleSupported() && !bluetoothClient.isBluetoothOpened()) {
            popupBluetooth();
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * Adapter on/off listener registered in initData. Turning Bluetooth on reconnects to the
     * current bike and subscribes to it again. Turning it off clears bt_status and disconnects.
     */
    private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            if (openOrClosed) {
                if (currentBike != null) {
                    ConnectDevice(StringUtil.bluetoothMac(currentBike.getBluetooth()));
                    notifyBLE(StringUtil.bluetoothMac(currentBike.getBluetooth()), currentBike.getId());
                }
            } else {
                bt_status = false;
                if (currentBike != null) {
                    DisconnectDevice(StringUtil.bluetoothMac(currentBike.getBluetooth()));
                }
            }
        }
    };
    /**
     * Per-device connection listener, registered in ConnectDevice and removed in DisconnectDevice.
     * bt_status becomes true only for status 0x10, and every other status sets it to false.
     */
    private BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            if (status == 0x10) {
                bt_status = true;
            } else if (status == 0x20) {
            bt_status = false;
            } else {
            bt_status = false;
            }
        }
    };


    @Override
    protected void setMarkerCluster() {}

    /**
     * Starts the 2-second BLE search. Each start replaces beaconArrayList with a new list, and
     * only devices whose name starts with the prefix checked below are added.
     */
    private void scanBeacon() {
        bluetoothClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                beaconArrayList = new ArrayList<>();
                beaconArrayList.clear();
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (device.getName().startsWith("SYX")) {
                    addDevice(device);
                }
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }
    /**
     * Keeps one entry per address. An existing entry with the same MAC is removed and the new
     * result appended, so the list holds each beacon's latest RSSI. Because that invariant holds,
     * at most one entry matches.
     */
    private void addDevice(SearchResult device) {
        if (device == null) {
            Log.d(TAG, "device==null ");
            return;
        }
        for (int i = 0; i < beaconArrayList.size(); i++) {
            if (beaconArrayList.get(i).getAddress().equals(device.getAddress())) {
                beaconArrayList.remove(i);
            }
        }
        beaconArrayList.add(device);
    }

    /**
     * Up to 3 connect retries with a 30 s timeout, and up to 3 service-discovery retries with a 20
     * s timeout.
     */
    BleConnectOptions options = new BleConnectOptions.Builder()
            .setConnectRetry(3)
            .setConnectTimeout(30000)
            .setServiceDiscoverRetry(3)
            .setServiceDiscoverTimeout(20000)
            .build();

    /**
     * Writes a command string to the bike, first starting a connection if none is up. The text is
     * split into 20-character chunks: a 45-character command gives packageCount 2 and the chunks
     * 0-20, 20-40 and 40-45. Each chunk is written about 100 ms later through a Handler, queued in
     * loop order, so sendCmd must run on a thread with a Looper. Only successful writes are
     * logged.
     */
    public void sendCmd(final String MAC, String cmd) {
        ConnectDevice(MAC);
//蓝牙分包发送，每包20字节
        int packageCount = (cmd.length() / 20);
        String data = "";
        for (int i = 0; i < packageCount + 1; i++) {
            if (i != packageCount) {
                data = cmd.substring(i * 20, (i + 1) * 20);
            } else {
                data = cmd.substring(packageCount * 20, cmd.length());
            }
            final String finalData = data;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothClient.write(MAC, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), finalData.getBytes(), new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            if (code == 0) {
                                Log.e("蓝牙成功发送数据", finalData);
                            }
                        }
                    });
                }
            }, 100);

        }

    }


    /**
     * Subscribes to the bike's characteristic after dropping any earlier subscription for the same
     * MAC. Fragments are joined in data_from_device: one starting with $ clears the buffer, and
     * one ending with ! completes the message, which goes to updateBikeInfo with bike_id and is
     * then cleared. For example, $AB followed by CD! uploads $ABCD!.
     */
    public void notifyBLE(final String MAC, final long bike_id) {
        unnotifyBLE(MAC);
        bluetoothClient.notify(MAC, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                try {
                    // UTF-8 is always available, so the catch below only satisfies the checked
                    // exception.
                    String received = new String(value, "UTF-8");
                    if (received != null && received.length() > 0) {
                        if (received.startsWith("$")) {
                            data_from_device = "";
                        }
                        data_from_device = data_from_device + received;
                        if (received.endsWith("!")) {
                            //以!结尾表示数据包接收完整
                            updateBikeInfo(data_from_device, bike_id);
                            Log.e("【蓝牙接收数据】", data_from_device);
                            data_from_device = "";
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(int code) {
            }
        });

    }
    /**
     * Drops the notification subscription on the shared service and characteristic. Success is
     * only logged.
     */
    private void unnotifyBLE(final String MAC) {
        bluetoothClient.unnotify(MAC, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), new BleUnnotifyResponse() {
            @Override
            public void onResponse(int code) {
                if (code == 0) {
                    Log.i(TAG, "Cannel Notify BLE：" + MAC);//打印蓝牙外设地址
                }
            }
        });
    }

    /**
     * Connects to mac and sets bt_status true on code 0. A successful connect also stops any BLE
     * search in progress, which can cut short a beacon scan started by scanBeacon. A failure is
     * only logged and leaves bt_status as it was.
     */
    private void ConnectDevice(String mac) {
        // The connection is attempted, and the status listener registered for this address, only
        // while its status is neither 0x10 nor 1.
        int status = bluetoothClient.getConnectStatus(mac);
        if (status != 0x10 && status != 1) {

            bluetoothClient.registerConnectStatusListener(mac, mBleConnectStatusListener);   //注册蓝牙连接状态监听
            bluetoothClient.connect(mac, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    if (code == 0) {
                        bt_status = true;
                        bluetoothClient.stopSearch();
                        Log.e(TAG, "ble connected!");
                    } else if (code == -1) {
                        Log.e(TAG, "ble connect failed!");
                    }
                }
            });
        }
    }

    /**
     * 断开蓝牙后解除连接状态监听，并取消notify监听
     *
     * @param mac 设置蓝牙的mac地址
     */
    private void DisconnectDevice(String mac) {
        bluetoothClient.disconnect(mac);
        bluetoothClient.unregisterConnectStatusListener(mac, mBleConnectStatusListener);
        unnotifyBLE(mac);
    }

    @Override
    public void onFinish() {

    }

    @Override
    protected void loadStationData() {

    }

    @Override
    public void onCancel() {

    }

    private void initUpdate() {
    }
}
