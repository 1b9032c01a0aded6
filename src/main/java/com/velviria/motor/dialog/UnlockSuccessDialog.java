/*
 * Builds and at once shows a lock or unlock result dialog, and also updates the caller's status
 * text and icon to match. The constructor does all the work through buildView, so creating an
 * instance is enough; nothing is needed from it afterwards. The tag chooses the texts: 0 and 1
 * both show the unlock title and status but use different content strings, and 2 hides the slide
 * bar and shows the lock title and status. The slide bar's frame animation runs until the OK
 * button is pressed or a 3000 ms timer fires, and either path stops it and dismisses the dialog.
 */
package com.velviria.motor.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.velviria.motor.R;

public class UnlockSuccessDialog {
    /**
     * Used only during buildView, for inflating the layout and reading strings.
     */
    private Context context;

    public UnlockSuccessDialog(Context context, int tag, TextView textView, ImageView imageView) {
        this.context = context;
        buildView(tag,textView,imageView);
    }

    private void buildView(int tag,TextView textView,ImageView imageView) {
        View view = View.inflate(context, R.layout.view_dialog_unlock_success, null);
        final ImageView unlock_slidebar_iv = (ImageView) view.findViewById(R.id.dialog_unlock_success_slidebar_iv);
        TextView unlock_success_title_tv = (TextView) view.findViewById(R.id.dialog_unlock_success_title_tv);
        TextView unlock_success_content_tv = (TextView) view.findViewById(R.id.dialog_unlock_success_content_tv);
        Button unlock_success_ok_btn = (Button) view.findViewById(R.id.dialog_unlock_success_action_ok_btn);
        // A tag other than 0, 1 or 2 leaves the dialog title and content at their layout defaults
        // and leaves the caller's views unchanged, though they are still animated below.
        if(tag==0){
            unlock_success_title_tv.setText(context.getResources().getString(R.string.dialog_unlock_success_title));
            unlock_success_content_tv.setText(context.getResources().getString(R.string.dialog_unlock_slide_content));
            textView.setText(context.getResources().getString(R.string.popup_riding_unlock_status));
            imageView.setImageResource(R.drawable.icon_unlock_status);
        }else if (tag==1){
            unlock_success_title_tv.setText(context.getResources().getString(R.string.dialog_unlock_success_title));
            unlock_success_content_tv.setText(context.getResources().getString(R.string.dialog_unlock_success_content));
            textView.setText(context.getResources().getString(R.string.popup_riding_unlock_status));
            imageView.setImageResource(R.drawable.icon_unlock_status);
        }else if (tag==2){
            // GONE also removes the bar from layout; its drawable is still set and started below,
            // just never seen.
            unlock_slidebar_iv.setVisibility(View.GONE);
            unlock_success_title_tv.setText(context.getResources().getString(R.string.dialog_lock_success_title));
            unlock_success_content_tv.setText(context.getResources().getString(R.string.dialog_unlock_success_content));
            textView.setText(context.getResources().getString(R.string.popup_riding_lock_status));
            imageView.setImageResource(R.drawable.icon_lock_status);
        }

        // 车辆状态文字和图片的动画
        ViewAnimator.animate(textView,imageView)
                .scale(2.0f,1.0f)
                .accelerate()
                .duration(1000)
                .start();

        // The drawable must be set before getDrawable, and the cast only holds if this resource is
        // an animation list, otherwise a ClassCastException is thrown here.
        unlock_slidebar_iv.setImageResource(R.drawable.unlock_slidebar_anim);
        final AnimationDrawable unlockSlidebarAnimationDrawable = (AnimationDrawable) unlock_slidebar_iv.getDrawable();

        //构建自定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(true);
        // Window animations are set before show so they apply to the dialog's entrance.
        final AlertDialog alertDialog = builder.create();

        //设置滑动动画效果
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_style);
        //显示dialog
        alertDialog.show();
        //播放滑动动画
        unlockSlidebarAnimationDrawable.start();
        //判断动画播放时长,关闭动画关闭dialog
        Handler handler =  new Handler();
        // new Handler binds to the calling thread's looper, so this must run on a thread that has
        // one. The timer is not cancelled when OK is pressed, so it still fires later and repeats
        // the stop and dismiss.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run(){
                unlockSlidebarAnimationDrawable.stop();
                alertDialog.dismiss();
            }
        }, 3000);
        // Lets the user close the dialog before the 3000 ms timer.
        unlock_success_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unlockSlidebarAnimationDrawable.stop();
                alertDialog.dismiss();
            }
        });
    }
}
