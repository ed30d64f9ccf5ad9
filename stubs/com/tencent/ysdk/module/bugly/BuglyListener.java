package com.tencent.ysdk.module.bugly;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
