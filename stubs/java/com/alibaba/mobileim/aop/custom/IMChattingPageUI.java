// Stand-in for the OpenIM SDK's chat page customisation base class (not served): the two hooks
// the app overrides; the defaults mean "no custom title" and "no default head image".
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
                                   YWConversation conversation) {
        return null;
    }

    public int getDefaultHeadImageResId() {
        return 0;
    }
}
