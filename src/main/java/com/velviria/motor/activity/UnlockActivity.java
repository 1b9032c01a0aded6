/*
 * Hosts two unlock screens in one container and switches between them, restyling the logo and
 * close button to match the screen shown. setupView uses the close button found in initView, so
 * initView has to run first. Both fragments are created once in setDefaultFragment, and the QR
 * fragment is shown first. Each fragment's button callback replaces the container with the other
 * fragment and posts a message to the handler, which swaps the logo image and the close-button
 * background.
 */
package com.velviria.motor.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.fragment.InputUnlockFragment;
import com.velviria.motor.fragment.QrCodeUnlockFragment;

public class UnlockActivity extends BaseActivity {
    private Button close_btn;
    private ImageView activity_unlock_logo_iv;

    /**
     * Used only for the first commit. The switch callbacks begin fresh transactions because a
     * committed FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction transaction;
    private QrCodeUnlockFragment qrCodeUnlockFragment = null;
    private InputUnlockFragment inputUnlockFragment = null;

    private View content;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_unlock);

        content = findViewById(R.id.activity_unlock_content);
        close_btn = (Button) findViewById(R.id.close_btn);
        activity_unlock_logo_iv = (ImageView) findViewById(R.id.activity_unlock_logo_iv);
    }

    @Override
    public void setupView() {
        super.setupView();

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the exit uses these slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.aliwx_slide_left_in, R.anim.aliwx_slide_right_out);
            }
        });

        setDefaultFragment();
    }

    private void setDefaultFragment()
    {
        transaction = getSupportFragmentManager().beginTransaction();

        setQrCodeUnlockFragment(new QrCodeUnlockFragment());

        setInputUnlockFragment(new InputUnlockFragment());

        // replace drops whatever the container held, so the QR fragment is the starting screen.
        transaction.replace(R.id.activity_unlock_content,qrCodeUnlockFragment).commit();

        qrCodeUnlockFragment.setOnButtonClick(new QrCodeUnlockFragment.OnButtonClick() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_unlock_content,inputUnlockFragment).commit();
                // The message is queued, so the restyle runs on the main thread after this click
                // returns. 20000 pairs with the input fragment.
                handler.sendEmptyMessage(20000);
            }
        });
        inputUnlockFragment.setOnButtonClick(new InputUnlockFragment.OnButtonClick() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_unlock_content,qrCodeUnlockFragment).commit();
                // 20001 restores the styling used with the QR fragment.
                handler.sendEmptyMessage(20001);
            }
        });
    }

    public void setInputUnlockFragment(InputUnlockFragment inputUnlockFragment) {
        this.inputUnlockFragment = inputUnlockFragment;
    }

    public void setQrCodeUnlockFragment(QrCodeUnlockFragment qrCodeUnlockFragment) {
        this.qrCodeUnlockFragment = qrCodeUnlockFragment;
    }

    public InputUnlockFragment getInputUnlockFragment() {
        return inputUnlockFragment;
    }

    public QrCodeUnlockFragment getQrCodeUnlockFragment() {
        return qrCodeUnlockFragment;
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the activity. Message values
     * other than these two are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20000:
                    activity_unlock_logo_iv.setImageResource(R.drawable.icon_map_logo);
                    close_btn.setBackgroundResource(R.drawable.btn_close_black);
                    break;
                case 20001:
                    activity_unlock_logo_iv.setImageResource(R.drawable.icon_sharego_logo);
                    close_btn.setBackgroundResource(R.drawable.btn_close_white);
                    break;
            }
        }
    };

}
