/*
 * Carries free-form string parameters. getParam hands out the live map, so callers add entries to
 * it directly.
 */
package com.lorviLor.sdk.bean;

import java.util.HashMap;

/**
 * 游戏请求与结果的参数
 */
public class SDKBean {
    private HashMap<String, String> param = new HashMap<String, String>();

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }
}
