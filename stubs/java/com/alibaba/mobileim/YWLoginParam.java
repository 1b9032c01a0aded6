// Stand-in for the OpenIM SDK's login parameters (not served): made from a user id and password,
// which the stand-in login does not read.
package com.alibaba.mobileim;

public class YWLoginParam {

    private YWLoginParam() {
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam();
    }
}
