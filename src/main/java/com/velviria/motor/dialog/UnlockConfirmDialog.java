/*
 * Shows an unlock confirmation dialog with a stretching icon as soon as it is constructed. The OK
 * button closes the dialog and then reports to an OnUnlockConfirmListener. The cancel text, back
 * press or an outside tap only close it.
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.velviria.motor.R;

public class UnlockConfirmDialog {
    private Context context;
    /**
     * The OK handler calls it without a null check, so it must be set before the user can tap OK.
     */
    private OnUnlockConfirmListener onUnlockConfirmListener;

    public UnlockConfirmDialog(Context context) {
        this.context = context;
        buildView();
    }

    public void setOnUnlockConfirmListener(OnUnlockConfirmListener onUnlockConfirmListener) {
        this.onUnlockConfirmListener = onUnlockConfirmListener;
    }

    private void buildView() {
        View unlockConfirmView = View.inflate(context, R.layout.view_dialog_unlock_confirm, null);
        ImageView imageView = (ImageView) unlockConfirmView.findViewById(R.id.dialog_unlock_confirm_iv);
        TextView titleTV = (TextView) unlockConfirmView.findViewById(R.id.dialog_unlock_confirm_title_tv);
        Button okBtn = (Button) unlockConfirmView.findViewById(R.id.dialog_unlock_confirm_action_ok_btn);
        TextView cancelTV = (TextView) unlockConfirmView.findViewById(R.id.dialog_unlock_confirm_action_cancel_tv);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(unlockConfirmView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        // The animation is set before show() so it applies to the entrance.
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        alertDialog.show();

        // Scales the icon unevenly: height from 10% and width from 30% up to full size over 600
        // ms, accelerating.
        ViewAnimator.animate(imageView).scaleY(0.1F, 1.0F).scaleX(0.3F, 1.0F).accelerate().duration(600).start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the listener runs with the dialog already closed.
                alertDialog.dismiss();
                onUnlockConfirmListener.onConfirmClick();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public interface OnUnlockConfirmListener {
        void onConfirmClick();
    }
}
