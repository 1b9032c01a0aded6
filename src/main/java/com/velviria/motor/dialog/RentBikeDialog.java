/*
 * Shows a bottom popup with riding rules as soon as it is constructed. Two texts are styled
 * through StringUtil.setSpanString with a shared blue, non-underlined span. A start button closes
 * the popup and reports to an OnStartCallback. The popup is held only in a local variable, so the
 * start button or an outside tap are the only ways it closes.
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
import com.velviria.motor.utils.StringUtil;

public class RentBikeDialog {
    private Context context;
    /**
     * The start handler calls it without a null check, so it must be set before the user can tap
     * start.
     */
    private OnStartCallback startCallback;

    /**
     * view is used only as the anchor whose window hosts the popup.
     */
    public RentBikeDialog(Context context, View view) {
        this.context = context;
        buildView(view);
    }

    public void setStartCallback(OnStartCallback startCallback) {
        this.startCallback = startCallback;
    }

    private void buildView(View view) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_use, null, false);
        Button startBtn = popupView.findViewById(R.id.popup_use_start_btn);
        TextView parkingTextView = popupView.findViewById(R.id.return_area_content_tv);
        TextView textView = popupView.findViewById(R.id.return_normalize_content_tv);
        // One span instance serves both texts; its onClick is empty, so it only restyles the text.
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
        // Passes the span, the loaded string and the target view to StringUtil.setSpanString and
        // shows whatever it returns.
        parkingTextView.setText(StringUtil.setSpanString(clickableSpan, context.getResources().getString(R.string.popup_use_parking_content), parkingTextView));
        textView.setText(StringUtil.setSpanString(clickableSpan, context.getResources().getString(R.string.popup_use_normalize_content), textView));

        // 创建PopupWindow对象，宽度填满，高度包裹内容，可见后才可以操作其他部件
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwindow_up_anim_style);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置可以被点击
        popupWindow.setTouchable(true);

        //设置点击外部取消弹窗
        popupWindow.setOutsideTouchable(true);

        // 显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before the callback, so the callback runs with the popup gone.
                popupWindow.dismiss();
                startCallback.onStartClick();
            }
        });
    }

    public interface OnStartCallback {
        void onStartClick();
    }
}
