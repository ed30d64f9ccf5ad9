package com.tencent.ysdk.framework.common;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public enum ePlatform {
    QQ, WX
}
