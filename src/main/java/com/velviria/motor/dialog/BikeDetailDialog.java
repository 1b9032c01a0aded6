/*
 * Shows a full-screen popup anchored to the bottom of the screen as soon as it is constructed. The
 * popup lists a bike's id, fee rule, battery level and remaining range. The two buttons are
 * reported to an OnRentConfirmListener. The close button dismisses the popup itself before
 * notifying, while the confirm button only notifies and leaves the popup open until the owner
 * calls dismiss().
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.motor.R;
import com.velviria.motor.db.Bike;
import com.velviria.motor.widget.PercentView;

public class BikeDetailDialog {

    private Context context;
    /**
     * Assigned by buildView during construction, so it is already set once the constructor
     * returns; kept as a field so dismiss() can close the popup later.
     */
    private PopupWindow popupWindow;
    /**
     * Read only when a button is tapped, so it may be set after the constructor has shown the
     * popup; both handlers call it without a null check, so it has to be set before the user can
     * tap a button.
     */
    private OnRentConfirmListener onRentConfirmListener;

    /**
     * Builds and shows the popup at once; view serves only as the anchor for showAtLocation.
     */
    public BikeDetailDialog(Context context, Bike bike, View view) {
        this.context = context;
        buildView(bike, view);
    }

    public void setOnRentConfirmListener(OnRentConfirmListener onRentConfirmListener) {
        this.onRentConfirmListener = onRentConfirmListener;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void buildView(Bike bike, View view) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_bike_detail, null, false);
        Button closeButton = popupView.findViewById(R.id.btn_close);
        Button confirmButton = popupView.findViewById(R.id.popup_bike_detail_confirm_btn);
        PercentView percentView = popupView.findViewById(R.id.popup_bike_detail_percent_view);
        TextView idTextView = popupView.findViewById(R.id.popup_bike_detail_id_tv);
        TextView feeTextView = popupView.findViewById(R.id.popup_bike_detail_fee_tv);
        TextView batteryTextView = popupView.findViewById(R.id.popup_bike_detail_battery_tv);
        TextView enduranceTextView = popupView.findViewById(R.id.popup_bike_detail_endurance_tv);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                //去除超链接的下划线
                ds.setColor(context.getResources().getColor(R.color.colorBlue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        };

        // Fills the fee template with price / 100 and duration / 60; with integer values the
        // division truncates, e.g. price 250 and duration 90 give 2 and 1.
        feeTextView.setText(String.format(context.getResources().getString(R.string.bike_info_standard), bike.getPrice() / 100, bike.getDuration() / 60));

        // Covers the whole screen and is created focusable, so it receives key events such as back
        // while shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwindow_up_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //响应获取焦点
        popupWindow.setFocusable(true);
        //设置点击外部取消弹窗
        popupWindow.setOutsideTouchable(true);
        //设置可以被点击
        popupWindow.setTouchable(true);
        //显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Hands the raw battery level to the percent view; the battery text below shows the same
        // value through %d, so it must be an integral type.
        percentView.setAngel(bike.getBattery_level());
        idTextView.setText(String.format(context.getResources().getString(R.string.bike_info_number), bike.getId()));
        batteryTextView.setText(String.format("%d", bike.getBattery_level()));
        // %.1f needs a floating value, so the remaining mileage divided by 1000 keeps its
        // fraction, e.g. 12345 gives 12.3.
        enduranceTextView.setText(String.format("%.1f", bike.getMileage_left() / 1000));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so onCancelClick runs with the popup already closed.
                popupWindow.dismiss();
                onRentConfirmListener.onCancelClick();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRentConfirmListener.onConfirmClick();
            }
        });
    }

    /**
     * Neither callback carries the bike, so an owner that needs it must keep its own reference to
     * the one it passed in.
     */
    public interface OnRentConfirmListener {
        void onConfirmClick();
        void onCancelClick();
    }
}
