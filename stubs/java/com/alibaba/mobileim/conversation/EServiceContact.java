// Stand-in for the OpenIM SDK's customer-service contact (not served): keeps the display name; the
// service group id and by-pass flag the app passes change nothing.
package com.alibaba.mobileim.conversation;

public class EServiceContact {

    private final String name;

    public EServiceContact(String name, int groupId) {
        this.name = name;
    }

    public void setNeedByPass(boolean needByPass) {
    }

    public String getName() {
        return name;
    }
}
