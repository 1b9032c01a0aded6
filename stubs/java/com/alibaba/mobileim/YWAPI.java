// Stand-in for the OpenIM SDK's YWAPI entry point (not served).
package com.alibaba.mobileim;

public class YWAPI {

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit();
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore();
    }
}
