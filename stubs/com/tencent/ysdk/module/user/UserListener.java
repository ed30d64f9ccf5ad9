package com.tencent.ysdk.module.user;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet relationRet);
}
