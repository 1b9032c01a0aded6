/*
 * Shows a shaking-icon dialog that the user cannot cancel with back or an outside tap. It closes
 * itself after 3 seconds, or sooner when the title is tapped. Nothing is reported to the caller.
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.motor.R;

public class RingDialog {

    private Context context;

    public RingDialog(Context context) {
        this.context = context;
        buildView();
    }

    private void buildView() {
        View ringView = View.inflate(context, R.layout.view_dialog_ringing, null);
        TextView titleTV = (TextView) ringView.findViewById(R.id.dialog_ringing_title_tv);
        ImageView ringIV = (ImageView) ringView.findViewById(R.id.dialog_ringing_iv);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.ring_shake_anim);
        animation.reset();
        // reset() starts the animation from its beginning, and fillAfter keeps the icon in its
        // final transformed state when it ends.
        animation.setFillAfter(true);
        ringIV.startAnimation(animation);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(ringView);
        // Back press and outside taps are ignored, so only the timer or the title can close it.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        alertDialog.show();

        // new Handler() binds to the looper of the constructing thread, so the dialog must be
        // built on a thread with a looper, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If the title has already closed the dialog, this second dismiss() does nothing.
                alertDialog.dismiss();
            }
        }, 3 * 1000);

        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
