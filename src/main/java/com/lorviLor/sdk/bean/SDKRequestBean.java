/*
 * Account result handed back through onSuccess(SDKRequestBean) after a login. Both fields default
 * to empty strings.
 */
package com.lorviLor.sdk.bean;

/**
 * 登录结果：游戏账号与密码
 */
public class SDKRequestBean extends SDKBean {
    private String userName = "";
    private String userPw = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPw() {
        return userPw;
    }

    public void setUserPw(String userPw) {
        this.userPw = userPw;
    }
}
