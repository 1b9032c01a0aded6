/*
 * Edits the user's nickname. initView pre-fills the field from the locally stored user for the
 * saved user id. Save rejects empty input and otherwise sends a PUT with the new name. On status
 * 200 the returned user is written to the database, a toast confirms the change and the screen
 * closes. Other statuses and network errors are shown through ErrorCodeUtil and the screen stays
 * open, and pending requests are cancelled in onStop.
 */
package com.velviria.motor.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.db.User;
import com.velviria.motor.db.UserDBUtil;
import com.velviria.motor.http.HttpJsonObjectRequest;
import com.velviria.motor.http.HttpUrl;
import com.velviria.motor.utils.ErrorCodeUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 昵称编辑
 */

public class NickActivity extends BaseActivity {
    private final static String TAG = "NickActivity";
    /**
     * 返回
     */
    private Button activity_nick_back_btn;
    /**
     * 保存
     */
    private TextView activity_nick_save_tv;
    /**
     * 输入框
     */
    private EditText activity_nick_input_et;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_nick);

        activity_nick_back_btn = (Button) findViewById(R.id.activity_nick_back_btn);
        activity_nick_save_tv = (TextView) findViewById(R.id.activity_nick_save_tv);
        activity_nick_input_et = (EditText) findViewById(R.id.activity_nick_input_et);

        // The user id comes from MyPreference. If no user is stored, or the stored user has no
        // name, the field stays empty.
        User user = UserDBUtil.queryUser(this, MyPreference.getInstance(this).getUserId());
        if (user != null && user.getName() != null) {
            activity_nick_input_et.setText(user.getName());
        }
        // Places the cursor after the pre-filled text; with an empty field the length is 0, so it
        // sits at the start.
        activity_nick_input_et.setSelection(activity_nick_input_et.length());//光标所处的位置
    }

    @Override
    public void setupView() {
        super.setupView();

        //返回
        activity_nick_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        //保存
        activity_nick_save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nick_str = activity_nick_input_et.getText().toString();
                // An empty nickname never reaches the server; the user gets a toast and the
                // request is skipped.
                if (StringUtil.isEmpty(nick_str)) {
                    Toast.makeText(NickActivity.this, getString(R.string.nickname_is_null), Toast.LENGTH_SHORT).show();
                } else {
                    setNick(nick_str);
                }
            }
        });

        activity_nick_input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Sends the new nickname and, on success, stores the user returned by the server, not the
     * typed text.
     */
    void setNick(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // The body is a single-key object, for example {"name":"Rider"} for the input "Rider".
        JSONObject jsonObject = new JSONObject(params);

        HttpJsonObjectRequest request = new HttpJsonObjectRequest(Request.Method.PUT, "https://api.rideshare.example/v1/user",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (HttpUrl.isDebug) {
                    Log.e(TAG, response.toString());
                }

                try {
                    if (response.getInt("status") == 200) {

                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        User retUser = gson.fromJson(response.getString("user"), User.class);
                        // The local user row is replaced with the server's copy, so screens that
                        // read UserDBUtil see the saved name.
                        UserDBUtil.insertUser(NickActivity.this, retUser);
                        Toast.makeText(NickActivity.this, getString(R.string.nickname_edit_success), Toast.LENGTH_SHORT).show();

                        // The screen closes only on status 200, so after any failure the typed
                        // name stays in place for another try.
                        finish();
                        overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
                    } else {
                        // Any status other than 200 is passed with the server's message to
                        // ErrorCodeUtil for display.
                        new ErrorCodeUtil(NickActivity.this).showResult(response.getInt("status"), response.getString("message"));
                    }
                } catch (JSONException e) {
                    // A response without "status", "user" or "message" ends here silently, leaving
                    // the screen open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                new ErrorCodeUtil(NickActivity.this).showVolleyError(error);

            }
        });
        // The tag ties this request to the cancelAll in onStop.
        request.setTag(TAG);
        MyApplication.getHttpQueue().add(request);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A response that arrives after onStop is not delivered. Neither the database write nor
        // the finish then runs, even if the server applied the change.
        MyApplication.getHttpQueue().cancelAll(TAG);
    }
}
