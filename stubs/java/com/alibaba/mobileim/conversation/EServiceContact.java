// Stand-in for the OpenIM SDK's customer-service contact (not served): a display name and the
// service group id the app passes.
package com.alibaba.mobileim.conversation;

public class EServiceContact {

    private final String name;
    private final int groupId;
    private boolean needByPass;

    public EServiceContact(String name, int groupId) {
        this.name = name;
        this.groupId = groupId;
    }

    public void setNeedByPass(boolean needByPass) {
        this.needByPass = needByPass;
    }

    public String getName() {
        return name;
    }
}
