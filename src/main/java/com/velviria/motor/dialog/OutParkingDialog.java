/*
 * Shows a dialog about being outside a parking area as soon as it is constructed. Both actions
 * close the dialog and then report to an OnParkingListener: the OK button asks for navigation, the
 * cancel text for customer service. Back press or an outside tap closes it with neither callback.
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.motor.R;

public class OutParkingDialog {

    private Context context;
    /**
     * Both handlers call it without a null check, so it has to be set before the user can tap
     * either action.
     */
    private OnParkingListener onParkingListener;

    public OutParkingDialog(final Context context) {
        this.context = context;
        buildView();
    }

    public void setOnParkingListener(OnParkingListener onParkingListener) {
        this.onParkingListener = onParkingListener;
    }

    /**
     * Package-private and run only from the constructor; a second call would inflate and show
     * another dialog.
     */
    void buildView() {
        View parkingConfirmView = View.inflate(context, R.layout.view_dialog_out_parking, null);
        TextView titleTV = (TextView) parkingConfirmView.findViewById(R.id.dialog_out_parking_title_tv);
        TextView contentTV = (TextView) parkingConfirmView.findViewById(R.id.dialog_out_parking_content_tv);
        Button okBtn = (Button) parkingConfirmView.findViewById(R.id.dialog_out_parking_action_ok_btn);
        TextView cancelTV = (TextView) parkingConfirmView.findViewById(R.id.dialog_out_parking_action_cancel_tv);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(parkingConfirmView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        // getWindow() is usable after create(), and the animation is set before show() so the
        // entrance uses it.
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        alertDialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Dismisses first, so navigation starts with the dialog already closed.
                onParkingListener.onNavigationClick();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The cancel-style text leads to the service callback rather than a plain close.
                onParkingListener.onServiceClick();
            }
        });
    }

    public interface OnParkingListener{
        void onNavigationClick();
        void onServiceClick();
    }
}
