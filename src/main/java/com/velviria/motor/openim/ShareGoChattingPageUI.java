/*
 * Customizes the IM kit's chat screen: the title bar is inflated from a service title layout whose
 * back arrow closes the activity hosting the chat fragment, and contacts without an avatar show
 * the launcher icon.
 */
package com.velviria.motor.openim;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.velviria.motor.R;

public class ShareGoChattingPageUI extends IMChattingPageUI{
    public ShareGoChattingPageUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override

    public View getCustomTitleView(final Fragment fragment, Context context,
                                   LayoutInflater inflater, YWConversation conversation) {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // against a container.
        View view = inflater.inflate(R.layout.layout_service_title, null);
        ImageView ivBack = (ImageView) view.findViewById(R.id.layout_service_back_iv);
        TextView title = (TextView) view.findViewById(R.id.layout_service_title_tv);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing the host activity leaves the whole chat screen, not just the fragment.
                fragment.getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public int getDefaultHeadImageResId() {
        //返回默认头像的资源id
        return R.drawable.ic_launcher;
    }
}
