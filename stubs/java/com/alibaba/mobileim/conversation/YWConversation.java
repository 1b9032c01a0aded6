// Stand-in for the OpenIM SDK's conversation (not served): with no chat server nothing is ever
// received, so the unread count is always 0.
package com.alibaba.mobileim.conversation;

public class YWConversation {

    public int getUnreadCount() {
        return 0;
    }
}
