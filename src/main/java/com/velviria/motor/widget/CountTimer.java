/*
 * Text view that counts down and shows the remaining time as mm:ss. When the countdown ends, it
 * shows the reserve_expired string instead. startTimer builds the inner timer on first use and
 * starts it, and each tick calls showTime. onFinish sets the expiry text, then calls cancelTimer,
 * which drops the timer so the next start builds a new one.
 */
package com.velviria.motor.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velviria.motor.R;

public class CountTimer extends AppCompatTextView {

    private MyCountDownTimer timer;
    private CountTimer countTimer;

    public CountTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        countTimer = this;
    }

    public CountTimer(Context context) {
        super(context);
        countTimer = this;
    }

    /**
     * 计时器
     *
     * @param futureTime    计时需要执行的总时间
     * @param countDownInterval 计时的间隔
     */
    public void startTimer(long futureTime, long countDownInterval) {
        // A new timer is only built when none exists. A kept timer restarts with its original
        // duration and interval, ignoring the new arguments.
        if (timer == null)
            timer = new MyCountDownTimer(futureTime, countDownInterval);
        timer.start();
    }

    /**
     * 取消计时器
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDown) {
            super(millisInFuture, countDown);
        }

        @Override
        public void onTick(long millisUntilFinished) {//用户设定的时间内每隔多少秒后，onTick方法被回调一次。
            showTime(millisUntilFinished);
        }

        @Override
        public void onFinish() {//用户设定的时间到了时，会回调这个方法, 进行一些操作
            countTimer.setText(getResources().getString(R.string.reserve_expired));
            cancelTimer();
        }
    }

    /**
     * 显示时间
     *
     * @param millisUntilFinished 剩余的毫秒数
     */
    private void showTime(long millisUntilFinished) {
        // Integer division truncates, so 125500 ms gives 125 s, shown as 02:05, and 59999 ms shows
        // 00:59.
        long seconds = millisUntilFinished / 1000;
        if (seconds <= 59) {
            countTimer.setText(String.format("00:%02d", seconds));
        } else {
            long minutes = seconds / 60;
            long restSeconds = seconds % 60;
            countTimer.setText(String.format("%02d:%02d", minutes, restSeconds));
        }
    }
}
