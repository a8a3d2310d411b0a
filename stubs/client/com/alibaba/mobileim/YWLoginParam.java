// Stand-in for the OpenIM SDK's com.alibaba.mobileim.YWLoginParam (the SDK is not served by any registry).
package com.alibaba.mobileim;

/**
 * The IM login parameter: user id and password.
 */
public class YWLoginParam {

    private final String userId;
    private final String password;

    protected YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
