// Stand-in for the OpenIM SDK's chat page activity (not served): hosts ChattingFragment, which
// asks the registered IMChattingPageUI for its title view and default head image.
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

public class ChattingActivity extends FragmentActivity {

    public static final String EXTRA_CONTACT_NAME = "contactName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            ChattingFragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }
}
