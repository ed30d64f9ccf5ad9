package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public class AntiAddictRet {
    public int ret;
    public int type;
    public String title = "";
    public String content = "";
    public String url = "";
}
