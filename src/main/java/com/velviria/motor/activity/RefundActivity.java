/*
 * Shows an image that scales in when the screen opens, plus two buttons that both close the screen
 * with the same slide-out animation; it sends no request and keeps no state.
 */
package com.velviria.motor.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;

public class RefundActivity extends BaseActivity {
    private Button back_btn;
    private Button activity_refund_action_ok_btn;
    private ImageView activity_refund_iv;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_refund);
        back_btn = findViewById(R.id.back_btn);
        activity_refund_action_ok_btn = findViewById(R.id.activity_refund_action_ok_btn);
        activity_refund_iv = findViewById(R.id.activity_refund_iv);
    }

    @Override
    public void setupView() {
        super.setupView();
        // Scales the image up from 20% to full size over 600 ms when the screen opens.
        ViewAnimator.animate(activity_refund_iv)
                .scale(0.2f, 1.0f)
                .accelerate()
                .duration(600)
                .start();
        // Both buttons run the same finish-and-animate code, so a change to the exit transition
        // has to be made in both listeners. overridePendingTransition is called right after finish
        // so the slide applies to this exit.
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefundActivity.this.finish();
                RefundActivity.this.overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
        activity_refund_action_ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RefundActivity.this.finish();
                RefundActivity.this.overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });
    }
}
