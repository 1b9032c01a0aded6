package com.velviria.motor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.utils.DeviceUtil;
import com.velviria.motor.utils.GlideCacheUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;
import com.tencent.bugly.beta.Beta;

import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    private Context context;
    private Button activity_settings_back_btn;
    private RelativeLayout activity_settings_clear_cache_rl;
    private RelativeLayout activity_settings_register_agreement_rl;
    private RelativeLayout activity_settings_recharge_agreement_rl;
    private RelativeLayout activity_settings_deposit_refound_rl;
    private TextView activity_settings_phone_tv;
    private TextView activity_settings_email_tv;
    private TextView activity_settings_website_tv;
    private TextView activity_about_version_tv;
    private Button activity_settings_exit_btn;
    private TextView activity_settings_check_update_tv;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. Code 20001 shows the latest-version toast, 20002 shows the
     * request-failed toast, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 20001:
                    Toast.makeText(SettingsActivity.this,getString(R.string.setting_latest_version),Toast.LENGTH_LONG).show();
                    break;
                case 20002:
                    Toast.makeText(SettingsActivity.this,getString(R.string.request_failed),Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_settings);
        // Stored here because the dialog builders in setupView use it.
        context = this;
        activity_settings_back_btn = (Button) findViewById(R.id.back_btn);
        activity_settings_clear_cache_rl = (RelativeLayout) findViewById(R.id.activity_settings_clear_cache_rl);
        activity_settings_register_agreement_rl = (RelativeLayout) findViewById(R.id.activity_settings_register_agreement_rl);
        activity_settings_recharge_agreement_rl = (RelativeLayout) findViewById(R.id.activity_settings_recharge_agreement_rl);
        activity_settings_deposit_refound_rl = (RelativeLayout) findViewById(R.id.activity_settings_deposit_refound_rl);
        activity_settings_phone_tv = (TextView) findViewById(R.id.activity_settings_phone_tv);
        activity_settings_email_tv = (TextView) findViewById(R.id.activity_settings_email_tv);
        activity_settings_website_tv = (TextView) findViewById(R.id.activity_settings_website_tv);
        activity_settings_exit_btn = (Button) findViewById(R.id.activity_settings_exit_btn);
        activity_settings_check_update_tv = (TextView) findViewById(R.id.activity_settings_check_update_tv);
        activity_about_version_tv = (TextView) findViewById(R.id.activity_about_version_tv);

        // The logout button is made invisible at start, although setupView still attaches its
        // listener.
        activity_settings_exit_btn.setVisibility(View.INVISIBLE);
        // The version text is prefixed with "V", e.g. a version of 1.2.0 is shown as V1.2.0.
        activity_about_version_tv.setText("V"+ DeviceUtil.GetVersion(this));
    }

    @Override
    public void setupView() {
        super.setupView();

        //返回
        activity_settings_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, then overridePendingTransition applies the slide animation
                // to that finish.
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        //拨打电话
        activity_settings_phone_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws when no app can handle the intent; the catch prints the
                // error, so the tap simply does nothing.
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + activity_settings_phone_tv.getText().toString());
                    intent.setData(data);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //email链接
        activity_settings_email_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    Uri data = Uri.parse("mailto:"+activity_settings_email_tv.getText().toString());
                    intent.setData(data);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //网址,用自带浏览器
        activity_settings_website_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Uri uri = Uri.parse("http://"+activity_settings_website_tv.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //清除缓存
        activity_settings_clear_cache_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache size is read once, when the dialog is built, and appended to the label
                // text.
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.setting_cache_title))
                        .setMessage(getString(R.string.setting_cache_size)+ GlideCacheUtil.getInstance().getCacheSize(SettingsActivity.this))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel),null)
                        .setPositiveButton(getString(R.string.setting_clear_cache_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The image cache is cleared and the success toast follows
                                // directly on the dialog's positive button.
                                GlideCacheUtil.getInstance().clearImageAllCache(SettingsActivity.this);
                                Toast.makeText(SettingsActivity.this, getString(R.string.setting_clear_cache_success), Toast.LENGTH_LONG).show();
                            }
                        }).show();
            }
        });

        activity_settings_check_update_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Bugly upgrade module performs the check and shows its own prompts.
                Beta.checkUpgrade();
            }
        });

        //注册协议
        activity_settings_register_agreement_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each agreement row opens a fixed page through the HTML helper, with the row's
                // title string as the page title.
                UIHelper.showHtml(SettingsActivity.this, getString(R.string.setting_register_agreement),
                        "https://api.ride-service.example/static/agreement/register_protocol.html");
            }
        });
        //充值协议
        activity_settings_recharge_agreement_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHtml(SettingsActivity.this, getString(R.string.setting_charge_agreement),
                        "https://api.ride-service.example/static/agreement/recharge_protocol.html");
            }
        });
        //保证金
        activity_settings_deposit_refound_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHtml(SettingsActivity.this, getString(R.string.setting_deposit_agreement),
                        "https://api.ride-service.example/static/agreement/deposit_instruction.html");
            }
        });

        //安全退出
        activity_settings_exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.setting_logout_content))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel),null)
                        .setPositiveButton(getString(R.string.setting_logout),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //退出登录，清空token和用户id
                                MyPreference.getInstance(SettingsActivity.this).putToken("");
                                MyPreference.getInstance(SettingsActivity.this).putUserId(-100);
                                Toast.makeText(SettingsActivity.this, getString(R.string.setting_logout_success), Toast.LENGTH_LONG).show();
                                UIHelper.showMarkerCluster(SettingsActivity.this);
                            }
                        }).show();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // initUpdate is called during data initialisation.
        initUpdate();
    }

    private void initUpdate(){

    }


    /**
     * Sets the locale on the current resource configuration and applies it with the current
     * display metrics, then stores the choice in preferences. Views that are already inflated keep
     * their old text until they are recreated.
     */
    protected void switchChineseLanguage(boolean isChinese) {
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        if (!isChinese) {
            config.locale = Locale.ENGLISH; // 英文环境
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE; // 中文环境
        }
        resources.updateConfiguration(config, dm);
        MyPreference.getInstance(this).putLanguage(isChinese);
    }


}
