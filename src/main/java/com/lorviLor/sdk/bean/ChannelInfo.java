/*
 * Holds three game-server URLs used for payments. Each one starts as an empty string, not null,
 * until it is set.
 */
package com.lorviLor.sdk.bean;

/**
 * 支付用的游戏网站地址：exURL1 支付校验，exURL2 单机下单，exURL3 网游余额查询
 */
public class ChannelInfo {
    private String exURL1 = "";
    private String exURL2 = "";
    private String exURL3 = "";

    public String getExURL1() {
        return exURL1;
    }

    public void setExURL1(String exURL1) {
        this.exURL1 = exURL1;
    }

    public String getExURL2() {
        return exURL2;
    }

    public void setExURL2(String exURL2) {
        this.exURL2 = exURL2;
    }

    public String getExURL3() {
        return exURL3;
    }

    public void setExURL3(String exURL3) {
        this.exURL3 = exURL3;
    }
}
