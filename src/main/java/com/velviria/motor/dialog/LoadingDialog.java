/*
 * Shows a non-cancelable-looking progress dialog that counts from the bar's current value to 100
 * on a background thread, then closes itself and notifies an optional Callback. The worker thread
 * only reads the progress and sleeps. Every view change is posted to the UI thread through
 * activity.runOnUiThread. The label is chosen by the flag given to the constructor.
 */
package com.velviria.motor.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velviria.motor.R;

public class LoadingDialog {

    private Activity activity;
    /**
     * Read only when the count reaches 100, so it may be set after construction as long as that
     * happens before the roughly 2.5-second run ends.
     */
    private Callback callback;

    /**
     * @param activity 上下文
     * @param flag     操作标志 0：开锁中 1：锁车中 其他：结束骑行
     */
    public LoadingDialog(Activity activity, final int flag) {
        // The dialog appears and the count starts inside the constructor; there is no method to
        // stop it early.
        this.activity = activity;
        buildView(flag);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void buildView(final int flag) {
        View loadingView = View.inflate(activity, R.layout.view_dialog_rpc_loading, null);
        final ImageView imageView = (ImageView) loadingView.findViewById(R.id.rpc_loading_progress_iv);
        final TextView rpc_loading_action_tv = (TextView) loadingView.findViewById(R.id.rpc_loading_action_tv);
        final TextView rpc_loading_progress_tv = (TextView) loadingView.findViewById(R.id.rpc_loading_progress_tv);
        final ProgressBar rpc_loading_progressBar = (ProgressBar) loadingView.findViewById(R.id.rpc_loading_progressBar);

        imageView.setImageResource(R.drawable.rpc_loading_anim);
        // The cast holds only if rpc_loading_anim is an animation-list drawable; start() is called
        // after show() so the frames run in a visible window.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back press or an outside tap dismisses the dialog, but the counting thread keeps going
        // and still calls the callback at 100.
        builder.setCancelable(true);
        builder.setView(loadingView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        animationDrawable.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loading = true;
                while (loading) {
                    // Progress is re-read from the bar each pass, so it advances only after the
                    // previously posted update has run; if that update is still pending, the same
                    // value is posted again, which cannot overshoot 100.
                    final int progress = rpc_loading_progressBar.getProgress();
                    // Each pass adds 1 and sleeps 25 ms, so a bar starting at 0 needs about 100
                    // passes, roughly 2.5 seconds.
                    if (progress < 100) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rpc_loading_progressBar.setProgress(progress + 1);
                                rpc_loading_progress_tv.setText((progress + 1) + "%");
                                // The label is rewritten on every tick: flag 0 picks the unlock
                                // text, 1 the lock text, anything else the finish-riding text.
                                if (flag == 0) {
                                    rpc_loading_action_tv.setText(activity.getResources().getString(R.string.unlock_doing));
                                } else if (flag == 1) {
                                    rpc_loading_action_tv.setText(activity.getResources().getString(R.string.lock_doing));
                                } else {
                                    rpc_loading_action_tv.setText(activity.getResources().getString(R.string.finish_riding));
                                }
                            }
                        });
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            // An interrupt only skips the rest of that sleep; the loop keeps
                            // counting.
                            e.printStackTrace();
                        }
                    } else {
                        loading = false;
                        // The end runs on the UI thread, and the callback only when one was set.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.stop();
                                alertDialog.dismiss();
                                if (callback != null) {
                                    callback.stopLoading();
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public interface Callback {
        void stopLoading();
    }
}
