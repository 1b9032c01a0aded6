// Stand-in for the OpenIM SDK's conversation service (not served).
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {

    YWConversation getConversation(EServiceContact contact);
}
