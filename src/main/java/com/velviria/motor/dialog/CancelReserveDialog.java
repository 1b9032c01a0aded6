/*
 * Shows a confirmation dialog for cancelling a reservation as soon as it is constructed. Only the
 * confirm button reaches the optional OnReserveListener. The cancel text, back press or an outside
 * tap all just close the dialog.
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.motor.R;

public class CancelReserveDialog {

    private Context context;
    /**
     * Checked for null at click time, so it is optional and may be set after the dialog is already
     * visible.
     */
    private OnReserveListener onReserveListener;

    public CancelReserveDialog(final Context context) {
        this.context = context;
        buildView();
    }

    public void setOnReserveListener(OnReserveListener onReserveListener) {
        this.onReserveListener = onReserveListener;
    }

    /**
     * Package-private and called only by the constructor; calling it again would inflate and show
     * a second dialog.
     */
    void buildView() {
        View cancelReserveView = View.inflate(context, R.layout.view_dialog_reserve_confirm, null);
        Button okBtn = (Button) cancelReserveView.findViewById(R.id.dialog_lock_confirm_action_continue_btn);
        TextView cancelTV = (TextView) cancelReserveView.findViewById(R.id.dialog_reserve_confirm_action_cancel_tv);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(cancelReserveView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        // getWindow() is available once create() has returned, and the animation is set before
        // show() so it applies to the entrance.
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        alertDialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the listener runs with the dialog already gone.
                alertDialog.dismiss();
                if (onReserveListener != null) {
                    onReserveListener.onCancelReserveClick();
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

    public interface OnReserveListener {
        void onCancelReserveClick();
    }
}
