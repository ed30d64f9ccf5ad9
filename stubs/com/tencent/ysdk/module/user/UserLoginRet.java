package com.tencent.ysdk.module.user;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public class UserLoginRet {
    public int flag;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    private final String payToken;
    private final String accessToken;

    public UserLoginRet(String payToken, String accessToken) {
        this.payToken = payToken;
        this.accessToken = accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
