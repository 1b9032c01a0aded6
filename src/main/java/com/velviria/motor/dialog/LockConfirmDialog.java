/*
 * Shows a lock confirmation dialog with a scaling icon as soon as it is constructed. Only the OK
 * button reaches the optional OnLockConfirmListener, and only after the dialog has closed. The
 * cancel text, back press or an outside tap just close it.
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

public class LockConfirmDialog {

    private Context context;
    /**
     * Null-checked at click time, so it is optional and may be set after the dialog is shown.
     */
    private OnLockConfirmListener onLockConfirmListener;

    public LockConfirmDialog(final Context context) {
        this.context = context;
        buildView();
    }

    public void setLockConfirmListener(OnLockConfirmListener onLockConfirmListener) {
        this.onLockConfirmListener = onLockConfirmListener;
    }

    private void buildView() {
        View lockConfirmView = View.inflate(context, R.layout.view_dialog_lock_confirm, null);
        ImageView imageView = (ImageView) lockConfirmView.findViewById(R.id.dialog_lock_confirm_iv);
        TextView titleTV = (TextView) lockConfirmView.findViewById(R.id.dialog_lock_confirm_title_tv);
        TextView contentTV = (TextView) lockConfirmView.findViewById(R.id.dialog_lock_confirm_content_tv);
        Button okBtn = (Button) lockConfirmView.findViewById(R.id.dialog_lock_confirm_action_ok_btn);
        TextView cancelTV = (TextView) lockConfirmView.findViewById(R.id.dialog_lock_confirm_action_cancel_tv);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(lockConfirmView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        // The window animation is set before show() so it applies to the entrance.
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        alertDialog.show();

        // Grows the icon from 20% to full size over 600 ms with an accelerating curve, starting
        // once the dialog is visible.
        ViewAnimator.animate(imageView).scale(0.2F, 1.0F).accelerate().duration(600).start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the listener call, so the listener sees the dialog
                // already closed.
                alertDialog.dismiss();
                if (onLockConfirmListener != null) {
                    onLockConfirmListener.onConfirmClick();
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public interface OnLockConfirmListener {
        void onConfirmClick();
    }
}
