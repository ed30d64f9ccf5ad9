/*
 * Result callbacks for one game request: success, optionally with account data, or failure or
 * cancel with a code.
 */
package com.lorviLor.sdk;

import com.lorviLor.sdk.bean.SDKRequestBean;

/**
 * 游戏请求的结果回调
 */
public interface SDKRequestListener {
    void onSuccess();

    void onSuccess(SDKRequestBean bean);

    void onFailed(int code);

    void onCancel(int code);
}
