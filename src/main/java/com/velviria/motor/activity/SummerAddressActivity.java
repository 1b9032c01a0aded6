/*
 * Lists the offline rental addresses fetched from the charge_room endpoint and shows the signed-in
 * user's rental period. initView wires the back button and the list clicks, which open the chosen
 * address on a map. It also fills the period line from the local user record. initData creates the
 * list and adapter, binds them, then starts the request. The response refills that same list
 * object, so rows appear only after notifyDataSetChanged.
 */
package com.velviria.motor.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velviria.motor.R;
import com.velviria.motor.adapter.SummerAddressAdapter;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.SummerAddress;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.TimeUtil;
import com.velviria.motor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电动车租赁地址列表页面
 */
public class SummerAddressActivity extends BaseActivity {

    private final static String TAG = SummerAddressActivity.class.getSimpleName();

    private Button back_btn;
    private TextView summer_address_use_time;
    private ListView summer_address_listview;

    /**
     * Created once in initData and shared with the adapter; the response changes its contents in
     * place.
     */
    private List<SummerAddress> addressList;//数据列表
    private SummerAddressAdapter summerAddressAdapter;

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_summer_address);

        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in,R.anim.aliwx_slide_right_out);
            }
        });

        summer_address_use_time = (TextView)findViewById(R.id.summer_address_use_time);

        summer_address_listview = (ListView)findViewById(R.id.summer_address_listview);
        summer_address_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes addressList directly because it is the list the adapter
                // displays.
                UIHelper.showAddressMap(SummerAddressActivity.this, addressList.get(position));
            }
        });

        // Looks up the local record by stored user id; when none is found, the period line keeps
        // its layout text.
        User user = UserDBUtil.queryUser(SummerAddressActivity.this, MyPreference.getInstance(SummerAddressActivity.this).getUserId());

        if(null != user) {
            // Joins the formatted long-rent start and end with "~".
            summer_address_use_time.setText("用车时间：" + TimeUtil.getDate(user.getLong_rent_start()) + "~" + TimeUtil.getDate(user.getLong_rent_end()));
        }
    }

    @Override
    public void initData() {
        super.initData();

        addressList = new ArrayList<SummerAddress>();
        summerAddressAdapter = new SummerAddressAdapter(this, addressList);
        summer_address_listview.setAdapter(summerAddressAdapter);

        getChargeRoom();
    }

    /**
     * 获取线下租赁地点
     */
    void getChargeRoom() {
        HttpJsonObjectRequest chargeRoomRequest = new HttpJsonObjectRequest(Request.Method.GET, "https://api.demoride.example/v1/charge_room", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(HttpUrl.isDebug)
                    Log.e(TAG,response.toString());

                try{
                    int status = response.getInt("status");
                    if(status == 200){//查询成功
                        // Cleared before parsing, so a repeated request replaces the rows instead
                        // of appending.
                        addressList.clear();
                        Gson gson = new GsonBuilder().create();
                        JSONArray array = response.getJSONArray("charge_room");
                        for(int i=0;i<array.length();i++){
                            // Each array element is read back as a JSON string and mapped by Gson
                            // to one address.
                            SummerAddress summerAddress = gson.fromJson(array.getString(i),SummerAddress.class);
                            addressList.add(summerAddress);
                        }
                        summerAddressAdapter.notifyDataSetChanged();
                    }else{
                        // On a non-200 status the list is left as it was; if "message" is missing,
                        // the JSONException goes to the parse-error toast instead.
                        Toast.makeText(SummerAddressActivity.this, response.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | JsonParseException e) {
                    // A malformed reply leaves the list cleared or only partly refilled; the
                    // adapter is told of that and the user sees a parse error.
                    e.printStackTrace();
                    summerAddressAdapter.notifyDataSetChanged();
                    Toast.makeText(SummerAddressActivity.this, getString(R.string.ParseError), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the list keeps its previous rows.
                error.printStackTrace();
            }
        });
        chargeRoomRequest.setTag(TAG);
        // Volley grows the timeout by the multiplier on each retry: 5000 ms, then 12500 ms, then
        // 31250 ms over the two retries.
        chargeRoomRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.5f));
        MyApplication.getHttpQueue().add(chargeRoomRequest);
    }
}
