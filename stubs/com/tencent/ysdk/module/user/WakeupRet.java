package com.tencent.ysdk.module.user;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public class WakeupRet {
    public int flag;
    public String msg = "";
    public int platform;
}
