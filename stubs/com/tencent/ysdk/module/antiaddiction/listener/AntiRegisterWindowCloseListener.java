package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
