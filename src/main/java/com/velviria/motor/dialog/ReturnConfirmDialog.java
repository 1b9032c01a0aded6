/*
 * Shows a return-confirmation dialog with a frame animation as soon as it is constructed. The
 * constructor's hasCoupon flag is passed back unchanged to the optional OnReturnConfirmListener
 * when OK is tapped. Both buttons stop the animation after dismissing, and the cancel text only
 * closes the dialog.
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.motor.R;

public class ReturnConfirmDialog {
    private Context context;
    /**
     * Null-checked at click time, so it is optional and may be set after the dialog is shown.
     */
    private OnReturnConfirmListener onReturnConfirmListener;

    /**
     * hasCoupon is only carried through to onConfirmClick; it does not change what the dialog
     * shows.
     */
    public ReturnConfirmDialog(Context context, boolean hasCoupon) {
        this.context = context;
        buildView(hasCoupon);
    }

    public void setOnReturnConfirmListener(OnReturnConfirmListener onReturnConfirmListener) {
        this.onReturnConfirmListener = onReturnConfirmListener;
    }

    private void buildView(final boolean hasCoupon) {
        View returnConfirmView = View.inflate(context, R.layout.view_dialog_return_confirm, null);
        ImageView imageView = (ImageView) returnConfirmView.findViewById(R.id.dialog_return_confirm_iv);
        TextView titleTV = (TextView) returnConfirmView.findViewById(R.id.dialog_return_confirm_title_tv);
        Button okBtn = (Button) returnConfirmView.findViewById(R.id.dialog_return_confirm_action_ok_btn);
        TextView cancelTV = (TextView) returnConfirmView.findViewById(R.id.dialog_return_confirm_action_cancel_tv);

        imageView.setImageResource(R.drawable.return_confirm_anim);
        // The cast holds only if return_confirm_anim is an animation-list drawable.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(returnConfirmView);
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        alertDialog.show();

        // Started after show() so the frames play in a window that is on screen.
        animationDrawable.start();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // The animation is stopped here and in the cancel handler; a back press or outside
                // tap goes through neither path.
                animationDrawable.stop();
                if (onReturnConfirmListener != null) {
                    onReturnConfirmListener.onConfirmClick(hasCoupon);
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                animationDrawable.stop();
            }
        });
    }

    public interface OnReturnConfirmListener {
        void onConfirmClick(boolean hasCoupon);
    }
}
