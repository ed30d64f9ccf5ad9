package com.tencent.ysdk.module.pay;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public class PayRet {
    public int ret;
    public int flag;
    public int payState;
}
