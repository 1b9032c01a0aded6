package com.velviria.motor.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: onCreate runs initView, initData, setupView and setupData in that
 * order, and one progress dialog is shared by every showDialog call.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setupView();
        setupData();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void setupView() {
    }

    public void setupData() {
    }

    /**
     * The dialog is created once and reused. A call while it shows does nothing, and a finishing
     * activity never shows it.
     */
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window does not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }
}
