// Stand-in for the OpenIM SDK's chat page fragment (not served): an empty conversation whose
// title bar and default head image come from the registered IMChattingPageUI; with none
// registered, the contact name is the title.
package com.alibaba.mobileim.kit.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;

public class ChattingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);

        IMChattingPageUI pageUI = Pointcut.createChattingPageUI();
        View title = null;
        int headResId = 0;
        if (pageUI != null) {
            title = pageUI.getCustomTitleView(this, getActivity(), inflater, new YWConversation());
            headResId = pageUI.getDefaultHeadImageResId();
        }
        if (title == null) {
            TextView name = new TextView(getActivity());
            Bundle args = getArguments();
            name.setText(args != null ? args.getString(ChattingActivity.EXTRA_CONTACT_NAME) : null);
            title = name;
        }
        page.addView(title);
        if (headResId != 0) {
            ImageView head = new ImageView(getActivity());
            head.setImageResource(headResId);
            page.addView(head);
        }
        return page;
    }
}
