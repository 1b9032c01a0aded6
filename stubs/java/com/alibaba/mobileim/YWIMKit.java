// Stand-in for the OpenIM SDK's YWIMKit (not served). There is no chat server: a login answers
// later on the main thread, as a network answer would, through IWxCallback.onSuccess when it is
// given a user id and a password and through onError when either is empty; the chat page intent
// opens the small stand-in ChattingActivity.
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.login.IYWLoginService;

public class YWIMKit {

    private static final int ERROR_NO_ACCOUNT = -1;

    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(final YWLoginParam param, final IWxCallback callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (param.hasAccount()) {
                            callback.onSuccess();
                        } else {
                            callback.onError(ERROR_NO_ACCOUNT, "no chat account");
                        }
                    }
                });
            }
        };
    }

    public void setShortcutBadger(int count) {
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        Intent intent = new Intent(YWChannel.getApplication(), ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_CONTACT_NAME, contact.getName());
        return intent;
    }
}
