// Stand-in for the OpenIM SDK's login parameters (not served): made from a user id and password.
package com.alibaba.mobileim;

public class YWLoginParam {

    private final String userId, password;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    /** Whether both the user id and the password are given. */
    boolean hasAccount() {
        return userId != null && !userId.isEmpty() && password != null && !password.isEmpty();
    }
}
