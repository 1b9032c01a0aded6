// Stand-in for the OpenIM SDK's YWIMCore (not served): its conversations are always empty.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;

public class YWIMCore {

    public IYWConversationService getConversationService() {
        return new IYWConversationService() {
            @Override
            public YWConversation getConversation(EServiceContact contact) {
                return new YWConversation();
            }
        };
    }
}
