package com.tencent.ysdk.module.pay;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
