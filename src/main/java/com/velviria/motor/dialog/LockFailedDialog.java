/*
 * Shows a lock-failure dialog as soon as it is constructed. It can show a caller-supplied error
 * message and plays a scaling icon animation. Both buttons close the dialog and then report to an
 * OnLockFailedListener: OK as a failure acknowledgement, the cancel text as a request for help.
 * Back press or an outside tap closes it with no callback.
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
import com.velviria.motor.utils.StringUtil;

public class LockFailedDialog {

    private Context context;
    /**
     * Both handlers call it without a null check, so it must be set before the user can tap either
     * button.
     */
    private OnLockFailedListener onLockFailedListener;

    public LockFailedDialog(final Context context, String error) {
        this.context = context;
        buildView(error);
    }

    public void setLockFailedListener(OnLockFailedListener onLockFailedListener) {
        this.onLockFailedListener = onLockFailedListener;
    }

    private void buildView(String error) {
        View lockFailedView = View.inflate(context, R.layout.view_dialog_lock_failed, null);
        ImageView imageView = (ImageView) lockFailedView.findViewById(R.id.dialog_lock_failed_iv);
        TextView titleTV = (TextView) lockFailedView.findViewById(R.id.dialog_lock_failed_title_tv);
        TextView contentTV = (TextView) lockFailedView.findViewById(R.id.dialog_lock_failed_content_tv);
        Button okBtn = (Button) lockFailedView.findViewById(R.id.dialog_lock_failed_action_ok_btn);
        TextView cancelTV = (TextView) lockFailedView.findViewById(R.id.dialog_lock_failed_action_cancel_tv);
        // Replaces the layout's default message only when StringUtil.isBlank reports the error as
        // not blank; otherwise the text from the layout stays.
        if (!StringUtil.isBlank(error)) {
            contentTV.setText(error);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(lockFailedView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        // Unlike the other dialogs here, this one takes its window animations from
        // R.style.AlertDialog.
        alertDialog.getWindow().setWindowAnimations(R.style.AlertDialog);
        alertDialog.show();

        // Scales the icon from 20% to full size over 600 ms with an accelerating curve.
        ViewAnimator.animate(imageView).scale(0.2F, 1.0F).accelerate().duration(600).start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                onLockFailedListener.onFailedClick();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Despite the cancel-style view name, this path reports onHelperClick rather than
                // simply closing.
                onLockFailedListener.onHelperClick();
            }
        });
    }

    public interface OnLockFailedListener {
        void onFailedClick();

        void onHelperClick();
    }
}
