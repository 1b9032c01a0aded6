/*
 * Shows the rental agreement text. The back button closes the screen with a slide animation. The
 * confirm button opens the summer reservation screen through UIHelper without finishing this one,
 * so pressing back there returns here.
 */
package com.velviria.motor.activity;

import android.view.View;
import android.widget.Button;

import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.utils.UIHelper;

/**
 * 租赁协议说明页面
 */
public class SummerProtocolActivity extends BaseActivity {
    private Button back_btn;
    private Button activity_summer_protocol_btn;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_summer_protocol);

        activity_summer_protocol_btn = (Button)findViewById(R.id.activity_summer_protocol_btn);
        back_btn = (Button)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.aliwx_slide_left_in,R.anim.aliwx_slide_right_out);
            }
        });

        activity_summer_protocol_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish() follows, so this screen stays on the back stack.
                UIHelper.showSummerReserve(SummerProtocolActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }
}
